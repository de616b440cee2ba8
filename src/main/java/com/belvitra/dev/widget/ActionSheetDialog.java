/*
 * Bottom-anchored choice list built on a plain Dialog. builder() inflates the layout, wires the
 * cancel row and sizes the window to full width at the bottom. addSheetItem only queues items.
 * show() rebuilds the rows from the queue each time, separates them with 1-pixel lines and opens
 * the dialog. Each row dismisses the dialog before calling its listener with the row's number.
 */
package com.belvitra.dev.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 底部弹出的选项列表（仿iOS ActionSheet）。用法：
 * new ActionSheetDialog(context).builder().addSheetItem(...).show()；
 * 点击回调的which从1开始，按添加顺序编号。
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/** 选项文字颜色，null时为蓝色 */
	public enum SheetItemColor {
		/**
		 * Each constant carries a color resource id, which is resolved to an actual color only
		 * when show() builds the row.
		 */
		Blue(R.color.dev_actionsheet_blue), Red(R.color.dev_actionsheet_red);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}

	private static class SheetItem {
		final String name;
		final SheetItemColor color;
		final OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout itemsLayout;
	/**
	 * Items in the order they were added; position i becomes which = i + 1 in the click callback.
	 */
	private final List<SheetItem> sheetItems = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dev_actionsheet, null);
		itemsLayout = (LinearLayout) view.findViewById(R.id.dev_sheet_items);
		view.findViewById(R.id.dev_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned further down in builder(). This listener runs only on a
				// click, which comes after that assignment.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			// Left plus bottom gravity with x and y offsets of 0 pins the sheet to the bottom-left
			// corner. With MATCH_PARENT width, it spans the screen.
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			window.setAttributes(lp);
		}
		return this;
	}

	/**
	 * @param color null for the default blue
	 * @param listener may be null; the sheet closes after any item click
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItems.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * builder() must have been called first.
	 */
	public void show() {
		// Clearing first means a repeated show() does not duplicate rows, while items added since
		// the last show also appear.
		itemsLayout.removeAllViews();
		// 45 dp converted to pixels for the current density, e.g. 90 px at a density of 2.0.
		int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				context.getResources().getDisplayMetrics());
		for (int i = 0; i < sheetItems.size(); i++) {
			final int which = i + 1;
			final SheetItem item = sheetItems.get(i);
			// A divider goes before every row except the first, so n items get n - 1 lines, each 1
			// px high at any density.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(context.getResources().getColor(R.color.dev_actionsheet_line));
				itemsLayout.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView tv = new TextView(context);
			tv.setText(item.name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);
			SheetItemColor color = item.color == null ? SheetItemColor.Blue : item.color;
			tv.setTextColor(context.getResources().getColor(color.colorRes));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so a listener that opens
					// another dialog or screen does so with the sheet already closing.
					dialog.dismiss();
					if (item.listener != null) {
						item.listener.onClick(which);
					}
				}
			});
			itemsLayout.addView(tv, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}
		dialog.show();
	}
}
