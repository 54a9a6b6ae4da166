/*
 * Gson-mapped question: StyledText gives its text, type and drawing fields, and the Answers key
 * becomes a list of Answer objects, left null when the key is absent.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One quiz question: its HTML text, how it is drawn, its type ("singleselect", "multiselect",
 * "multiselect-text-textfield") and its answers.
 */
public class Question extends StyledText {

    @SerializedName("Answers")
    private List<Answer> answers;

    public List<Answer> getAnswers() {
        return(answers);
    }
}
