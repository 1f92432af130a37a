/*
 * Builds a title-less dialog around a vertical, centered white box with 8dp corners and 20dp
 * padding. The box holds a 48dp indeterminate ProgressBar and, below it, a title TextView that
 * starts hidden. setTitleText shows or hides that title. A tap outside is ignored, and the window
 * background is transparent so only the rounded box is seen.
 */
package com.telvano.contactcard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a white rounded box with a spinning progress circle and an optional title
 * (setTitleText). It stays until the caller cancels it; a tap outside does not close it.
 */
public class SweetAlertDialog extends Dialog {

    private final TextView mTitleView;

    public SweetAlertDialog(Context context) {
        super(context);
        // Features must be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        // Keeps the box at least 120dp wide when there is no title or only a short one.
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        box.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xFF575757);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setGravity(Gravity.CENTER);
        // Gone rather than invisible, so an untitled dialog has no empty space or 12dp margin
        // below the spinner.
        mTitleView.setVisibility(View.GONE);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (12 * density);
        box.addView(mTitleView, titleParams);

        setContentView(box);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Removes the default dialog frame so the rounded white box stands alone.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setTitleText(String text) {
        mTitleView.setText(text);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title again.
        mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
