/*
 * Abstract Gson base that Question and Answer share. Each JSON key fills one private field, and
 * the getters only read them, since this class has no setters. Text and layout are therefore fixed
 * once Gson has parsed them, while Answer adds setters for its own fields.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

/**
 * A quiz question's or answer's text and how it is drawn.
 */
public abstract class StyledText {

    @SerializedName("Text")
    private String text;

    @SerializedName("Type")
    private String type;

    @SerializedName("TextFontAndroid")
    private String textFontAndroid;

    /**
     * The int fields read as 0 when their key is absent, so a missing font size, width percent or
     * offset cannot be told from an explicit 0.
     */
    @SerializedName("TextFontSizeAndroid")
    private int textFontSizeAndroid;

    @SerializedName("TextColor")
    private String textColor;

    @SerializedName("WidthPercent")
    private int widthPercent;

    @SerializedName("Justification")
    private String justification;

    @SerializedName("TopOffsetAndroid")
    private int topOffsetAndroid;

    @SerializedName("BottomOffsetAndroid")
    private int bottomOffsetAndroid;

    public String getText() {
        return(text);
    }

    public String getType() {
        return(type);
    }

    public String getTextFontAndroid() {
        return(textFontAndroid);
    }

    public int getTextFontSizeAndroid() {
        return(textFontSizeAndroid);
    }

    public String getTextColor() {
        return(textColor);
    }

    public int getWidthPercent() {
        return(widthPercent);
    }

    public String getJustification() {
        return(justification);
    }

    public int getTopOffsetAndroid() {
        return(topOffsetAndroid);
    }

    public int getBottomOffsetAndroid() {
        return(bottomOffsetAndroid);
    }
}
