/*
 * Checks rules of the prospect screens against the StubServer. Picking the state a member already
 * has sends nothing, and the congratulation screen appears for the first change but not a later
 * one. Call, text and email start no activity when the member lacks the needed contact data.
 * Deleting from the edit screen returns to the list with no error dialog left showing.
 */
package com.pridalor.nm.view.prospects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pridalor.nm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProspectRulesTest extends ProspectsTestBase {

    @Test
    public void theSameStateSendsNothingAndTheCongratulationsShowOnce() {
        openList();
        changeState("Cara Holm", "New");
        // Picking the state already shown sends nothing, so server.last(42) is still null.
        assertNull(server.last(42));

        changeState("Cara Holm", "Contacted");
        waitFor(() -> top() instanceof CongratulationProspectFragment);
        click(onTop(R.id.btn_congratulation_ok));
        waitFor(() -> top() instanceof MemberListFragment);
        // A second change stores state 3, but the list stays on top with no congratulation screen.
        changeState("Cara Holm", "Interested");
        waitFor(() -> member(201).optInt("ProspectState") == 3);
        assertTrue(top() instanceof MemberListFragment);
    }

    @Test
    public void withoutTelephoneOrEmailTheirActionsDoNothing() {
        openList();
        more("Sara Ek", R.id.memberListMoreCallB);
        // The row menu is still open after Call on a member without a telephone, so Text is tapped
        // in that same dialog.
        click(dialog().findViewById(R.id.memberListMoreTextB));
        more("Mikkel Falk", R.id.memberListMoreEmailB);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletingFromTheEditScreenReturnsToTheListWithoutAnError() throws Exception {
        openList();
        click(row("Cara Holm"));
        waitFor(() -> top() instanceof MemberDetailsFragment);
        click(onTop(R.id.view_action));
        waitFor(() -> top() instanceof MemberEditFragment);
        click(onTop(R.id.btn_member_edit_delete));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> top() instanceof MemberListFragment && !names().contains("Cara Holm"));
        assertNull(member(201));
        waitFor(() -> server.last(42) != null);
        // The sleep and the idle of the main looper give any late reply after the delete time to
        // run before checking that no dialog is left showing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
