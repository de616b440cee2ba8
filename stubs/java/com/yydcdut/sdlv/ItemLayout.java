/*
 * Part of the stand-in for com.yydcdut.sdlv (SlideAndDragListView): one row of a
 * SlideAndDragListView, holding the adapter's row view and the menu buttons of both sides.
 * setOffset(x) slides it: x < 0 shows the right buttons, x > 0 the left ones.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ItemLayout extends FrameLayout {
    private final boolean slideOver;
    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    final int leftWidth;
    final int rightWidth;
    private View content;
    private float offset;

    ItemLayout(Context context, Menu menu, SlideAndDragListView<?> list) {
        super(context);
        slideOver = menu == null || menu.slideOver;
        leftMenu = new LinearLayout(context);
        rightMenu = new LinearLayout(context);
        leftWidth = addButtons(leftMenu, menu, MenuItem.DIRECTION_LEFT, Gravity.LEFT, list);
        rightWidth = addButtons(rightMenu, menu, MenuItem.DIRECTION_RIGHT, Gravity.RIGHT, list);
    }

    private int addButtons(LinearLayout box, Menu menu, final int direction, int gravity,
                           final SlideAndDragListView<?> list) {
        int width = 0;
        if (menu != null) {
            box.setBackground(copy(menu.background));
            List<MenuItem> items = menu.items(direction);
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                // Each button shows text only; the library's MenuItem can also carry an icon,
                // which this stub has no field for.
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                if (item.textSize > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize);
                }
                button.setGravity(Gravity.CENTER);
                button.setBackground(copy(item.background));
                button.setFocusable(false);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.onMenuButtonClick(ItemLayout.this, v, index, direction);
                    }
                });
                box.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                width += item.width;
            }
        }
        box.setVisibility(INVISIBLE);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return width;
    }

    /** Rows must not share one Drawable. */
    private static Drawable copy(Drawable d) {
        return d == null || d.getConstantState() == null ? d : d.getConstantState().newDrawable();
    }

    boolean hasMenu() {
        return leftWidth + rightWidth > 0;
    }

    View getContent() {
        return content;
    }

    void setContent(View v) {
        if (v == content) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        content = v;
        // sliding over: the row lies above its buttons; else the buttons come in above the row
        addView(v, slideOver ? -1 : 0);
        setOffset(offset);
    }

    float getOffset() {
        return offset;
    }

    void setOffset(float x) {
        // The row jumps straight to the clamped offset, with no animation between positions.
        offset = Math.max(-rightWidth, Math.min(leftWidth, x));
        leftMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        rightMenu.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        if (slideOver) {
            if (content != null) {
                content.setTranslationX(offset);
            }
        } else {
            leftMenu.setTranslationX(offset - leftWidth);
            rightMenu.setTranslationX(rightWidth + offset);
        }
    }

    /** Whether x (from the row's left edge) falls on the buttons the row shows now. */
    boolean isOnMenu(float x) {
        return (offset < 0 && x >= getWidth() + offset) || (offset > 0 && x <= offset);
    }
}
