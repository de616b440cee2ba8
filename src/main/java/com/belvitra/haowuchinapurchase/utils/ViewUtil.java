/*
 * Wires an EditText to a clear button. After each edit the button shows only while there is text,
 * unless ignoreRemove is set, and over-long text loses the character before the cursor. Tapping
 * the button focuses the field and empties it.
 */
package com.belvitra.haowuchinapurchase.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {

	/**给EditText显示隐藏的文本框加点击时间**/
	public static void addlistenerForEditText(final EditText editText, final ImageView imageView,final int num,final boolean ignoreRemove){
		
		editText.addTextChangedListener(new TextWatcher() {// 给文本框添加事件

			private int selectionStart;

			private int selectionEnd;

			// 最大密码长度
			private final int passwordNum = num;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
				
			}


			@Override
			public void afterTextChanged(Editable s) {

				// 设置是否显示叉号
				if (!ignoreRemove) {
					if (s.length() > 0) { // 若果文本框有内容显示
						imageView.setVisibility(View.VISIBLE);
					} else { // 如果文本框没有内容 隐藏按钮
						imageView.setVisibility(View.GONE);
					}
				}

				// Text made only of ASCII letters and apostrophes, 1 to 50 characters long, takes
				// the first branch, where num is not applied: with num 6, "abcdefgh" stays whole.
				Pattern p = Pattern.compile("[a-zA-Z']{1,50}");

				Matcher m = p.matcher(s.toString());
				
				// 限制密码长度
				if (m.matches()) {
					/* 记录光标的位置 */
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					if (s.length() > 50 && selectionStart > 0 && selectionEnd > 0) {

						/**
						 * 当输入字符个数超过50的时候的处理逻辑
						 */
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart - 1;
						editText.setText(s);
						editText.setSelection(tempSelection);// 恢复光标位置
					}
				} else {// 限制密码长度

					/* 记录光标的位置 */
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					// With num 6 and "abc1234" typed, start 7 gives delete(6,7), which leaves
					// "abc123" with the cursor at 6. A cursor at 0 skips the trim.
					if (s.length() > passwordNum && selectionStart > 0 && selectionEnd > 0) {

						/**
						 * 当输入字符个数超过num的时候的处理逻辑
						 */
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart - 1;
						// setText runs this watcher again; the shorter text no longer exceeds the
						// limit, so the nested call changes nothing.
						editText.setText(s);
						editText.setSelection(tempSelection);// 恢复光标位置
					}
				}

			}

		});
		
		// 给叉号删除按钮加监听事件
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty text fires afterTextChanged, which hides the button unless
				// ignoreRemove is set.
				editText.requestFocus();// 获得焦点
				editText.setText("");
			}
		});
		
	}
	
}
