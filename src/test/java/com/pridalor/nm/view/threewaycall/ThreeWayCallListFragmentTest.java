package com.pridalor.nm.view.threewaycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A tall screen keeps every row laid out, which names and row rely on because they only see
 * attached children.
 */
@Config(qualifiers = "w400dp-h900dp")
public class ThreeWayCallListFragmentTest extends AppTest {

    private void open() {
        login("anna", "secret1");
        click(find("Three-way calls"));
        // Three rows mean the list from request 13 has arrived and been drawn.
        waitFor(() -> names().size() == 3);
    }

    private List<String> names() {
        RecyclerView list = activity.findViewById(R.id.rv_three_way_call);
        List<String> names = new ArrayList<>();
        // Children are read in layout order, which is the order shown; a missing list gives an
        // empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_helper_name)).getText().toString());
        }
        return(names);
    }

    private View row(String name, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_three_way_call);
        // A name not on screen gives index -1, getChildAt returns null and this line throws
        // NullPointerException.
        return(list.getChildAt(names().indexOf(name)).findViewById(id));
    }

    private ThreeWayCallItem helper(String firstName) {
        // Reads the fragment's filtered list, so null means the helper is hidden by the current
        // filter or search.
        for (ThreeWayCallItem item : ((ThreeWayCallListFragment) top()).filteredThreeWayCallList) {
            if (item.firstName.equals(firstName)) {
                return(item);
            }
        }
        return(null);
    }

    private void filter(int position) {
        // Positions in the filter list: 0 shows all, 1 the status-1 helpers (Maja and Sara) and 2
        // the pending one (Erik), as the tests below show.
        click(activity.findViewById(R.id.right_action));
        RecyclerView filters = activity.findViewById(R.id.rv_filter);
        click(filters.getChildAt(position));
        click(find("Apply"));
    }

    /** The server's helpers of anna, as "id:status". */
    private List<String> serverHelpers() throws Exception {
        JSONArray helpers = annas("threeway", "Helpers");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < helpers.length(); i++) {
            list.add(helpers.getJSONObject(i).getString("DistributorId") + ":" + helpers.getJSONObject(i).getInt("Status"));
        }
        return(list);
    }

    private int sent(int type, int requestId) {
        int n = 0;
        // The list is locked because the stub server adds requests from its own thread.
        synchronized (server.received) {
            for (int i = 0; i < server.received.size(); i++) {
                if (server.received.get(i).optInt("Type") == type && server.received.get(i).optInt("RequestId") == requestId) {
                    n++;
                }
            }
        }
        return(n);
    }

    /** Lets the app's clock and the server's time pass, in steps, until the condition holds. */
    private void passTimeUntil(BooleanSupplier condition) throws Exception {
        // At most 50 rounds. Each one sleeps 100 ms of real time for the server's thread and moves
        // the app's clock 500 ms, so up to 25 s of app time pass before the final assertion fails.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void helpersAreSortedFilteredByStatusAndSearchedByName() throws Exception {
        open();
        assertEquals(Arrays.asList("Erik Dahl", "Maja Ek", "Sara Holm"), names());
        assertEquals("Pending", ((TextView) row("Erik Dahl", R.id.tv_helper_status)).getText().toString());

        filter(2);
        waitFor(() -> names().equals(Arrays.asList("Erik Dahl")));
        // Picking position 1 and then backing out must drop the choice: Apply on the reopened
        // screen keeps the pending filter, so Maja stays hidden.
        click(activity.findViewById(R.id.right_action));
        click(((RecyclerView) activity.findViewById(R.id.rv_filter)).getChildAt(1));
        activity.onBackPressed();
        click(activity.findViewById(R.id.right_action));
        click(find("Apply"));
        assertNull(helper("Maja"));
        filter(1);
        waitFor(() -> names().equals(Arrays.asList("Maja Ek", "Sara Holm")));

        // " holm" must leave only Sara Holm among the status-1 helpers, though her name is
        // capitalised.
        EditText search = search(activity.getWindow().getDecorView(), " holm");
        waitFor(() -> names().equals(Arrays.asList("Sara Holm")));
        // Erik Dahl matches "dahl" but is hidden by the status-1 filter, so the search works only
        // within the filter and the empty text appears.
        search.setText("dahl");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names().isEmpty());
        assertNotNull(find("No helpers found"));

        // Clearing the search and choosing position 0 must bring back all three.
        click(find("×"));
        filter(0);
        waitFor(() -> names().size() == 3);
    }

    @Test
    public void addingAHelperShowsItAndTheServersText() throws Exception {
        open();
        click(find("+ Add helper"));
        waitFor(() -> find("Distributor ID") != null);
        type("Distributor ID", "D205");
        click(find("Add"));
        waitFor(() -> find("An invitation was sent to Karin Sund. The helper stays pending until it is accepted.") != null);
        // Karin Sund takes her place in name order, while the server stores D205 at the end with
        // status 0.
        waitFor(() -> names().equals(Arrays.asList("Erik Dahl", "Karin Sund", "Maja Ek", "Sara Holm")));
        assertEquals("Pending", ((TextView) row("Karin Sund", R.id.tv_helper_status)).getText().toString());
        // The add dialog closes on success.
        assertNull(find("Distributor ID"));
        assertEquals(Arrays.asList("D203:1", "D201:1", "D202:0", "D205:0"), serverHelpers());
    }

    @Test
    public void deletingAHelperAfterTheConfirmation() throws Exception {
        open();
        click(row("Maja Ek", R.id.btn_helper_delete));
        waitFor(() -> find("Do you want to delete Maja Ek?") != null);
        click(find("Yes"));
        // Deleting Maja (D203) must send request 15 and leave the other two on the server.
        waitFor(() -> server.last(15) != null && names().equals(Arrays.asList("Erik Dahl", "Sara Holm")));
        assertEquals(Arrays.asList("D201:1", "D202:0"), serverHelpers());
    }

    @Test
    public void callRequestIsPolledUntilTheHelperAnswersAndCancelStopsThePolling() throws Exception {
        open();
        // A pending helper offers no call button.
        assertEquals(View.GONE, row("Erik Dahl", R.id.btn_helper_call).getVisibility());
        click(row("Sara Holm", R.id.btn_helper_call));
        waitFor(() -> server.last(16) != null && find("Waiting for the answer…") != null);
        assertEquals("D201", server.last(16).getString("DistributorId"));
        assertEquals(View.VISIBLE, row("Sara Holm", R.id.btn_helper_cancel).getVisibility());
        // The app's polling timer has to fire repeatedly before the stub answers with Sara's
        // acceptance.
        passTimeUntil(() -> find("Sara accepted: she is joining the call.") != null);
        assertEquals(1, Globals.helperCallStatusDelay);
        // At least two polls for RequestId 1 show that the status was asked again rather than
        // once.
        assertTrue(sent(18, 1) >= 2);
        assertEquals(View.GONE, row("Sara Holm", R.id.btn_helper_cancel).getVisibility());

        click(row("Maja Ek", R.id.btn_helper_call));
        waitFor(() -> helper("Maja").requestId == 2);
        assertNotNull(find("Waiting for the answer…"));
        row("Maja Ek", R.id.btn_helper_cancel).performClick();
        // The real sleeps give the server thread time, and the looper idles fire any pending
        // timers. Even so, no poll for RequestId 2 may go out and no answer may appear.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sent(18, 2));
        assertNull(find("Waiting for the answer…"));
        assertNull(find("Maja declined: she is in a meeting."));
        // After the cancel, the row offers its call button again.
        assertEquals(View.VISIBLE, row("Maja Ek", R.id.btn_helper_call).getVisibility());
    }

    @Test
    public void addErrorsShowTheServersTextAndAFailedListShowsTheError() throws Exception {
        open();
        click(find("+ Add helper"));
        waitFor(() -> find("Distributor ID") != null);
        type("Distributor ID", "D999");
        click(find("Add"));
        // Both add errors show the server's own texts, and the dialog stays open after OK with the
        // server's list unchanged.
        waitFor(() -> find("No distributor has the ID \"D999\".") != null);
        click(find("OK"));
        type("Distributor ID", "D203");
        click(find("Add"));
        waitFor(() -> find("Maja Ek is already one of your helpers.") != null);
        click(find("OK"));
        assertNotNull(find("Distributor ID"));
        assertEquals(Arrays.asList("D203:1", "D201:1", "D202:0"), serverHelpers());

        // From here on request 13 fails, so reopening the list must show the app's generic error,
        // not the server's text, and no rows.
        server.on(13, request -> {
            throw new StubServer.Failure("The helpers cannot be read now.");
        });
        activity.onBackPressed();
        click(activity.findViewById(R.id.btn_home));
        click(find("Three-way calls"));
        waitFor(() -> find("Something went wrong. Please try again.") != null);
        assertTrue(names().isEmpty());
    }
}
