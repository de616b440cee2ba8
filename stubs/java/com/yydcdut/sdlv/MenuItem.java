/*
 * Stand-in for com.yydcdut.sdlv.MenuItem (SlideAndDragListView): one menu button of a row, made with
 * MenuItem.Builder. DIRECTION_RIGHT buttons sit at the row's right end and show when the row is
 * slid left; DIRECTION_LEFT buttons sit at the left end and show when it is slid right.
 */
package com.yydcdut.sdlv;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public final class MenuItem {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    final int width;
    final Drawable background;
    final String text;
    final int textColor;
    /** In pixels; 0 keeps the default size. */
    final int textSize;
    final int direction;

    private MenuItem(Builder b) {
        width = b.width;
        background = b.background;
        text = b.text;
        textColor = b.textColor;
        textSize = b.textSize;
        direction = b.direction;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text = "";
        private int textColor = Color.BLACK;
        private int textSize;
        private int direction = DIRECTION_RIGHT;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
