package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView in the brand's style: its image is tinted with the brand's colour.
 */
public class CustomClientImageView extends AppCompatImageView {

    public CustomClientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(com.pridalor.nm.helper.Branding.clientColor);
    }
}
