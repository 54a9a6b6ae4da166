/*
 * Exercises the My Day task list through its UI: paging, refresh after a failed request, opening
 * on one task, search, the right-menu filters, expanding rows, swipe actions and multi-select edit
 * mode. Every test starts with open, which logs in, opens My Day and keeps the RecyclerView in the
 * list field that shows and row then use. Because rows are recycled, row looks the view up again
 * after each change instead of reusing an old one. sent19 reads the StartIndex of the latest list
 * request, so 0 means the first page and 1 the next, and task reads a task back from the server's
 * data to check its Status.
 */
package com.pridalor.nm.view.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * My Day's jobs, from the app's start against the stand-in server (anna: 14 open tasks, pages
 * of 10).
 */
public class MyDayFragmentTest extends AppTest {

    /**
     * Set by open, and reassigned when a new MyDayFragment instance is added, because the old view
     * belongs to the removed fragment.
     */
    private RecyclerView list;

    private void open() {
        login("anna", "secret1");
        click(activity.findViewById(R.id.btn_home_myday));
        list = activity.findViewById(R.id.rv_myday);
        shows("Call Maria Lind", 10);
    }

    /** Waits until the list holds this many rows, then scrolls to the row with this text. */
    private void shows(String text, int rows) {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Scrolls one position at a time, idling the main looper after each so the row binds, and
        // stops as soon as the text is on screen.
        for (int i = 0; i < rows && find(text) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(find(text));
    }

    private View row(String header) {
        // Passing the current item count means row finds its header anywhere in the loaded list
        // without waiting for a different size.
        shows(header, list.getAdapter().getItemCount());
        // find returns the text view; findContainingItemView climbs to the list's row view so that
        // row's other children can be checked.
        return(list.findContainingItemView(find(header)));
    }

    private JSONObject task(String id) throws Exception {
        return(StubServer.find(annas("myday", "Tasks"), "Id", id));
    }

    private int sent19() throws Exception {
        return(server.last(19).getJSONArray("Alert").getJSONObject(0).getInt("StartIndex"));
    }

    private void scrollToEnd() {
        // Scrolling to the last row is what triggers loading the next page; idling three seconds
        // lets the smooth scroll and the request that follows finish.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten evenly spaced moves 10 ms apart, then an up at 120 ms; for example, from x 200 to 20
        // each step moves 18 pixels left, a drag long enough for the swipe layout to open.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Pull to refresh: the pull's end animation never ends under Robolectric, so its listener is called. */
    private void pull() throws Exception {
        // Reads the private listener field by reflection, so this breaks if SwipeRefreshLayout
        // renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private void filter(String... choices) {
        click(activity.findViewById(R.id.ll_filter));
        for (String choice : choices) {
            // Each choice's text sits inside a clickable row, so the click goes to its parent;
            // choices are toggled in the given order before submitting.
            click((View) find(choice).getParent());
        }
        click(activity.findViewById(R.id.btn_right_menu_submit));
    }

    @Test
    public void listOpensOnTheFirstTaskPagesRefreshesAndOpensOnOneTask() throws Exception {
        open();
        // The first row opens expanded with its date shown, while a later row keeps its date
        // hidden.
        assertEquals(View.VISIBLE, row("Call Maria Lind").findViewById(R.id.layout_hidden_content_myday).getVisibility());
        assertEquals(View.VISIBLE, row("Call Maria Lind").findViewById(R.id.tvDate).getVisibility());
        assertEquals(View.GONE, row("Read the training notes").findViewById(R.id.tvDate).getVisibility());
        assertEquals(0, sent19());

        // After the first page of 10, scrolling to the end asks for StartIndex 1, and the four
        // remaining tasks bring the count to 14.
        scrollToEnd();
        shows("Call Peter Sund", 14);
        assertEquals(1, sent19());

        // a refresh the server fails: the next page asked for is the first again
        server.data("myday").remove("PageSize");
        pull();
        waitFor(() -> find("Something went wrong. Please try again.") != null);
        click(find("OK"));
        server.data("myday").put("PageSize", 10);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd();
        shows("Call Maria Lind", 10);
        assertEquals(0, sent19());

        // Changing a header on the server and pulling again must show the new text once paged
        // down, so refresh reloads from the server.
        task("14").put("Header", "Call Peter Sund today");
        pull();
        shows("Call Maria Lind", 10);
        assertEquals(0, sent19());
        scrollToEnd();
        shows("Call Peter Sund today", 14);

        ((MyDayFragment) top()).alertsTask(12L);
        shows("Call Olof Berg", 10);
        assertEquals(0, list.getChildAdapterPosition(row("Call Olof Berg")));
        assertEquals(0, sent19());

        activity.onBackPressed();
        waitFor(() -> top() == null || !(top() instanceof MyDayFragment));
        // A fresh fragment from newInstance(12) must send OpenedAlertId 12 in its first list
        // request and show that task expanded at the top.
        FragmentUtil.add(activity, MyDayFragment.newInstance(12), true);
        waitFor(() -> top().getView() != null);
        list = top().getView().findViewById(R.id.rv_myday);
        shows("Call Olof Berg", 10);
        assertEquals(12, server.last(19).getInt("OpenedAlertId"));
        assertEquals(View.VISIBLE, row("Call Olof Berg").findViewById(R.id.layout_hidden_content_myday).getVisibility());
        assertEquals(0, list.getChildAdapterPosition(row("Call Olof Berg")));
    }

    @Test
    public void searchShowsTheServersMatchesAndAnEmptySearchSendsNothing() throws Exception {
        open();
        scrollToEnd();
        shows("Call Peter Sund", 14);
        // The query is sent trimmed and upper-cased, as the expected MARIA shows, and a new search
        // restarts paging at 0.
        EditText search = search(activity.getWindow().getDecorView(), " maria ");
        shows("Call Maria Lind", 1);
        assertEquals("MARIA", server.last(19).getJSONArray("Alert").getJSONObject(0).getString("Search"));
        assertEquals(0, sent19());

        // The check icon clears the search and reloads the full first page of 10.
        click(activity.findViewById(R.id.img_icon_search_check));
        shows("Follow up with Jonas", 10);
        int sent = server.received.size();
        click(activity.findViewById(R.id.img_icon_search));
        // A query of only spaces must send no request, so the received count stays unchanged.
        search.setText("   ");
        click(activity.findViewById(R.id.btn_right));
        assertEquals(sent, server.received.size());
    }

    @Test
    public void filterByCategoryAndStatusFromTheRightMenu() throws Exception {
        open();
        filter("Calls");
        shows("Call Erik Holm", 6);
        // Choosing Calls sends category id 1 and narrows the list to 6 rows.
        assertEquals(1, server.last(19).getInt("TaskCategoryIdFilter"));
        assertNull(find("Follow up with Jonas"));

        // A status choice adds to the applied category: Completed sends status 2 while category 1
        // is kept, and the toolbar shows the filter path and the indicator line.
        filter("Completed");
        shows("Call Eva Strand", 1);
        assertEquals(2, server.last(19).getInt("TaskStatusIdFilter"));
        assertEquals(1, server.last(19).getInt("TaskCategoryIdFilter"));
        assertNotNull(find("MY DAY > "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_filter_indicator).getVisibility());

        // choices closed without confirming are dropped: the applied ones show and apply again
        click(activity.findViewById(R.id.ll_filter));
        click(item(in(activity.findViewById(R.id.rv_filter), "Learning")));
        click(item(in(activity.findViewById(R.id.rv_show_me), "Deleted")));
        // Clear closes the menu without applying the new choices; on reopening, the previously
        // applied choices must still be selected, and submitting resends the same filter.
        click(activity.findViewById(R.id.btn_right_menu_clear));
        click(activity.findViewById(R.id.ll_filter));
        assertTrue(item(in(activity.findViewById(R.id.rv_filter), "Calls")).isSelected());
        assertTrue(item(in(activity.findViewById(R.id.rv_show_me), "Completed")).isSelected());
        int sent = server.received.size();
        click(activity.findViewById(R.id.btn_right_menu_submit));
        waitFor(() -> server.received.size() > sent);
        shows("Call Eva Strand", 1);
        assertEquals(2, server.last(19).getInt("TaskStatusIdFilter"));
        assertEquals(1, server.last(19).getInt("TaskCategoryIdFilter"));

        // NO FILTER resets the category to 0 while Deleted sets the status, leaving 2 rows.
        filter("NO FILTER", "Deleted");
        shows("Follow up with Mia", 2);
        assertEquals(0, server.last(19).getInt("TaskCategoryIdFilter"));
    }

    @Test
    public void expandATaskToReadItsContent() {
        open();
        View row = row("Follow up with Jonas");
        assertEquals(View.GONE, row.findViewById(R.id.layout_hidden_content_myday).getVisibility());
        int sent = server.received.size();
        // Expanding and collapsing stay on the device: the sent count compared at the end proves
        // no request is made.
        click(row.findViewById(R.id.rl_small_arrow_iv));
        row = row("Follow up with Jonas");
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_hidden_content_myday).getVisibility());
        // Expanded content is the task's HTML loaded into a WebView, and the title's line limit is
        // lifted to Integer.MAX_VALUE while the row is open.
        assertEquals("<p>Ask Jonas what he thought of the catalogue.</p>",
                shadowOf((android.webkit.WebView) row.findViewById(R.id.tvHtml_contenier)).getLastLoadDataWithBaseURL().data);
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.alertListTitleTV)).getMaxLines());
        click(row.findViewById(R.id.rl_small_arrow_iv));
        assertEquals(View.GONE, row("Follow up with Jonas").findViewById(R.id.layout_hidden_content_myday).getVisibility());
        assertEquals(sent, server.received.size());
    }

    @Test
    public void swipeATaskToCompleteDeleteOrRestoreIt() throws Exception {
        open();
        View row = row("Follow up with Jonas");
        // A leftward drag on the swipe layout reveals the action buttons under the row.
        drag(row.findViewById(R.id.swipe_fresh), 200, 30, 20, 30);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_bottom_container).getVisibility());
        click(row.findViewById(R.id.ll_complete));
        waitFor(() -> find("Follow up with Jonas") == null);
        // Completing removes the row from the unfiltered list and sets the task's Status to 2;
        // deleting below sets it to 3.
        assertEquals(2, task("2").getInt("Status"));

        click(row("Call Maria Lind").findViewById(R.id.view_delete));
        waitFor(() -> find("Call Maria Lind") == null);
        assertEquals(3, task("1").getInt("Status"));

        // Under the Completed filter the swiped row offers restore instead of complete; restoring
        // sets Status back to 1 and the row count drops from 4 to 3.
        filter("Completed");
        shows("Follow up with Jonas", 4);
        row = row("Follow up with Jonas");
        drag(row.findViewById(R.id.swipe_fresh), 200, 30, 20, 30);
        assertEquals(View.GONE, row.findViewById(R.id.ll_complete).getVisibility());
        click(row.findViewById(R.id.ll_restore));
        shows("Call Eva Strand", 3);
        assertEquals(1, task("2").getInt("Status"));
    }

    @Test
    public void editModeCompletesOrDeletesTheSelectedTasksInOneRequest() throws Exception {
        open();
        scrollToEnd();
        shows("Call Peter Sund", 14);
        // view_action turns on edit mode, which shows the edit toolbar and a select icon on each
        // row.
        click(activity.findViewById(R.id.view_action));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_mode_toolbar_my_day).getVisibility());
        click(row("Call Maria Lind").findViewById(R.id.alertListRowEditModeIV));
        click(row("Follow up with Jonas").findViewById(R.id.alertListRowEditModeIV));
        click(activity.findViewById(R.id.my_day_delete));
        // Idles 300 ms before checking, so any work posted with a short delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shows("Watch the product video", 10);
        // Both selected tasks go out in a single request's Alerts array, and the list reloads a
        // full page of 10 without them.
        JSONArray alerts = server.last(20).getJSONArray("Alerts");
        assertEquals(2, alerts.length());
        assertEquals(3, task("1").getInt("Status"));
        assertEquals(3, task("2").getInt("Status"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_edit_mode_toolbar_my_day).getVisibility());

        click(activity.findViewById(R.id.view_action));
        // ll_all selects every loaded row: after the delete, 12 tasks are open and 10 are loaded,
        // so 10 are completed in one request and 2 rows remain.
        click(activity.findViewById(R.id.ll_all));
        click(activity.findViewById(R.id.my_day_complete_or_restore));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shows("Call Peter Sund", 2);
        assertEquals(10, server.last(20).getJSONArray("Alerts").length());
        assertEquals(2, task("3").getInt("Status"));
        assertEquals(2, server.last(20).getJSONArray("Alerts").getJSONObject(0).getInt("Status"));
    }
}
