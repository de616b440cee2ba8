/*
 * Wraps a shared title bar: it looks up the left image, title, right text, two right images and
 * the right container by id, then offers setters for their text, images, visibility and click
 * listeners. One constructor searches an Activity and the other a given View, so inflated layouts
 * can use it too. The three setRightVisibility variants each pick one set of children inside
 * lineLay_right, and each applies INVISIBLE to the left image instead.
 */
package com.belvitra.haowuchinapurchase.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

/**
 * 标题栏的视图封装，从activity或view中查找标题栏的各个控件
 * 
 */
public class TitleBarView {

    private ImageView img_left;
    private TextView txt_title;
    private ImageView img_right_second, img_right;
    private LinearLayout lineLay_right;
    private TextView txt_right_title;

    public TitleBarView(Activity activity) {

        // findViewById returns null for an id absent from this Activity's views, and any later
        // setter using that field would then throw NullPointerException.
        img_left = (ImageView) activity.findViewById(R.id.img_left);
        img_right_second = (ImageView) activity.findViewById(R.id.img_right_second);
        txt_right_title = (TextView) activity.findViewById(R.id.txt_right_title);
        txt_title = (TextView) activity.findViewById(R.id.txt_title);
        lineLay_right = (LinearLayout) activity.findViewById(R.id.lineLay_right);
        img_right = (ImageView) activity.findViewById(R.id.img_right);
    }

    /**
     * Runs the same lookups as the Activity constructor, but only within view and its descendants.
     */
    public TitleBarView(View view) {

        img_left = (ImageView) view.findViewById(R.id.img_left);
        img_right_second = (ImageView) view.findViewById(R.id.img_right_second);
        txt_right_title = (TextView) view.findViewById(R.id.txt_right_title);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        lineLay_right = (LinearLayout) view.findViewById(R.id.lineLay_right);
        img_right = (ImageView) view.findViewById(R.id.img_right);
    }

    /**
     * 设置title的文字
     * 
     * @param txt 文字
     */
    public void setTitle(String txt) {

        txt_title.setText(txt);
    }

    /**
     * 设置右边的图片并显示
     * 
     * @param backgroundId 图片的id
     */
    public void setRightBackground(int backgroundId) {

        // Unlike setRightSecondBackground, this also forces img_right visible, even if a
        // visibility setter hid it earlier.
        img_right.setImageResource(backgroundId);
        img_right.setVisibility(View.VISIBLE);

    }

    public void setRightSecondBackground(int backgroundId) {

        // Only the image changes and visibility stays as it was;
        // setRightVisibilityTwoPicture(View.VISIBLE) is what shows this image.
        img_right_second.setImageResource(backgroundId);

    }

    /**
     * 设置右边的标题文字
     * 
     * @param txt 文字
     */
    public void setLeftTitle(String txt) {

        // Despite the method name, the text goes to txt_right_title, the right-side label.
        txt_right_title.setText(txt);
    }

    /**
     * 设置右边是否显示
     * 
     * @param isVisible 显现or消失
     */
    public void setRightVisibility(int isVisible) {

        // VISIBLE shows the container with only the text label. INVISIBLE goes to img_left and
        // leaves the right side untouched. Any other value, such as GONE, hides lineLay_right and
        // leaves its children's own visibility as set.
        if (isVisible == View.VISIBLE) {
            lineLay_right.setVisibility(View.VISIBLE);
            txt_right_title.setVisibility(View.VISIBLE);
            img_right_second.setVisibility(View.GONE);
            img_right.setVisibility(View.GONE);
        } else if (View.INVISIBLE == isVisible) {
            img_left.setVisibility(isVisible);
        } else {
            lineLay_right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边是否显示
     * 
     * @param isVisible 显现or消失
     */
    public void setRightVisibilityPicture(int isVisible) {

        // This has the same branches as setRightVisibility, but VISIBLE shows img_right alone.
        if (isVisible == View.VISIBLE) {
            lineLay_right.setVisibility(View.VISIBLE);
            txt_right_title.setVisibility(View.GONE);
            img_right_second.setVisibility(View.GONE);
            img_right.setVisibility(View.VISIBLE);
        } else if (View.INVISIBLE == isVisible) {
            img_left.setVisibility(isVisible);
        } else {
            lineLay_right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边是否显示
     * 
     * @param isVisible 显现or消失
     */
    public void setRightVisibilityTwoPicture(int isVisible) {

        // Here VISIBLE shows both images and hides the text; other values behave as in
        // setRightVisibility.
        if (isVisible == View.VISIBLE) { // 两个图标
            lineLay_right.setVisibility(View.VISIBLE);
            txt_right_title.setVisibility(View.GONE);
            img_right_second.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.VISIBLE);
        } else if (View.INVISIBLE == isVisible) {
            img_left.setVisibility(isVisible);
        } else {
            lineLay_right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左边的背景图片
     * 
     * @param resid 资源的id
     */
    public void setLeftBackground(int resid) {

        img_left.setImageResource(resid);
    }

    /**
     * 隐藏和显示左边的背景图
     * 
     * @param isVisible VISIBLE, INVISIBLE 或 GONE
     */
    public void setLeftVisibility(int isVisible) {

        // Any value other than VISIBLE or INVISIBLE is mapped to GONE.
        if (isVisible == View.VISIBLE) {
            img_left.setVisibility(View.VISIBLE);
        } else if (View.INVISIBLE == isVisible) {
            img_left.setVisibility(View.INVISIBLE);
        } else {
            img_left.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边图片的监听器
     * 
     * @param listener 监听器
     */
    public void setRightOnClickListenter(View.OnClickListener listener) {

        // The listener is set on img_right only, not on lineLay_right.
        img_right.setOnClickListener(listener);
    }

    public void setRightSecondOnClickListenter(View.OnClickListener listener) {

        img_right_second.setOnClickListener(listener);
    }

    /**
     * 设置右边文本的监听器
     * 
     * @param listener 监听器
     */
    public void setRightTextOnClickListenter(View.OnClickListener listener) {

        txt_right_title.setOnClickListener(listener);
    }

    /**
     * 设置左边监听器
     * 
     * @param listener 监听器
     */
    public void setLeftOnClickListenter(View.OnClickListener listener) {

        img_left.setOnClickListener(listener);
    }
}
