/*
 * Gson-mapped answer of a quiz question. StyledText supplies its text and drawing fields, and this
 * class adds a component id, a trailing post text and the user's state. The two setters let the
 * parsed object be edited in place, so it can carry the user's choice and typed text onward.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a question: how it is drawn and the user's choice (Checked 1 = chosen) and text.
 */
public class Answer extends StyledText {

    @SerializedName("ComponentId")
    private int componentId;

    @SerializedName("PostText")
    private String postText;

    /**
     * Boxed, so an answer the server sent without Checked reads as null rather than 0; unboxing it
     * without a null check throws.
     */
    @SerializedName("Checked")
    private Integer checked;

    @SerializedName("TextFieldMember")
    private String textFieldMember;

    public int getComponentId() {
        return(componentId);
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
