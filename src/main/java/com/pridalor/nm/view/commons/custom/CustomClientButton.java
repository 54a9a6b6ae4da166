/*
 * A button whose text size is the brand's base size plus a delta in sp, with white text when it is
 * built in code.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pridalor.nm.helper.Branding;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in the brand's style; setCustomSize sets its text size, in sp, that
 * many steps from the brand's base size.
 */
public class CustomClientButton extends AppCompatButton {

    public CustomClientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is null when the button is built in code, so buttons inflated from XML keep their
        // layout's text colour.
        if (attrs == null) {
            // made in code on the brand's dark buttons
            setTextColor(Color.WHITE);
        }
    }

    public void setCustomSize(int delta) {
        // If the base were 14, a delta of -2 would give 12 sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, Branding.clientFont.baseFontSize + delta);
    }
}
