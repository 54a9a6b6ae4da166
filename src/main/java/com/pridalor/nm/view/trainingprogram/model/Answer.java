package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a question: how it is drawn and the user's choice (Checked 1 = chosen) and text.
 */
public class Answer {

    @SerializedName("ComponentId")
    private int componentId;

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

    @SerializedName("PostText")
    private String postText;

    @SerializedName("Checked")
    private Integer checked;

    @SerializedName("TextFieldMember")
    private String textFieldMember;

    public int getComponentId() {
        return(componentId);
    }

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

    public String getPostText() {
        return(postText);
    }

    public Integer getChecked() {
        return(checked);
    }

    public void setChecked(Integer checked) {
        this.checked = checked;
    }

    public String getTextFieldMember() {
        return(textFieldMember);
    }

    public void setTextFieldMember(String textFieldMember) {
        this.textFieldMember = textFieldMember;
    }
}
