package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One quiz question: its HTML text, how it is drawn, its type ("singleselect", "multiselect",
 * "multiselect-text-textfield") and its answers.
 */
public class Question {

    @SerializedName("Text")
    private String text;

    @SerializedName("Type")
    private String type;

    @SerializedName("TextFontAndroid")
    private String textFontAndroid;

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

    @SerializedName("Answers")
    private List<Answer> answers;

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

    public List<Answer> getAnswers() {
        return(answers);
    }
}
