/*
 * Describes one prospect state as Gson reads it, shown with a server image or, failing that, a
 * bundled icon chosen by value.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.R;

/**
 * A state that a prospect can be in, as the server lists them. Without an image URL the state
 * is drawn with the app's own icon for its value.
 */
public class ProspectState {

    private static final int[] DRAWABLES = {R.drawable.ic_prospect_state_1, R.drawable.ic_prospect_state_2,
            R.drawable.ic_prospect_state_3, R.drawable.ic_prospect_state_4};

    @SerializedName("Value")
    private int value;

    @SerializedName("Label")
    private String label;

    @SerializedName("Image")
    private String image;

    public int getValue() {
        return(value);
    }

    public String getLabel() {
        return(label);
    }

    public String getImage() {
        return(image);
    }

    /**
     * The bundled icon for this state, -1 for none.
     */
    public int getImageDrawable() {
        // Values start at 1, so value 3 picks DRAWABLES[2], while 0, negatives and anything past
        // the four icons give -1.
        return(value >= 1 && value <= DRAWABLES.length ? DRAWABLES[value - 1] : -1);
    }
}
