/*
 * Tests sending the library's "Invitation" to prospects: picking one from a bottom sheet, typing a
 * new contact, and using the share button on a member's details. They also cover the sheet's own
 * paging, search, filter, sort, closing, and event-invitee mode. The open sheet and its
 * RecyclerView are kept in fields, found among the shown dialogs. Results are checked in the reply
 * text and in the StubServer's requests, invites and member history.
 */
package com.pridalor.nm.view.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.view.prospects.ProspectsTestBase;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w400dp-h2400dp")
public class ShareTest extends ProspectsTestBase {

    /**
     * Set by findSheet and kept after the sheet closes, so tests can still check isShowing on it.
     */
    private Dialog sheet;
    private RecyclerView list;

    /** Logs in as anna and taps the share button of the library's "Invitation" (template 7). */
    private void openSend() {
        login("anna", "secret1");
        click(activity.findViewById(R.id.btn_home_media));
        shareInvitation();
    }

    private void shareInvitation() {
        settle(() -> find("Invitation") != null);
        // The share button is looked up in the item that holds the "Invitation" title.
        click(item(find("Invitation")).findViewById(R.id.rl_share));
        // The send button only exists once the send screen is shown, which marks the end of the
        // share step.
        settle(() -> activity.findViewById(R.id.btn_send) != null);
    }

    private void openSheet() {
        click(activity.findViewById(R.id.btn_send_pick));
        findSheet();
        // Eight rows means the sheet's first page has arrived.
        settle(() -> sheetNames().size() == 8);
    }

    private void findSheet() {
        // the latest dialog is the progress of the first page; the sheet is under it
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.list_view) != null) {
                sheet = dialog;
            }
        }
        list = sheet.findViewById(R.id.list_view);
    }

    /** The sheet's rows, as its adapter binds them. */
    private List<String> sheetNames() {
        return(texts(list, R.id.tv_selectable_label));
    }

    private void send() {
        click(activity.findViewById(R.id.btn_send));
        // The reply text filling in marks the end of the send.
        settle(() -> ((TextView) activity.findViewById(R.id.tv_send_reply)).length() > 0);
    }

    private JSONObject prospect(String first, String last) {
        JSONArray members = annas("prospects", "Members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            // Members are matched by first and last name, because a contact added through the send
            // screen has no id the test knows; null means no match.
            if (m.optString("FirstName").equals(first) && m.optString("LastName").equals(last)) {
                return(m);
            }
        }
        return(null);
    }

    private static String lastHistory(JSONObject member) {
        JSONArray history = member.optJSONArray("History");
        // Assumes History exists and is non-empty; the newest entry is the last in the array.
        return(history.optJSONObject(history.length() - 1).optString("Text"));
    }

    private String reply() {
        return(((TextView) activity.findViewById(R.id.tv_send_reply)).getText().toString());
    }

    @Test
    public void shareWithPickedProspect() throws Exception {
        openSend();
        openSheet();
        // The row is picked by its bound position; the pick closes the sheet and shows the
        // recipient line.
        list.findViewHolderForAdapterPosition(sheetNames().indexOf("Lena Dahl")).itemView.performClick();
        settle(() -> !sheet.isShowing());
        assertEquals("To: Lena Dahl", ((TextView) activity.findViewById(R.id.tv_send_recipient)).getText().toString());
        send();
        assertEquals("Your invitation was sent to Lena Dahl.", reply());
        // The request read through server.last(5) names member 203 and template "7", sent as a
        // string.
        JSONObject invite = server.last(5);
        assertEquals(203, invite.getJSONArray("Recipients").getJSONObject(0).getInt("MemberId"));
        assertEquals("7", invite.getString("TemplateId"));
        // A successful share also appends "Shared Invitation" to the member's history and records
        // an invite for member 203 in the share data.
        assertEquals("Shared Invitation", lastHistory(prospect("Lena", "Dahl")));
        JSONArray invites = server.data("share").getJSONArray("Invites");
        assertEquals(203, invites.getJSONObject(invites.length() - 1).getInt("MemberId"));
    }

    @Test
    public void shareWithNewContact() throws Exception {
        openSend();
        // With no prospect picked, the contact fields are used, and sending creates a new prospect
        // from these values.
        type("First name", "Maja");
        type("Last name", "Sund");
        type("Email", "maja.sund@example.com");
        type("Telephone", "+46701239999");
        send();
        assertEquals("Your invitation was sent to Maja Sund.", reply());
        JSONObject maja = prospect("Maja", "Sund");
        assertEquals("maja.sund@example.com", maja.getString("Email"));
        assertEquals("+46701239999", maja.getString("Telephone"));
        assertEquals("Shared Invitation", lastHistory(maja));
    }

    @Test
    public void sheetPagesSearchesFiltersSortsAndCloses() throws Exception {
        openSend();
        openSheet();
        list.smoothScrollToPosition(7);
        // The sheet pages like the list: twelve rows after the next page, requested with
        // StartIndex 1.
        settle(() -> sheetNames().size() == 12);
        assertEquals(1, server.last(9).getInt("StartIndex"));
        assertEquals("Tove Wall", sheetNames().get(11));

        search(sheet.getWindow().getDecorView(), "holm");
        settle(() -> sheetNames().size() == 1);
        assertEquals("Cara Holm", sheetNames().get(0));
        // Search is sent upper-cased; the check icon then brings back the full first page.
        assertEquals("HOLM", server.last(9).getString("Search"));
        click(sheet.findViewById(R.id.img_icon_search_check));
        settle(() -> sheetNames().size() == 8);

        // a filter picked and cancelled is not applied with a later sort
        click(sheet.findViewById(R.id.rl_right_actions));
        click((View) find("Contacted").getParent());
        click(find("Cancel"));
        click(sheet.findViewById(R.id.rl_right_actions));
        click((View) find("Last name").getParent());
        // Counted before Apply, so the wait can see the new request even though the eight names
        // look unchanged.
        int requests = server.received.size();
        click(find("Apply"));
        settle(() -> server.received.size() > requests && !ShadowDialog.getLatestDialog().isShowing());
        // Contacted was cancelled, so the Last name sort goes out with an empty Filter.
        assertEquals("", server.last(9).getString("Filter"));
        assertEquals(8, sheetNames().size());

        click(sheet.findViewById(R.id.rl_right_actions));
        click((View) find("Contacted").getParent());
        click((View) find("Last name").getParent());
        click(find("Apply"));
        settle(() -> sheetNames().size() == 3);
        assertEquals(Arrays.asList("Anders Berg", "Jonas Grahn", "Karin Nord"), sheetNames());
        // With both picks applied together, Filter "2" and Sort 1 leave three rows in last-name
        // order.
        assertEquals("2", server.last(9).getString("Filter"));
        assertEquals(1, server.last(9).getInt("Sort"));

        click(sheet.findViewById(R.id.iv_close_bottom_sheet));
        settle(() -> !sheet.isShowing());
        // Closing the sheet without a pick hides the recipient line and shows the new-contact
        // fields.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_send_recipient).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_contact).getVisibility());
    }

    @Test
    public void closedWhileTheNextPageLoads() throws Exception {
        openSend();
        openSheet();
        int requests = server.received.size();
        // a drag at the end of the list asks for the next page; the sheet is closed before its reply
        long t = SystemClock.uptimeMillis();
        // The drag moves 200 pixels up within 60 ms at the end of the list, which is what asks for
        // the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        sheet.findViewById(R.id.iv_close_bottom_sheet).performClick();
        waitFor(() -> server.received.size() > requests);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        // StartIndex 1 shows the request was the next page; its reply, half a second later,
        // neither reopens the sheet nor hides the contact fields.
        assertEquals(1, server.last(9).getInt("StartIndex"));
        assertFalse(sheet.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_contact).getVisibility());
    }

    @Test
    public void emptySearchSendsNothing() {
        openSend();
        openSheet();
        List<String> before = sheetNames();
        int requests = server.received.size();
        search(sheet.getWindow().getDecorView(), "");
        // Idling for a full second lets any delayed search run; the request count and rows stay
        // unchanged, so an empty query sends nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(requests, server.received.size());
        assertEquals(before, sheetNames());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void shareModeSendsToThatProspect() throws Exception {
        openList();
        click(row("Cara Holm"));
        waitFor(() -> onTop(R.id.memberDetailHeaderShareB) != null);
        click(onTop(R.id.memberDetailHeaderShareB));
        shareInvitation();
        assertEquals("To: Cara Holm", ((TextView) activity.findViewById(R.id.tv_send_recipient)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_send_pick).getVisibility());
        send();
        assertEquals("Your invitation was sent to Cara Holm.", reply());
        assertEquals(201, server.last(5).getJSONArray("Recipients").getJSONObject(0).getInt("MemberId"));
        assertEquals("Shared Invitation", lastHistory(member(201)));
    }

    @Test
    public void refusedContactAndEventInvitees() throws Exception {
        openSend();
        // A last name alone is refused with a message, and no prospect is added: the member count
        // stays at twelve.
        type("Last name", "Sund");
        click(activity.findViewById(R.id.btn_send));
        settle(() -> find("The new contact needs a first name.") != null);
        assertEquals(12, annas("prospects", "Members").length());

        // nothing in the app opens an event's invitees yet: the sheet is opened as a caller would
        new CustomBottomSheetLazyLoadListView(activity, null, "Spring evening", Types.SendType.EVENT, "e1", true, true, true, -1, null).show();
        findSheet();
        // The event sheet loads four invitees, and the request read through server.last(33)
        // carries the event id "e1".
        settle(() -> sheetNames().size() == 4);
        assertEquals(Arrays.asList("Anders Berg", "Lena Dahl", "Mikkel Falk", "Cara Holm"), sheetNames());
        assertEquals("e1", server.last(33).getString("EventId"));
        // The second row's sub-label shows that invitee's answer.
        assertEquals("Not attending", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_selectable_sub_label)).getText().toString());
        // Mikkel has not answered: no sub-label for him, and Cara's stays on her row
        assertEquals(View.GONE, bound(list, 2).itemView.findViewById(R.id.tv_selectable_sub_label).getVisibility());
        assertEquals("Attending", ((TextView) bound(list, 3).itemView.findViewById(R.id.tv_selectable_sub_label)).getText().toString());
    }
}
