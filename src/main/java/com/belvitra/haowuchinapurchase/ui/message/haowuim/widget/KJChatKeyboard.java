/*
 * Builds the chat input bar from chat_keyboard and wires its buttons and three grids to a single
 * OnOperationListener. The emoji, face and function grids share one panel. togglePanel and the tab
 * clicks decide which grid shows, and hideLayout collapses the panel. Face tabs appear only after
 * setFaceData has added folders; each folder tab refills mFaces from disk and refreshes
 * mFaceAdapter. Every callback does nothing while no listener is set, so setOnOperationListener
 * must be called before taps can reach the caller.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Emojicon;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Faceicon;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.emoji.DisplayRules;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.OnOperationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天输入区：表情键、输入框、功能键（+）、发送键；下面是可收起的面板，
 * 显示表情（emoji，末格是退格；有表情图目录时上方可切换到各目录的图）或功能（0 相册、1 拍照）。
 * 操作都交给 OnOperationListener。
 */
public class KJChatKeyboard extends LinearLayout {

	/**
	 * Parallel to FUNCTION_ICONS: index 0 is the album and 1 is the camera, and that same index is
	 * what selectedFunction receives.
	 */
	private static final int[] FUNCTION_TEXTS = { R.string.str_album, R.string.str_photograph };
	private static final int[] FUNCTION_ICONS = { android.R.drawable.ic_menu_gallery,
			android.R.drawable.ic_menu_camera };

	private EditText mEditText;
	private View mPanel;
	private GridView mEmojiGrid;
	private GridView mFaceGrid;
	private GridView mFunctionGrid;
	private LinearLayout mFaceTabs;
	private OnOperationListener mListener;
	/**
	 * Read once per instance from DisplayRules; the emoji grid has one cell more than this list,
	 * for backspace.
	 */
	private final List<Emojicon> mEmojis = DisplayRules.getEmojis();
	/**
	 * Files of the folder whose tab was tapped last; the list is cleared and refilled on each
	 * folder tab click.
	 */
	private final List<File> mFaces = new ArrayList<File>();
	private BaseAdapter mFaceAdapter;

	public KJChatKeyboard(Context context) {
		super(context);
		init(context);
	}

	public KJChatKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.chat_keyboard, this, true);
		mEditText = (EditText) findViewById(R.id.chat_input_edit);
		mPanel = findViewById(R.id.chat_panel);
		mEmojiGrid = (GridView) findViewById(R.id.chat_emoji_grid);
		mFaceGrid = (GridView) findViewById(R.id.chat_face_grid);
		mFunctionGrid = (GridView) findViewById(R.id.chat_function_grid);
		mFaceTabs = (LinearLayout) findViewById(R.id.chat_face_tabs);

		findViewById(R.id.chat_send_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The text is read and the box cleared before send is called, so the listener
					// gets the typed text while the box is already empty.
					String text = mEditText.getText().toString();
					mEditText.setText("");
					mListener.send(text);
				}
			}
		});
		findViewById(R.id.chat_face_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the emoji panel when the panel is hidden or is showing functions, and
				// otherwise collapses it, so a second tap on the same button closes it.
				togglePanel(mFunctionGrid.getVisibility() == VISIBLE || mPanel.getVisibility() != VISIBLE, false);
			}
		});
		findViewById(R.id.chat_more_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the emoji button: shows functions unless the function grid is already
				// visible in an open panel, in which case the panel closes.
				togglePanel(mFunctionGrid.getVisibility() != VISIBLE || mPanel.getVisibility() != VISIBLE, true);
			}
		});
		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input box only collapses the panel.
				hideLayout();
			}
		});

		mEmojiGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Example: with 20 emojis the grid has 21 cells; positions 0 to 19 are emojis and
				// 20 is backspace.
				return mEmojis.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < mEmojis.size() ? mEmojis.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView when given, so each cell is inflated once; the root of
				// chat_emoji_item must be a TextView.
				TextView cell = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.chat_emoji_item, parent, false));
				cell.setText(position < mEmojis.size() ? mEmojis.get(position).getValue()
						: getContext().getString(R.string.chat_backspace));
				return cell;
			}
		});
		mEmojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener == null) {
					return;
				}
				if (position < mEmojis.size()) {
					mListener.selectedEmoji(mEmojis.get(position));
				} else {
					// 末格是退格键，没有对应的 emoji
					mListener.selectedBackSpace(null);
				}
			}
		});

		mFaceAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mFaces.size();
			}

			@Override
			public Object getItem(int position) {
				return mFaces.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = (ImageView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.chat_face_item, parent, false));
				// Each bind loads the image straight from the file URI.
				cell.setImageURI(Uri.fromFile(mFaces.get(position)));
				return cell;
			}
		};
		mFaceGrid.setAdapter(mFaceAdapter);
		mFaceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					File file = mFaces.get(position);
					Faceicon face = new Faceicon();
					face.setPath("file://" + file.getAbsolutePath());
					face.setFileName(file.getName());
					mListener.selectedFace(face);
				}
			}
		});

		mFunctionGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return FUNCTION_TEXTS.length;
			}

			@Override
			public Object getItem(int position) {
				return FUNCTION_TEXTS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.chat_function_item, parent, false);
				((ImageView) cell.findViewById(R.id.chat_function_icon)).setImageResource(FUNCTION_ICONS[position]);
				((TextView) cell.findViewById(R.id.chat_function_text)).setText(FUNCTION_TEXTS[position]);
				return cell;
			}
		});
		mFunctionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// The grid position is passed as is: 0 for the album, 1 for the camera.
					mListener.selectedFunction(position);
				}
			}
		});
	}

	/**
	 * 显示面板（功能或表情）；show 为 false 时收起。显示时收起软键盘。
	 */
	private void togglePanel(boolean show, boolean function) {
		// Collapsing leaves the grid visibilities untouched; the button handlers read them on the
		// next tap.
		if (!show) {
			hideLayout();
			return;
		}
		hideKeyboard(getContext());
		mFunctionGrid.setVisibility(function ? VISIBLE : GONE);
		// Tabs show only with the emoji panel, and only if setFaceData added at least one folder
		// tab besides the fixed emoji tab.
		mFaceTabs.setVisibility(!function && mFaceTabs.getChildCount() > 1 ? VISIBLE : GONE);
		if (function) {
			mEmojiGrid.setVisibility(GONE);
			mFaceGrid.setVisibility(GONE);
		} else if (mFaceGrid.getVisibility() != VISIBLE) {
			mEmojiGrid.setVisibility(VISIBLE);
		}
		mPanel.setVisibility(VISIBLE);
	}

	/**
	 * 表情图的目录（每个目录一页，目录里的图片可作为图片发送）；空列表时只有 emoji。
	 */
	public void setFaceData(List<String> faceFolders) {
		// Rebuilding from an empty row means repeated calls replace tabs rather than append them.
		mFaceTabs.removeAllViews();
		// This first tab has a null folder, and its click switches back to the emoji grid.
		addFaceTab(getContext().getString(R.string.chat_tab_emoji), null);
		if (faceFolders != null) {
			for (String folder : faceFolders) {
				File dir = new File(folder);
				addFaceTab(dir.getName(), dir);
			}
		}
		// Tabs stay hidden until togglePanel opens the emoji panel.
		mFaceTabs.setVisibility(GONE);
	}

	private void addFaceTab(String title, final File dir) {
		TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.chat_face_tab, mFaceTabs, false);
		tab.setText(title);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dir == null) {
					mFaceGrid.setVisibility(GONE);
					mEmojiGrid.setVisibility(VISIBLE);
					return;
				}
				// Files are sorted by path, and hidden files and subfolders are skipped; an
				// unreadable folder (listFiles null) leaves the grid empty.
				mFaces.clear();
				File[] files = dir.listFiles();
				if (files != null) {
					Arrays.sort(files);
					for (File f : files) {
						if (f.isFile() && !f.isHidden()) {
							mFaces.add(f);
						}
					}
				}
				// The adapter must be told before the grid is shown, because mFaces was just
				// replaced.
				mFaceAdapter.notifyDataSetChanged();
				mEmojiGrid.setVisibility(GONE);
				mFaceGrid.setVisibility(VISIBLE);
			}
		});
		mFaceTabs.addView(tab);
	}

	public void setOnOperationListener(OnOperationListener listener) {
		mListener = listener;
	}

	public OnOperationListener getOnOperationListener() {
		return mListener;
	}

	public EditText getEditTextBox() {
		return mEditText;
	}

	/** 收起表情/功能面板 */
	public void hideLayout() {
		mPanel.setVisibility(GONE);
	}

	/** 收起软键盘 */
	public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
