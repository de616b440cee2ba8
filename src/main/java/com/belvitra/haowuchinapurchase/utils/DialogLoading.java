/*
 * Builds a loading dialog, shows it at once and returns it so the caller can dismiss it later; the
 * message is optional.
 */
package com.belvitra.haowuchinapurchase.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

public class DialogLoading {
    
    public static Dialog showLoading(Context context, String content) {
        Dialog dlg = new Dialog(context,R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tv_centent = (TextView)view.findViewById(R.id.tv_centent);
        // Null or empty content leaves the text defined in the layout.
        if(!TextUtils.isEmpty(content)){
            tv_centent.setText(content);
        }
        // The view is inflated without a parent, so it needs explicit params: full width, height
        // wrapping its content.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dlg.setContentView(view);
        // A touch outside cancels the dialog, so it can close before the caller dismisses it.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        return dlg;
    }

}
