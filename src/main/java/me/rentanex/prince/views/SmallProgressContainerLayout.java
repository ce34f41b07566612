/*
 * ProgressContainerLayout variant whose only change is the small platform progress bar style.
 */
package me.rentanex.prince.views;

import android.content.Context;
import android.util.AttributeSet;

public class SmallProgressContainerLayout extends ProgressContainerLayout {
    public SmallProgressContainerLayout(Context context) {
        super(context);
    }

    public SmallProgressContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallProgressContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmallProgressContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The superclass constructor reads this, so it returns a constant and uses no field of this
     * class, because those fields would not yet be set.
     */
    @Override
    protected int getProgressBarStyle() {
        return android.R.attr.progressBarStyleSmall;
    }
}
