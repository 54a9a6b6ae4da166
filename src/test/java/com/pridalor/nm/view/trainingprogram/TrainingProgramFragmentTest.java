package com.pridalor.nm.view.trainingprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;

import org.json.JSONObject;
import org.junit.Test;

public class TrainingProgramFragmentTest extends AppTest {

    private void openQuiz() {
        click(activity.findViewById(R.id.btn_home_training));
        // The Calls item shows that the quiz has been built from the server's data.
        waitFor(() -> find("Calls") != null);
    }

    @Test
    public void answersReachTheServerAndAreChosenWhenTheQuizIsOpenedAgain() throws Exception {
        login("anna", "secret1");
        openQuiz();
        assertNotNull(find("As the rules say"));
        assertNotNull(find("Pick one."));
        click(find("Within two days"));
        click(find("My Day"));
        // This is the stub's live data, so the waits below see each saved answer as it arrives.
        JSONObject answers = server.data("quiz").getJSONObject("Answers");
        // Each edit is its own request: the first must arrive before the next is typed
        type("Calls", "1");
        type("Other, from the list:", "W");
        // 31 is the component id of Calls and 24 that of Other in the stub's quiz data.
        waitFor(() -> "1".equals(text(answers, "31")) && "W".equals(text(answers, "24")));
        // Retyping a field must replace the saved text, not add to it.
        type("Calls", "12");
        type("Other, from the list:", "Webinars");
        waitFor(() -> "12".equals(text(answers, "31")) && "Webinars".equals(text(answers, "24")));
        // The Checked flags of 31 and 24 show that typing into a field also checks its box, like
        // the two chosen items 11 and 21.
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("11").getInt("Checked"));
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("21").getInt("Checked"));
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("31").getInt("Checked"));
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("24").getInt("Checked"));

        activity.onBackPressed();
        openQuiz();
        assertTrue(((CompoundButton) find("Within two days")).isChecked());
        assertTrue(((CompoundButton) find("My Day")).isChecked());
        // Calls keeps its field at index 1 of its row and Other at index 2, both after the box at
        // index 0.
        LinearLayout row = (LinearLayout) find("Calls").getParent();
        assertTrue(((CompoundButton) row.getChildAt(0)).isChecked());
        assertEquals("12", ((EditText) row.getChildAt(1)).getText().toString());
        LinearLayout other = (LinearLayout) find("Other, from the list:").getParent();
        assertTrue(((CompoundButton) other.getChildAt(0)).isChecked());
        assertEquals("Webinars", ((EditText) other.getChildAt(2)).getText().toString());
        // The keyboard is told the fields take text
        for (EditText field : new EditText[]{(EditText) row.getChildAt(1), (EditText) other.getChildAt(2)}) {
            EditorInfo info = new EditorInfo();
            field.onCreateInputConnection(info);
            // Only the class bits are compared, so flags such as multi-line make no difference.
            assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
        }
    }

    private static String text(JSONObject answers, String componentId) {
        // Null until both the user's entry and the component's entry exist; a missing Text gives
        // an empty string.
        JSONObject answer = answers.optJSONObject("anna") == null ? null : answers.optJSONObject("anna").optJSONObject(componentId);
        return(answer == null ? null : answer.optString("Text"));
    }
}
