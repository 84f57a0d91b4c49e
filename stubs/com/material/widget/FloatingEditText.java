/*
 * Stand-in for the FloatingEditText widget, which no registry serves: an EditText whose
 * setValidateResult(valid, message) shows the message as the field's error, or clears the error
 * when valid.
 */
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingEditText extends EditText {

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValidateResult(boolean valid, String message) {
        setError(valid ? null : message);
    }
}
