/*
 * Provides a text field with the phone keyboard that hands out its number only after the text
 * passes the registration character check.
 */
package com.obtazo.curry.regist;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obtazo.curry.R;

public class PhoneEditText extends EditText {
    
    public PhoneEditText(Context context) {
        super(context);
        
        // Each constructor sets the phone input type so the field behaves alike however it is
        // inflated.
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        // Passes the standard edit text style attribute as the default style.
        super(context, attrs, R.attr.editTextStyle);
        
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public PhoneEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        setInputType(InputType.TYPE_CLASS_PHONE);
    }
    
    public String getPhoneNumber() {
        // Callers must check isValid first, or this throws IllegalStateException.
        if (!isValid()) {
            throw new IllegalStateException("only valid phone number allow get");
        }
        
        return getText().toString().trim();
    }
    
    public boolean isValid() {
        // Checks the untrimmed text, while getPhoneNumber returns it trimmed.
        return RegistrationDaemon.isValidPhoneCharacters(getText().toString());
    }
}
