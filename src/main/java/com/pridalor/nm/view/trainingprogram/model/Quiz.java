/*
 * Root Gson mapping of the quiz reply: Questions becomes a list of Question, each holding its own
 * Answer list, and stays null if the key is missing.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The training quiz the server sends: its questions, each with its answers and the user's earlier
 * choices.
 */
public class Quiz {

    @SerializedName("Questions")
    private List<Question> questions;

    public List<Question> getQuestions() {
        return(questions);
    }
}
