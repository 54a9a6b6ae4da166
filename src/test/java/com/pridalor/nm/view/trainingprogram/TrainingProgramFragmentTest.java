package com.pridalor.nm.view.trainingprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        type("Calls", "1");
        type("Calls", "12");
        JSONObject answers = server.data("quiz").getJSONObject("Answers");
        waitFor(() -> answers.optJSONObject("anna") != null && "12".equals(answers.optJSONObject("anna").optJSONObject("31") == null ? null : answers.optJSONObject("anna").optJSONObject("31").optString("Text")));
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("11").getInt("Checked"));
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("21").getInt("Checked"));
        assertEquals(1, answers.getJSONObject("anna").getJSONObject("31").getInt("Checked"));

        activity.onBackPressed();
        openQuiz();
        assertTrue(((CompoundButton) find("Within two days")).isChecked());
        assertTrue(((CompoundButton) find("My Day")).isChecked());
        LinearLayout row = (LinearLayout) find("Calls").getParent();
        assertTrue(((CompoundButton) row.getChildAt(0)).isChecked());
        assertEquals("12", ((EditText) row.getChildAt(1)).getText().toString());
    }
}
