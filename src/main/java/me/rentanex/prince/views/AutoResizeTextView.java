package me.rentanex.prince.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text on layout until it fits its width and height, words unbroken,
 * starting from the size it was given; setAutoresizeFalse stops that and keeps the size passed.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Floor for shrinking, in sp, converted to pixels per display. At xhdpi with font scale 1 this
     * is 16 px.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;

    private boolean mAutoresize = true;
    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The size from XML or the style becomes the upper bound for shrinking.
        mMaxTextSize = getTextSize();
    }

    /**
     * Takes pixels, the unit getTextSize() returns, so a size read from one view can be given to
     * another as is.
     */
    @Override
    public void setTextSize(float size) {
        // The new size is also the new upper bound, so later layouts shrink from it.
        mMaxTextSize = size;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setAutoresizeFalse(float size) {
        // Nothing shown sets mAutoresize back to true, and mMaxTextSize is left unchanged.
        mAutoresize = false;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAutoresize) {
            // Fits the text inside the compound padding, which includes drawables.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
    }

    private void resizeText(int width, int height) {
        final CharSequence text = getText();
        // Nothing to fit before the first layout gives a size, or for empty text.
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }

        final float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // A copy, so measuring at trial sizes doesn't change the paint the view draws with.
        final TextPaint paint = new TextPaint(getPaint());

        // Steps down one pixel at a time from the given size to the first size that fits.
        float size = mMaxTextSize;
        // The loop stops at the first size not above the floor even if it doesn't fit. From 20.5
        // px with a 16 px floor it can end at 15.5 px.
        while (size > minSize && !fits(text, paint, size, width, height)) {
            size--;
        }

        // Set only on a change, since each set asks for another layout.
        if (size != getTextSize()) {
            // super, so mMaxTextSize keeps the upper bound.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);

        // Any single word wider than the line fails the size, so a fitting size never breaks a
        // word.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }

        // Spacing multiplier 1, extra 0, and the view's own font padding setting, so the height
        // matches what the view lays out.
        final StaticLayout layout = new StaticLayout(text, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
