/*
 * Shows the chat history list, choosing between two row layouts by the from_me column so the list
 * recycles received and sent rows separately. Each bind parses the message column as IMMessage
 * JSON. An image message is decoded from Base64 into a small LRU cache keyed by row id, or,
 * failing that, loaded from a local file through the image loader. Every other message is shown as
 * text. When the data changes, the adapter requeries and then moves the owning list to its last
 * row.
 */
package com.belvitra.haowuchinapurchase.ui.message.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.IMMessage;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.ChatProvider.ChatConstants;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.widget.MsgListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天记录列表：每条消息一行，客户的消息靠左、自己的靠右。
 * 消息体是 IMMessage 的 JSON：type "msg" 显示文字，"img" 显示图片（Base64 内容，否则按路径）；
 * 不是 JSON 的消息体按文字显示。数据变化时重新查询并滚到最后一条。
 */
public class ChatAdapter extends SimpleCursorAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay in 0..getViewTypeCount()-1, which
	 * is why getViewTypeCount returns 2.
	 */
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_SELF = 1;
	/** 解码后的图片最长边 */
	private static final int IMG_MAX_SIDE = 480;

	private final MsgListView mListView;
	private final LayoutInflater mInflater;
	/**
	 * One formatter is reused for every row, giving month-day and 24-hour time in the device's
	 * default locale.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	/** 按消息 _id 缓存解码好的图片 */
	private final LruCache<Long, Bitmap> mImages = new LruCache<Long, Bitmap>(20);

	/**
	 * @param from 查询的列，须含 _id、date、from_me、message
	 */
	@SuppressWarnings("deprecation")
	public ChatAdapter(Context context, Cursor cursor, String[] from, MsgListView listView) {
		// Layout id 0 and a null target array are passed because newView and bindView are
		// overridden and never use the parent's column-to-view mapping. FLAG_AUTO_REQUERY makes
		// the adapter requery on content changes, which is what reaches onContentChanged below.
		super(context, 0, cursor, from, null, FLAG_AUTO_REQUERY);
		mListView = listView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the adapter's cursor to this position, so isFromMe reads that row.
		Cursor cursor = (Cursor) getItem(position);
		return isFromMe(cursor) ? TYPE_SELF : TYPE_OTHER;
	}

	private static boolean isFromMe(Cursor cursor) {
		// Any value other than 1, such as 0, counts as a received message.
		return cursor.getInt(cursor.getColumnIndexOrThrow(ChatConstants.FROM_ME)) == 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout choice must agree with getItemViewType, because the list only hands back
		// recycled views of the same type. Passing false for attachToRoot leaves adding the view
		// to the list itself.
		View view = mInflater.inflate(isFromMe(cursor) ? R.layout.chat_item_self : R.layout.chat_item_other,
				parent, false);
		ViewHolder holder = new ViewHolder();
		holder.date = (TextView) view.findViewById(R.id.chat_item_date);
		holder.text = (TextView) view.findViewById(R.id.chat_item_text);
		holder.img = (ImageView) view.findViewById(R.id.chat_item_img);
		// The holder spares repeated findViewById calls each time bindView reuses this view.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The row _id keys the image cache, so a row shows the same decoded bitmap again after
		// scrolling.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(ChatConstants._ID));
		long date = cursor.getLong(cursor.getColumnIndexOrThrow(ChatConstants.DATE));
		String body = cursor.getString(cursor.getColumnIndexOrThrow(ChatConstants.MESSAGE));
		holder.date.setText(mDateFormat.format(new Date(date)));

		IMMessage message = parse(body);
		if (message != null && "img".equals(message.getType())) {
			// Clears the picture left over from the recycled view first, so an asynchronous file
			// load does not show the previous row's image in the meantime.
			holder.img.setImageDrawable(null);
			if (showImage(holder.img, id, message)) {
				holder.text.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
				// Returns early so that the shared tail below, which hides the image view, is
				// skipped.
				return;
			}
			// Neither Base64 content nor an existing local file gave an image, so the failure
			// string is shown as text instead.
			holder.text.setText(R.string.chat_img_failed);
		} else {
			// A parsed message of any type other than img, such as msg, shows its content. A body
			// that parse rejected is shown raw.
			holder.text.setText(message != null ? message.getContent() : body);
		}
		holder.img.setVisibility(View.GONE);
		holder.text.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null instead of throwing for a null, non-object or malformed body, so a plain body
	 * such as hello falls back to raw display.
	 */
	private static IMMessage parse(String body) {
		// trim drops leading whitespace, and only bodies that then start with an object brace are
		// handed to fastjson.
		if (body == null || !body.trim().startsWith("{")) {
			return null;
		}
		try {
			return JSON.parseObject(body, IMMessage.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 先按 Base64 解码内容，不行再按路径（本机文件）显示 */
	private boolean showImage(ImageView view, long id, IMMessage message) {
		// A cache hit skips decoding. Only Base64-decoded bitmaps are cached; file images are left
		// to the image loader.
		Bitmap bitmap = mImages.get(id);
		if (bitmap == null) {
			bitmap = decodeBase64(message.getContent());
			if (bitmap != null) {
				mImages.put(id, bitmap);
			}
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return true;
		}
		// A non-empty path wins; otherwise content itself is tried as a path, which covers a
		// message whose content holds a path instead of Base64.
		String path = !TextUtils.isEmpty(message.getPath()) ? message.getPath() : message.getContent();
		if (!TextUtils.isEmpty(path)) {
			String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
			if (new File(file).isFile()) {
				ImageLoader.getInstance().displayImage("file://" + file, view);
				return true;
			}
		}
		return false;
	}

	private static Bitmap decodeBase64(String content) {
		// Content that looks like a path is not treated as Base64; it is left to the path branch
		// in showImage.
		if (TextUtils.isEmpty(content) || content.startsWith("file://") || content.startsWith("/")) {
			return null;
		}
		try {
			byte[] data = Base64.decode(content, Base64.DEFAULT);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so a large image is never decoded at full
			// size. Bytes that are not an image leave width or height not positive, and null is
			// returned.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample size until the longest side fits IMG_MAX_SIDE. For 2000x1500:
			// 2000, 1000 and 500 all exceed 480, and 2000/8 = 250 stops the loop at sample 8.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > IMG_MAX_SIDE) {
				sample *= 2;
			}
			// Fresh options, so inJustDecodeBounds is no longer set and the second pass returns
			// pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		// After the requery, moves to the newest row. With an empty cursor the index passed is -1.
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * Holds the views found once per inflated row; bindView reuses them for each row it binds.
	 */
	private static class ViewHolder {
		TextView date;
		TextView text;
		ImageView img;
	}
}
