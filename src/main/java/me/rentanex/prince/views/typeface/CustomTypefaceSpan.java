package me.rentanex.prince.views.typeface;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies the given typeface (not just a family name) to the spanned text.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family only goes to TypefaceSpan. Drawing and measuring use mTypeface.
        super(family);

        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the paint's whole typeface, including any bold or italic it carried.
        ds.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Also set for measuring, so measured widths match the drawn text.
        paint.setTypeface(mTypeface);
    }
}
