/*
 * Loads a quiz with request 170, builds a QuizComponent from it, and registers this fragment as
 * that component's listener. Each listener callback first updates the matching Answer in the kept
 * Quiz, setting its checked value to 1 or 0 and its text, then sends that single answer with
 * request 171 through send. Replies to answers are ignored and failures are only logged, so the
 * local Answer keeps its new value either way. parentView is nulled when the view is destroyed,
 * which lets a late quiz reply know to do nothing.
 */
package com.pridalor.nm.view.trainingprogram;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pridalor.nm.R;
import com.pridalor.nm.model.message.QuizAnswerMessage;
import com.pridalor.nm.model.message.QuizMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.trainingprogram.components.QuizComponent;
import com.pridalor.nm.view.trainingprogram.model.Answer;
import com.pridalor.nm.view.trainingprogram.model.Question;
import com.pridalor.nm.view.trainingprogram.model.Quiz;

import org.json.JSONObject;

/**
 * The training quiz: loaded from the server (170) into a QuizComponent; each answer is kept in
 * the quiz's Answer and sent to the server (171), which keeps it for the next opening.
 */
public class TrainingProgramFragment extends ExtFragment implements QuizComponent.QuizComponentListener {

    /**
     * Null until the quiz reply arrives; the component that calls back is only built after this is
     * set.
     */
    private Quiz quiz;

    public static TrainingProgramFragment newInstance() {
        return(new TrainingProgramFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_training_program, container, false);
        changeTitleToolbar(LocStringUtil.getString(getActivity(), R.string.TRAINING_QUIZ_TITLE));
        // onReady runs in each of the three callbacks, so the progress always ends.
        onProgress();
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(QuizMessage.create(), 170), true, new ServiceApiHelper.CallBack<Quiz>() {
            @Override
            public void onMsgReceive(Quiz response) {
                onReady();
                // A reply that comes after onDestroyView, or that has no questions, builds nothing
                // and leaves quiz null.
                if (parentView != null && response.getQuestions() != null) {
                    quiz = response;
                    QuizComponent quizComponent = new QuizComponent(getActivity(), null);
                    ((LinearLayout) parentView.findViewById(R.id.ll_quiz)).addView(quizComponent);
                    quizComponent.setComponent(quiz, TrainingProgramFragment.this);
                }
            }

            @Override
            public void onMsgFailure(String message) {
                onReady();
            }

            @Override
            public void onHttpFailure() {
                onReady();
            }
        });
        return(parentView);
    }

    @Override
    public void onDestroyView() {
        // Nulled so that the quiz callback can tell the view is gone.
        parentView = null;
        super.onDestroyView();
    }

    @Override
    public void onCheckedChangedListenerRadio(Quiz component, Question question, Answer answer) {
        // One answer per question: with answers A, B and C and B picked, A and C get 0 and B gets
        // 1, but only B is sent, as checked.
        for (Answer other : question.getAnswers()) {
            other.setChecked(other == answer ? 1 : 0);
        }
        send(answer.getComponentId(), true, null);
    }

    @Override
    public void onCheckedChangedListenerCheck(Quiz component, Question question, Answer answer, boolean isChecked) {
        // Only the changed answer is updated and sent; the question's other checkboxes keep their
        // values.
        answer.setChecked(isChecked ? 1 : 0);
        send(answer.getComponentId(), isChecked, null);
    }

    @Override
    public void onCheckedChangedListenerCheckTextFields(Quiz component, Question question, Answer answer, boolean isChecked, String textFieldMember) {
        answer.setChecked(isChecked ? 1 : 0);
        answer.setTextFieldMember(textFieldMember);
        send(answer.getComponentId(), isChecked, textFieldMember);
    }

    /**
     * The build reports each restored text too, before the stored check is applied: a text that
     * did not change is no answer.
     */
    @Override
    public void onTextChangeTextField(int componentId, String text, boolean isChecked) {
        for (Question question : quiz.getQuestions()) {
            for (Answer answer : question.getAnswers()) {
                // Answers are matched by component id across all questions. A text equal to the
                // stored one, such as a restored "abc" over a stored "abc", sends nothing, while a
                // new text stores both the check and the text and sends them.
                if (answer.getComponentId() == componentId && !text.equals(answer.getTextFieldMember())) {
                    answer.setChecked(isChecked ? 1 : 0);
                    answer.setTextFieldMember(text);
                    send(componentId, isChecked, text);
                }
            }
        }
    }

    private void send(int componentId, boolean checked, String text) {
        // Every call is a separate request; nothing is batched or retried.
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(QuizAnswerMessage.create(componentId, checked, text), 171), false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
            }

            @Override
            public void onMsgFailure(String message) {
                LogU.e("Quiz", message);
            }

            @Override
            public void onHttpFailure() {
                LogU.e("Quiz", "answer " + componentId + " not sent");
            }
        });
    }
}
