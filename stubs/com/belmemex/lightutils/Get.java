// Replacement for the maker's lightutils library (not served): reads values out of views.
package com.belmemex.lightutils;

import android.widget.EditText;

public class Get {

    public static String string(EditText editText) {
        return editText.getText().toString();
    }
}
