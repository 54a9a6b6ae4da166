/*
 * An edit field that tells a listener when back is released while the field has focus, before the
 * input method sees the key.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports the back key, which closes the keyboard, to its screen.
 */
public class CustomEditText extends AppCompatEditText {

    public interface BackKeyI {
        void onBackKey();
    }

    private BackKeyI backKeyI;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackKeyI(BackKeyI backKeyI) {
        this.backKeyI = backKeyI;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one press calls onBackKey once, not on both down and up;
        // with no listener set, nothing is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyI != null) {
            backKeyI.onBackKey();
        }
        // The super result is returned unchanged, so the key still reaches the input method and
        // closes the keyboard.
        return(super.onKeyPreIme(keyCode, event));
    }
}
