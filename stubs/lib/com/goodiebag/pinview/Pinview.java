// Stand-in for Pinview, which can't be had here (not served): a digit field whose value is what was typed.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class Pinview extends EditText {
    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public String getValue() { return getText().toString(); }
}
