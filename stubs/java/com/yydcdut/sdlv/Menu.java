/*
 * Stand-in for com.yydcdut.sdlv.Menu (SlideAndDragListView): the buttons every row of a
 * SlideAndDragListView gets, and what a button click asks the list to do (ITEM_* results of
 * OnMenuItemClickListener.onMenuItemClick).
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public final class Menu {
    /** Keep the row open. */
    public static final int ITEM_NOTHING = 0;
    /** Slide the row back closed. */
    public static final int ITEM_SCROLL_BACK = 1;
    /** Close the row and hand it to OnItemDeleteListener, which removes its item. */
    public static final int ITEM_DELETE_FROM_BOTTOM_TO_TOP = 2;

    /** Shown behind the buttons. */
    final Drawable background;
    /** true: the row slides aside to uncover the buttons; false: the buttons slide in over the row. */
    final boolean slideOver;
    private final List<MenuItem> items = new ArrayList<MenuItem>();

    public Menu(Drawable background, boolean slideOver) {
        this.background = background;
        this.slideOver = slideOver;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    /** The buttons of one side, in the order added. */
    List<MenuItem> items(int direction) {
        List<MenuItem> out = new ArrayList<MenuItem>();
        for (MenuItem item : items) {
            if (item.direction == direction) {
                out.add(item);
            }
        }
        return out;
    }
}
