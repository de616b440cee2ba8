/*
 * Builds the picker's emoji strings from a table of code points, and provides a backspace that
 * edits the EditText's Editable in place. That backspace deletes a whole code point at a time,
 * never half of a surrogate pair.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.emoji;

import android.text.Editable;
import android.widget.EditText;

import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情的规则：表情面板里的 emoji，以及按 emoji 删除的退格
 */
public class DisplayRules {

	private static final int[] EMOJI = {
			0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
			0x1F609, 0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F617,
			0x1F61A, 0x1F642, 0x1F917, 0x1F914, 0x1F610, 0x1F611, 0x1F636,
			0x1F644, 0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F62A, 0x1F62B,
			0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F612, 0x1F613, 0x1F614,
			0x1F615, 0x1F632, 0x1F61E, 0x1F61F, 0x1F622, 0x1F62D, 0x1F628,
			0x1F631, 0x1F621, 0x1F620, 0x1F44D, 0x1F44C, 0x1F44F, 0x1F64F,
			0x1F4AA, 0x1F339, 0x1F389, 0x1F3E0, 0x2764 };

	/** 表情面板显示的 emoji，按面板顺序 */
	public static List<Emojicon> getEmojis() {
		List<Emojicon> list = new ArrayList<Emojicon>(EMOJI.length);
		for (int cp : EMOJI) {
			// Character.toChars gives two chars for code points above U+FFFF and one otherwise.
			list.add(new Emojicon(new String(Character.toChars(cp))));
		}
		return list;
	}

	/**
	 * 退格：有选中文字时删掉选中部分，否则删掉光标前的一个字符；emoji 的代理对和其后的
	 * 变体选择符 (U+FE0F) 一起删除。
	 */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// When there is no cursor (-1), the cursor is treated as being at the end of the text.
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		if (start != end) {
			// The selection start can come after its end when text is selected backwards, hence
			// min and max.
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (end == 0) {
			return;
		}
		// codePointBefore steps over a whole surrogate pair, so an emoji above U+FFFF removes two
		// chars and a plain letter removes one.
		int from = end - Character.charCount(Character.codePointBefore(text, end));
		// When the char before the cursor is U+FE0F, the code point before it goes too. For X then
		// U+FE0F with end 2, from becomes 1 and then 0, so both are deleted.
		if (text.charAt(end - 1) == '\uFE0F' && from > 0) {
			from -= Character.charCount(Character.codePointBefore(text, from));
		}
		text.delete(from, end);
	}
}
