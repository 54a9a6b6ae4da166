package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.pridalor.nm.helper.Branding;

/**
 * An ImageView in the brand's style: its image is tinted with the brand's colour unless told otherwise.
 */
public class CustomClientImageView extends AppCompatImageView {

    public CustomClientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseClientColor(true);
    }

    /**
     * Tints the image in the brand's colour, or shows it in its own colours.
     */
    public void setUseClientColor(boolean use) {
        ImageViewCompat.setImageTintList(this, use ? ColorStateList.valueOf(Branding.clientColor) : null);
    }
}
