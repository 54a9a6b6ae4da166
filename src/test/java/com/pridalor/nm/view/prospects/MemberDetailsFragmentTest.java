/*
 * Drives the member details screen through the shared prospect helpers. The tests open a row from
 * the list, then check the history text, adding and deleting history entries, the ask-for-info
 * dialog, notes saved on leaving, and edits of name, email and telephone. Each test reads both the
 * views on top and member 201 in the StubServer data, so a passing check means the UI action
 * reached the server.
 */
package com.pridalor.nm.view.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pridalor.nm.R;

import org.junit.Test;

public class MemberDetailsFragmentTest extends ProspectsTestBase {

    /**
     * Looked up through onTop on every call, so it reads the history view of whichever details
     * fragment is on top now, not one from before a reload.
     */
    private TextView history() {
        return((TextView) onTop(R.id.memberDetailHistoryTV));
    }

    private void openDetails(String name) {
        openList();
        click(row(name));
        // Waits for non-empty history as well as the fragment type, because the history fills in
        // after the screen shows; asserting earlier would read an empty text.
        waitFor(() -> top() instanceof MemberDetailsFragment && history().getText().length() > 0);
    }

    @Test
    public void historyAddDeleteAskForInfoAndNotes() throws Exception {
        openDetails("Cara Holm");
        // Entries are newest first and separated by a blank line; the trailing " Delete" is the
        // clickable span's text, which the test later uses to find the entry to remove.
        assertEquals("2026-11-02 09:30 Phone call Delete\n\n2026-10-20 12:00 Added from the spring fair", history().getText().toString());
        assertEquals("Cara Holm", ((TextView) onTop(R.id.memberDetailHeaderNameTV)).getText().toString());
        assertEquals("Sweden", ((TextView) onTop(R.id.sp_country)).getText().toString());

        // notes typed before the history reloads are kept and saved on leaving
        ((EditText) onTop(R.id.memberDetailNotesTV)).setText("Call after lunch");
        click(onTop(R.id.memberDetailAddHistoryButton));
        pick(dialog().getWindow().getDecorView(), "Sent a sample");
        waitFor(() -> top() instanceof CongratulationsAddHistoryFragment);
        // The request for the pick carries AddHistoryId 3, and member 201's history grows from two
        // entries to three.
        assertEquals(3, server.last(87).getInt("AddHistoryId"));
        assertEquals(3, member(201).getJSONArray("History").length());
        click(onTop(R.id.btn_congratulation_ok));
        waitFor(() -> top() instanceof MemberDetailsFragment && history().getText().toString().contains("Sent a sample"));

        Spanned text = (Spanned) history().getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The text just before a span's start tells which entry its Delete belongs to, so only
            // the span right after "Phone call " is clicked.
            if (text.subSequence(0, text.getSpanStart(span)).toString().endsWith("Phone call ")) {
                span.onClick(history());
            }
        }
        // Confirming the delete dialog drops the history from three entries back to two.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !history().getText().toString().contains("Phone call"));
        assertEquals(2, member(201).getJSONArray("History").length());

        click(onTop(R.id.btn_view_details));
        waitFor(() -> find("We asked Cara Holm to share their details with you.") != null);
        dialog().dismiss();

        // The field still holds the text typed before the history reloaded twice, so those reloads
        // did not overwrite the notes.
        assertEquals("Call after lunch", ((EditText) onTop(R.id.memberDetailNotesTV)).getText().toString());
        click(onTop(R.id.view_back));
        // The server only gets the notes once the screen is left, so the wait covers the save made
        // on back navigation.
        waitFor(() -> "Call after lunch".equals(member(201).optString("Notes")));
        assertTrue(top() instanceof MemberListFragment);
    }

    @Test
    public void editSavesNameEmailAndTelephone() throws Exception {
        openDetails("Cara Holm");
        click(onTop(R.id.view_action));
        waitFor(() -> top() instanceof MemberEditFragment);
        ((EditText) onTop(R.id.et_member_first_name)).setText("Carina");
        ((EditText) onTop(R.id.et_member_email)).setText("carina@example.com");
        ((EditText) onTop(R.id.et_member_telephone)).setText("+46709999999");
        click(onTop(R.id.btn_member_edit_save));
        waitFor(() -> top() instanceof MemberDetailsFragment);
        waitFor(() -> "Carina Holm".equals(((TextView) onTop(R.id.memberDetailHeaderNameTV)).getText().toString()));
        assertEquals("Carina", member(201).getString("FirstName"));
        assertEquals("carina@example.com", member(201).getString("Email"));
        assertEquals("+46709999999", member(201).getString("Telephone"));
        // The screen shows "Sweden", yet the server still holds the code "SE" after the save.
        assertEquals("SE", member(201).getString("Country"));

        click(onTop(R.id.view_back));
        waitFor(() -> top() instanceof MemberListFragment);
        // On return the list row shows the new name and the old name is gone, so the row was
        // replaced rather than added.
        assertTrue(names().contains("Carina Holm"));
        assertFalse(names().contains("Cara Holm"));
    }
}
