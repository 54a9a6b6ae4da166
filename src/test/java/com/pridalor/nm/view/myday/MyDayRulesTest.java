/*
 * Checks My Day's edge cases: the empty list and empty search states, a bulk change the server
 * refuses, a row whose configured icon colour the rows cannot read, and Back while in edit mode.
 * open logs in, opens My Day and waits until either a list request has been sent and the empty
 * layout shows, or rows have arrived, so it works for users with or without tasks.
 */
package com.pridalor.nm.view.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.view.home.MainViewFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

/**
 * My Day's empty states, a change the server refuses, and Back in edit mode.
 */
public class MyDayRulesTest extends AppTest {

    private RecyclerView open(String user, String password) {
        login(user, password);
        click(activity.findViewById(R.id.btn_home_myday));
        RecyclerView list = activity.findViewById(R.id.rv_myday);
        // && binds tighter than ||, so the condition reads as (request sent and empty layout
        // shown) or (the list has rows).
        waitFor(() -> server.last(19) != null && activity.findViewById(R.id.rl_myday_empty).getVisibility() == View.VISIBLE
                || list.getAdapter().getItemCount() > 0);
        return(list);
    }

    @Test
    public void anEmptyListShowsTheServersEmptyTextAndAnEmptySearchTheCard() {
        open("bob", "secret2");
        assertNotNull(find("All done for today!"));
        search(activity.getWindow().getDecorView(), "maria");
        // A search with no matches shows the empty card, and the empty-list layout that carries
        // the server's text is hidden.
        waitFor(() -> activity.findViewById(R.id.rl_card_empty).getVisibility() == View.VISIBLE);
        assertNotNull(find("No tasks found"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_myday_empty).getVisibility());
    }

    @Test
    public void aChangeTheServerRefusesAlertsAndChangesNothing() throws Exception {
        RecyclerView list = open("anna", "secret1");
        click(activity.findViewById(R.id.view_action));
        // Rows at positions 1 and 2 are selected, matching the Tasks entries at indexes 1 and 2
        // checked below; each row is scrolled to and bound before its select icon is clicked.
        for (int i = 1; i <= 2; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            click(row.findViewById(R.id.alertListRowEditModeIV));
        }
        click(activity.findViewById(R.id.my_day_delete));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> find("Something went wrong. Please try again.") != null);
        // The refused request still carries both tasks, yet both keep Status 1 on the server and
        // an error alert is shown.
        assertEquals(2, server.last(20).getJSONArray("Alerts").length());
        JSONArray tasks = annas("myday", "Tasks");
        assertEquals(1, tasks.getJSONObject(1).getInt("Status"));
        assertEquals(1, tasks.getJSONObject(2).getInt("Status"));
    }

    @Test
    public void aColourTheRowsCannotReadLeavesTheirButtonsWorking() throws Exception {
        // The colour is changed before open so the first list response carries it; the check
        // button must still send its request and set Status to 2.
        server.data("myday").getJSONObject("General").getJSONObject("IconComplete").put("Color", "#1E88E");
        RecyclerView list = open("anna", "secret1");
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(list.getLayoutManager().findViewByPosition(1).findViewById(R.id.view_check));
        waitFor(() -> server.last(20) != null);
        assertEquals(2, annas("myday", "Tasks").getJSONObject(1).getInt("Status"));
    }

    @Test
    public void backInEditModeLeavesEditModeThenTheScreen() {
        open("anna", "secret1");
        click(activity.findViewById(R.id.view_action));
        View toolbar = activity.findViewById(R.id.ll_edit_mode_toolbar_my_day);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // The first Back only leaves edit mode and brings back the Edit label; the second leaves
        // My Day for the home fragment.
        activity.onBackPressed();
        assertEquals(View.GONE, toolbar.getVisibility());
        assertNotNull(find("Edit"));
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainViewFragment);
    }
}
