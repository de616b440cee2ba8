package com.belvitra.haowuchinapurchase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位数字密码输入框：an EditText that hides its text and draws six cells in a rounded frame,
 * with a dot in every cell already typed. It keeps at most six digits and the cursor at the end;
 * read the digits with getText() and follow them with addTextChangedListener.
 */
public class PasswordInputView extends EditText {

	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;

	private static final int BORDER_COLOR = Color.parseColor("#CCCCCC");
	private static final int DOT_COLOR = Color.parseColor("#333333");

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float borderWidth;
	private float borderRadius;
	private float dotRadius;

	public PasswordInputView(Context context) {
		this(context, null);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		borderWidth = 1 * density;
		borderRadius = 4 * density;
		dotRadius = 5 * density;

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(BORDER_COLOR);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(DOT_COLOR);

		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setCursorVisible(false);
		setLongClickable(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is drawn by View.draw; the text itself is never drawn.
		int width = getWidth();
		int height = getHeight();
		float half = borderWidth / 2;
		rect.set(half, half, width - half, height - half);
		canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);

		float cellWidth = (float) width / PASSWORD_LENGTH;
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			float x = cellWidth * i;
			canvas.drawLine(x, 0, x, height, borderPaint);
		}

		int typed = Math.min(length(), PASSWORD_LENGTH);
		float cy = height / 2f;
		for (int i = 0; i < typed; i++) {
			float cx = cellWidth * i + cellWidth / 2;
			canvas.drawCircle(cx, cy, dotRadius, dotPaint);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		invalidate();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// Digits are only ever typed or deleted at the end.
		int end = length();
		if (getText() != null && (selStart != end || selEnd != end)) {
			setSelection(end);
		}
	}
}
