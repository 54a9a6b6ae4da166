package com.pridalor.nm.view.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w400dp-h2400dp")
public class ShareTest extends AppTest {

    private Dialog sheet;
    private RecyclerView list;

    private void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return(condition.getAsBoolean());
        });
    }

    /** Logs in as anna and taps the share button of the library's "Invitation" (template 7). */
    private void openSend() {
        login("anna", "secret1");
        click(activity.findViewById(R.id.btn_home_media));
        settle(() -> find("Invitation") != null);
        View cell = find("Invitation");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        click(cell.findViewById(R.id.rl_share));
        settle(() -> activity.findViewById(R.id.btn_send) != null);
    }

    private void openSheet() {
        click(activity.findViewById(R.id.btn_send_pick));
        // the latest dialog is the progress of the first page; the sheet is under it
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.list_view) != null) {
                sheet = dialog;
            }
        }
        list = sheet.findViewById(R.id.list_view);
        settle(() -> names().size() == 8);
    }

    /** The sheet's rows, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_selectable_label)).getText().toString());
        }
        return(names);
    }

    private void send() {
        click(activity.findViewById(R.id.btn_send));
        settle(() -> ((TextView) activity.findViewById(R.id.tv_send_reply)).length() > 0);
    }

    private JSONObject prospect(String first, String last) {
        JSONArray members = server.data("prospects").optJSONObject("Members").optJSONArray("anna");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (m.optString("FirstName").equals(first) && m.optString("LastName").equals(last)) {
                return(m);
            }
        }
        return(null);
    }

    private static String lastHistory(JSONObject member) {
        JSONArray history = member.optJSONArray("History");
        return(history.optJSONObject(history.length() - 1).optString("Text"));
    }

    private String reply() {
        return(((TextView) activity.findViewById(R.id.tv_send_reply)).getText().toString());
    }

    @Test
    public void shareWithPickedProspect() throws Exception {
        openSend();
        openSheet();
        list.findViewHolderForAdapterPosition(names().indexOf("Lena Dahl")).itemView.performClick();
        settle(() -> !sheet.isShowing());
        assertEquals("To: Lena Dahl", ((TextView) activity.findViewById(R.id.tv_send_recipient)).getText().toString());
        send();
        assertEquals("Your invitation was sent to Lena Dahl.", reply());
        JSONObject invite = server.last(5);
        assertEquals(203, invite.getJSONArray("Recipients").getJSONObject(0).getInt("MemberId"));
        assertEquals("7", invite.getString("TemplateId"));
        assertEquals("Shared Invitation", lastHistory(prospect("Lena", "Dahl")));
        JSONArray invites = server.data("share").getJSONArray("Invites");
        assertEquals(203, invites.getJSONObject(invites.length() - 1).getInt("MemberId"));
    }

    @Test
    public void shareWithNewContact() throws Exception {
        openSend();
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
        settle(() -> names().size() == 12);
        assertEquals(1, server.last(9).getInt("StartIndex"));
        assertEquals("Tove Wall", names().get(11));

        click(sheet.findViewById(R.id.img_icon_search));
        EditText search = sheet.findViewById(R.id.et_search_list);
        search.setText("holm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> names().size() == 1);
        assertEquals("Cara Holm", names().get(0));
        assertEquals("HOLM", server.last(9).getString("Search"));
        click(sheet.findViewById(R.id.img_icon_search_check));
        settle(() -> names().size() == 8);

        click(sheet.findViewById(R.id.rl_right_actions));
        click((View) find("Contacted").getParent());
        click((View) find("Last name").getParent());
        click(find("Apply"));
        settle(() -> names().size() == 3);
        assertEquals(Arrays.asList("Anders Berg", "Jonas Grahn", "Karin Nord"), names());
        assertEquals("2", server.last(9).getString("Filter"));
        assertEquals(1, server.last(9).getInt("Sort"));

        click(sheet.findViewById(R.id.iv_close_bottom_sheet));
        settle(() -> !sheet.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_send_recipient).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_contact).getVisibility());
    }

    @Test
    public void emptySearchSendsNothing() {
        openSend();
        openSheet();
        List<String> before = names();
        int requests = server.received.size();
        click(sheet.findViewById(R.id.img_icon_search));
        EditText search = sheet.findViewById(R.id.et_search_list);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(requests, server.received.size());
        assertEquals(before, names());
        assertTrue(sheet.isShowing());
    }
}
