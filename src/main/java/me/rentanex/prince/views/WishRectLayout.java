/*
 * LinearLayout that forces its size from the space it is given: a square fitted to the smaller
 * side, then shortened by dividing the height by K_HEIGHT.
 */
package me.rentanex.prince.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WishRectLayout extends LinearLayout {
    private static final double SCALE = 1;
    public static final float K_HEIGHT = 1.1428572F;

    public WishRectLayout(Context context) {
        super(context);
    }

    public WishRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int newWidth, newHeight;

        if (measuredWidth > (int) (measuredHeight * SCALE + 0.5)) {
            newWidth = (int) (measuredHeight * SCALE + 0.5);
            newHeight = measuredHeight;
        } else {
            newWidth = measuredWidth;
            newHeight = (int) (measuredWidth / SCALE + 0.5);
        }

        // Example: width 700 and height 1000 give a 700 by 700 square, and 700 / 1.1428572
        // truncates to 612, so the layout is 700 wide and 612 high. Both specs are sent as
        // EXACTLY, so children are measured against that box.
        newHeight = (int) (newHeight / (K_HEIGHT));

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }
}
