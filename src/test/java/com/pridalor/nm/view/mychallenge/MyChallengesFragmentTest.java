/*
 * Drives the My Challenges screen through the app's UI against the test server. Each test logs in,
 * opens the challenges list from home, taps a challenge card and waits for its description before
 * checking the detail view. countLoads counts the list requests the server has received by their
 * message Type, so a test can tell that the list was actually reloaded.
 */
package com.pridalor.nm.view.mychallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

import org.json.JSONArray;
import org.junit.Test;

public class MyChallengesFragmentTest extends AppTest {

    /**
     * Uses the first fixture user's credentials; the four-argument overload lets a test sign in as
     * someone else.
     */
    private void open(String name, String description) {
        open("anna", "secret1", name, description);
    }

    private void open(String user, String password, String name, String description) {
        login(user, password);
        click(activity.findViewById(R.id.btn_home_challenges));
        waitFor(() -> find(name) != null);
        // The name's text view sits two levels below the clickable card, so the click goes to its
        // grandparent.
        click((View) find(name).getParent().getParent());
        waitFor(() -> find(description) != null);
    }

    @Test
    public void aChallengeShowsItsProgressTasksAndHistory() {
        open("Media sharer", "Share five items of the media library.");
        assertNotNull(find("2 of 5 tasks done"));
        assertNotNull(find("Expires " + Lib.DateTimeStringToLocalPrintable2("2027-01-31 23:59")));
        int track = activity.findViewById(R.id.view_progress).getLayoutParams().width;
        int fill = activity.findViewById(R.id.view_percent).getLayoutParams().width;
        // The progress fill must be non-empty yet narrower than half the track, which fits 2 of 5
        // tasks done (40%).
        assertTrue(fill > 0 && fill < track / 2);
        waitFor(() -> find("Share a price list") != null);
        ((TabLayout) activity.findViewById(R.id.tab_task_history)).getTabAt(1).select();
        waitFor(() -> find("Shared a picture") != null);
    }

    @Test
    public void aPostSharesTheMessageAndGoesIntoTheChallengesHistory() throws Exception {
        open("First steps", "Meet your first three prospects.");
        assertNotNull(find("Earned " + Lib.DateTimeStringToLocalPrintable2("2026-11-20 09:30")));
        assertEquals(255, ((ImageView) activity.findViewById(R.id.img_badge)).getImageAlpha());
        click(onTop(R.id.rl_post));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I earned the First steps badge!\n" + server.url() + "files/badge_gold.png", share.getStringExtra(Intent.EXTRA_TEXT));
        JSONArray history = annas("challenges", "Users").getJSONObject(0).getJSONArray("History");
        // The history array is read live from the server's data, so waiting for its length to
        // reach 2 proves the post was recorded as a new entry after the existing one.
        waitFor(() -> history.length() == 2);
        assertTrue(history.getJSONObject(1).getString("Message").startsWith("Posted on "));
        assertEquals(1, server.last(161).getInt("ChallengeId"));
    }

    @Test
    public void aChallengeWithOnlyTasksAndNoneDoneShowsALabelNoTabsAndNoBar() {
        open("bob", "secret2", "Daily planner", "Finish My Day five days in a row.");
        waitFor(() -> find("Finish My Day") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.tab_task_history).getVisibility());
        assertNotNull(find("Tasks"));
        assertEquals(View.GONE, activity.findViewById(R.id.rel_progress_or_date).getVisibility());
        // An unearned badge is dimmed to about 0.4 alpha, while the earned badge in the previous
        // test keeps full image alpha 255.
        assertEquals(0.4f, activity.findViewById(R.id.img_badge).getAlpha(), 0.01f);
    }

    @Test
    public void backFromAChallengeReturnsToTheReloadedList() {
        open("First steps", "Meet your first three prospects.");
        int loads = countLoads();
        click(activity.findViewById(R.id.iv_back_detail));
        // Back must both return to the list fragment and send exactly one more list request, so
        // the list is reloaded rather than restored.
        waitFor(() -> top() instanceof MyChallengesFragment && countLoads() == loads + 1);
        assertNotNull(find("Media sharer"));
    }

    private int countLoads() {
        int count = 0;
        for (Object message : server.received.toArray()) {
            // optInt gives 0 for a message without a Type, so such messages are never counted.
            count += ((org.json.JSONObject) message).optInt("Type") == 160 ? 1 : 0;
        }
        return(count);
    }
}
