/*
 * Exercises the prospect list against the StubServer. It covers paging, pull to refresh, search,
 * filter and sort through the right menu, state changes, reminders, delete, the call, text and
 * email intents, sharing, and opening straight onto one member. Most tests start from openList,
 * which logs in and waits for the first eight rows. They then compare the bound row names with the
 * fields of the latest list request read through server.last(9). Robolectric's activity shadow
 * records the started intents, so no other app is launched.
 */
package com.pridalor.nm.view.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.R;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class MemberListFragmentTest extends ProspectsTestBase {

    @Test
    public void listPagesRefreshesSearchesFiltersAndSorts() throws Exception {
        openList();
        // The first page holds eight rows, ordered by last name before any sort is picked.
        assertEquals(Arrays.asList("Anders Berg", "Lena Dahl", "Sara Ek", "Mikkel Falk", "Jonas Grahn", "Cara Holm", "Ida Lind", "Ole Moe"), names());
        assertEquals("Contacted", rowText("Anders Berg", R.id.tv_member_state));

        // a next page that fails is asked again at the next scroll
        server.data("prospects").remove("PageSize");
        rows().smoothScrollToPosition(7);
        waitFor(() -> find(activity.getString(R.string.GENERIC_ERROR_LBL_TAG)) != null);
        click(find(activity.getString(R.string.OK_LBL_TAG)));
        server.data("prospects").put("PageSize", 8);
        // Scrolling back and waiting until position 7 is unbound lets the next
        // smoothScrollToPosition reach the end again and ask for the page a second time.
        rows().scrollToPosition(0);
        waitFor(() -> rows().findViewHolderForAdapterPosition(7) == null);
        rows().smoothScrollToPosition(7);
        // Twelve rows means the retried page appended four; its request carries StartIndex 1.
        waitFor(() -> names().size() == 12);
        assertEquals("Tove Wall", names().get(11));
        assertEquals(1, server.last(9).getInt("StartIndex"));

        // SwipeRefreshLayout keeps its listener in the private mListener field, so calling
        // onRefresh through reflection triggers a refresh without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(onTop(R.id.swipe_refresh))).onRefresh();
        // The refresh goes back to the first page: eight rows and StartIndex 0.
        waitFor(() -> names().size() == 8);
        assertEquals(0, server.last(9).getInt("StartIndex"));

        // The typed "vik " is sent trimmed and upper-cased as "VIK" and leaves a single match.
        search(top().requireView(), "vik ");
        waitFor(() -> names().equals(Arrays.asList("Emma Vik")));
        assertEquals("VIK", server.last(9).getString("Search"));
        // The check icon brings back the eight-row first page.
        click(onTop(R.id.img_icon_search_check));
        waitFor(() -> names().size() == 8);

        View menu = activity.findViewById(R.id.right_menu);
        click(onTop(R.id.ll_filter));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // "Interested" goes out as Filter "3" and leaves two prospects; the right menu hides after
        // Apply.
        pick(menu, "Interested");
        click(activity.findViewById(R.id.btn_right_menu_submit));
        waitFor(() -> names().equals(Arrays.asList("Lena Dahl", "Ole Moe")));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("3", server.last(9).getString("Filter"));

        click(onTop(R.id.ll_filter));
        // NO FILTER sends an empty Filter, while the Activity sort goes out as Sort 2 and puts
        // Sara Ek first.
        pick(menu, "NO FILTER");
        pick(menu, "Activity");
        click(activity.findViewById(R.id.btn_right_menu_submit));
        waitFor(() -> names().size() == 8 && names().get(0).equals("Sara Ek"));
        assertEquals(Arrays.asList("Sara Ek", "Anders Berg", "Cara Holm", "Lena Dahl"), names().subList(0, 4));
        JSONObject last = server.last(9);
        assertEquals(2, last.getInt("Sort"));
        assertEquals("", last.getString("Filter"));

        // picks closed with Cancel do not count at the next Apply
        click(onTop(R.id.ll_filter));
        pick(menu, "Interested");
        pick(menu, "Last name");
        click(activity.findViewById(R.id.btn_right_menu_clear));
        // Counted before reopening the menu, so the wait below can tell a new list request went
        // out even though the eight names look the same.
        int sent = server.received.size();
        click(onTop(R.id.ll_filter));
        click(activity.findViewById(R.id.btn_right_menu_submit));
        waitFor(() -> server.received.size() > sent && names().size() == 8);
        // Sort is still 2 and Filter still empty, so the Interested and Last name picks made
        // before the clear button were dropped.
        assertEquals(2, server.last(9).getInt("Sort"));
        assertEquals("", server.last(9).getString("Filter"));
        assertEquals("Sara Ek", names().get(0));

        // Back from the list returns to the home fragment.
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainViewFragment);
    }

    @Test
    public void stateChangesFromTheListAndTheDetails() throws Exception {
        openList();
        // Moving to Customer shows the congratulation screen and stores ProspectState 4, while the
        // row behind it already shows the new state.
        changeState("Cara Holm", "Customer");
        waitFor(() -> top() instanceof CongratulationProspectFragment);
        waitFor(() -> member(201).optInt("ProspectState") == 4);
        assertEquals("Customer", rowText("Cara Holm", R.id.tv_member_state));
        click(onTop(R.id.btn_congratulation_ok));
        waitFor(() -> top() instanceof MemberListFragment);

        click(row("Cara Holm"));
        waitFor(() -> top() instanceof MemberDetailsFragment);
        // State can also be changed from the details screen: the pick stores ProspectState 2 and
        // rebinds the list row, while details stays on top.
        click(onTop(R.id.parent_prospect_state));
        pick(dialog().getWindow().getDecorView(), "Contacted");
        waitFor(() -> member(201).optInt("ProspectState") == 2);
        waitFor(() -> "Contacted".equals(rowText("Cara Holm", R.id.tv_member_state)));
        assertTrue(top() instanceof MemberDetailsFragment);
    }

    @Test
    public void reminderIsSavedAndShownAndAPastTimeIsRefused() throws Exception {
        openList();
        click(row("Ida Lind").findViewById(R.id.iv_member_reminder));
        // Months are zero-based as in Calendar, so month 2 appears as 03 in the row text checked
        // below.
        pickDateTime(2027, 2, 20, 10, 30);
        waitFor(() -> member(207).has("ReminderScheduleDateTime"));
        // The expected value is the picked local time formatted in UTC, so the server holds UTC
        // while the row shows local time in a 12-hour format.
        Calendar expected = Calendar.getInstance();
        expected.set(2027, 2, 20, 10, 30, 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(expected.getTime()), member(207).getString("ReminderScheduleDateTime"));
        waitFor(() -> rowText("Ida Lind", R.id.tv_member_reminder).equals("03/20/2027 10:30 AM"));

        int sent = server.received.size();
        click(row("Ole Moe").findViewById(R.id.iv_member_reminder));
        Calendar now = Calendar.getInstance();
        // Midnight of the current day has already passed when the test runs, so the app refuses it
        // with a message, sends no request and stores no reminder.
        pickDateTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0);
        assertNotNull(find("Please pick a time in the future."));
        assertEquals(sent, server.received.size());
        assertFalse(member(208).has("ReminderScheduleDateTime"));
    }

    /**
     * Fills the date picker and confirms it, then fills the time picker it opens; the second
     * dialog() call depends on the time picker being the newest dialog.
     */
    private void pickDateTime(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(year, month, day);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(hour, minute);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void deleteAsksFirstAndNoKeepsTheProspect() throws Exception {
        openList();
        more("Ida Lind", R.id.memberListMoreDeleteRL);
        assertNotNull(find("Do you want to delete Ida Lind?"));
        // The negative button keeps the prospect: server.last(63) stays null and the row remains.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(server.last(63));
        assertTrue(names().contains("Ida Lind"));

        more("Ida Lind", R.id.memberListMoreDeleteRL);
        // Confirming removes the row, leaving seven, and member 207 is gone from the server data.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !names().contains("Ida Lind"));
        assertEquals(7, names().size());
        assertNull(member(207));
    }

    @Test
    public void callTextAndEmailOpenTheirApps() {
        openList();
        more("Cara Holm", R.id.memberListMoreCallB);
        // Call opens the dialer with ACTION_DIAL and a tel: URI of the member's telephone; text
        // uses smsto: and email uses ACTION_SENDTO with mailto:.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+46701230001", call.getDataString());

        more("Cara Holm", R.id.memberListMoreTextB);
        assertEquals("smsto:+46701230001", shadowOf(activity).getNextStartedActivity().getDataString());

        more("Cara Holm", R.id.memberListMoreEmailB);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:cara.holm@example.com", email.getDataString());
    }

    @Test
    public void shareOpensTheMediaLibraryAndTheListRefreshesAfter() throws Exception {
        openList();
        more("Lena Dahl", R.id.memberListMoreShareRL);
        waitFor(() -> top() instanceof MediaGridFragment);
        Bundle args = top().getArguments();
        // The media grid gets a Boolean true argument and the MemberItem of member 203; both are
        // matched by value, so their key names are not checked.
        assertTrue(args.keySet().stream().anyMatch(k -> Boolean.TRUE.equals(args.get(k))));
        assertTrue(args.keySet().stream().anyMatch(k -> args.get(k) instanceof MemberItem && ((MemberItem) args.get(k)).getMemberId() == 203));

        // Changing the server copy before closing shows that the list reloads on return: the new
        // name appears and the count stays at eight.
        member(203).put("FirstName", "Lena Maria");
        click(onTop(R.id.btn_media_grid_close));
        waitFor(() -> names().contains("Lena Maria Dahl"));
        assertEquals(8, names().size());
    }

    @Test
    public void openingOnAMemberIdOpensItsDetailsOnce() throws Exception {
        login("anna", "secret1");
        // newInstance(211) makes the list open member 211's details by itself, and the list
        // request sends 211 as Search.
        FragmentUtil.add(activity, MemberListFragment.newInstance(211), true);
        waitFor(() -> top() instanceof MemberDetailsFragment);
        assertEquals("Emma Vik", ((TextView) onTop(R.id.memberDetailHeaderNameTV)).getText().toString());
        assertEquals(211, server.last(9).getInt("Search"));
        assertEquals(8, names().size());

        // After going back, paging up to twelve rows leaves the list on top, so the details are
        // not opened a second time.
        click(onTop(R.id.view_back));
        waitFor(() -> top() instanceof MemberListFragment);
        rows().smoothScrollToPosition(7);
        waitFor(() -> names().size() == 12);
        assertTrue(top() instanceof MemberListFragment);
    }
}
