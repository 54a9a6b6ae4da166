/*
 * Derives lighter and darker shades of one colour by moving each RGB channel 40% of the way toward
 * white or black, keeping the alpha.
 */
package com.pridalor.nm.view.commons.custom;

import android.graphics.Color;

/**
 * A colour with its lighter and darker shades.
 */
public class CustomColor {

    private final int color;

    private CustomColor(int color) {
        this.color = color;
    }

    public static CustomColor make(int color) {
        return(new CustomColor(color));
    }

    private int blend(int target, float amount) {
        // Each channel becomes c + (t - c) * amount, truncated. Example: red 100 moved toward
        // white at 0.4 gives 100 + 155 * 0.4 = 162, and moved toward black it gives 60.
        return(Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (Color.red(target) - Color.red(color)) * amount),
                (int) (Color.green(color) + (Color.green(target) - Color.green(color)) * amount),
                (int) (Color.blue(color) + (Color.blue(target) - Color.blue(color)) * amount)));
    }

    public int getLightColor() {
        return(blend(Color.WHITE, 0.4f));
    }

    public int getDarkColor() {
        return(blend(Color.BLACK, 0.4f));
    }
}
