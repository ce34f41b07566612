/*
 * FrameLayout that builds a centered ProgressBar in every constructor and tints the bar's
 * indeterminate drawable. The tint is first applied once during measurement; showProgressBar and
 * hideProgressBar later switch both tint and visibility. Subclasses choose the bar's style through
 * getProgressBarStyle.
 */
package me.rentanex.prince.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressContainerLayout extends FrameLayout {

    /**
     * Stays true until a tint succeeds in onMeasure, so a failed attempt is retried on the next
     * measure pass.
     */
    private boolean needSetColor = true;
    private ProgressBar vProgressBar;

    public ProgressContainerLayout(Context context) {
        super(context);
        init();
    }

    public ProgressContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        vProgressBar = new ProgressBar(getContext(), null, getProgressBarStyle());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        vProgressBar.setLayoutParams(params);
        addView(vProgressBar);
    }

    /**
     * Called from init while the constructor runs, so an override runs before the subclass's own
     * fields are set and must not depend on them.
     */
    protected int getProgressBarStyle() {
        return android.R.attr.progressBarStyle;
    }

    public void hideProgressBar() {
        // The color set here stays on the drawable while the bar is hidden; showProgressBar
        // replaces it before the bar becomes visible again.
        vProgressBar.getIndeterminateDrawable().clearColorFilter();
        vProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#27c38a"), PorterDuff.Mode.SRC_IN);
        vProgressBar.setVisibility(INVISIBLE);
    }

    public void showProgressBar() {
        // Uses the same color as the first measure pass, so a bar shown after hideProgressBar
        // looks as it did at first.
        vProgressBar.setIndeterminate(false);
        vProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#F96298"), PorterDuff.Mode.SRC_IN);
        vProgressBar.setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (needSetColor) {
            try {
                vProgressBar.setIndeterminate(false);
                vProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#F96298"), PorterDuff.Mode.SRC_IN);
                needSetColor = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}
