/*
 * Tests the profile screen: its header and data rows, the GDPR links, and changing the profile
 * picture through the system content picker. pick registers a readable content URI with
 * Robolectric's content resolver, taps the photo, checks that a GET_CONTENT request was started
 * and answers it with the given result and that URI. On an OK result the app reads PICTURE's bytes
 * from the URI and uploads them. texts collects the labels of a container's children in on-screen
 * order.
 */
package com.pridalor.nm.view.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ProfileFragmentTest extends AppTest {

    /** A 1x1 PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private void openProfile() {
        click(activity.findViewById(R.id.btn_home_profile));
        waitFor(() -> find("Send me my data") != null);
    }

    private List<String> texts(int id) {
        ViewGroup group = activity.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            // A child is either a TextView itself or a row layout whose label is its
            // tv_profile_data_name view.
            texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_profile_data_name))).getText().toString());
        }
        return(texts);
    }

    /** Taps the picture and answers the system picker with a small picture, or cancels it. */
    private void pick(int result) {
        Uri uri = Uri.parse("content://media/picked/1");
        // Registered before the click so the URI can be read as soon as the result arrives.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(PICTURE));
        click(activity.findViewById(R.id.parent_photo));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The same URI is returned even with RESULT_CANCELED, so the cancel test checks that the
        // app ignores the data on a cancelled result.
        shadowOf(activity).receiveResult(pick.intent, result, new Intent().setData(uri));
    }

    @Test
    public void showsTheNameTheRowsInSequenceAndTheGdprLinks() {
        login("anna", "secret1");
        openProfile();
        assertEquals("Anna Berg", ((TextView) activity.findViewById(R.id.tv_name_profile)).getText().toString());
        assertEquals(List.of("Name", "Email", "Phone", "Member since"), texts(R.id.rv_data_profile));
        assertTrue(find("anna.berg@example.com") != null);
        assertEquals(List.of("Send me my data", "Delete my data"), texts(R.id.ll_gdpr));
    }

    @Test
    public void aPickedPhotoIsUploadedSavedShownAndKeptForTheNextStart() throws Exception {
        login("anna", "secret1");
        openProfile();
        ImageView picture = activity.findViewById(R.id.iv_member_profile);
        assertNull(picture.getDrawable());
        pick(Activity.RESULT_OK);

        waitFor(() -> server.last(120) != null);
        // The save request carries the new picture URL; its last path segment is the key the
        // uploaded bytes are stored under, and they must equal PICTURE exactly.
        String url = server.last(120).getString("ProfilePicture");
        assertTrue(url.startsWith(server.url() + "files/"));
        assertArrayEquals(PICTURE, server.uploads.get(url.substring(url.lastIndexOf('/') + 1)));
        assertEquals(url, server.data("profile").getJSONObject("anna").getString("ProfilePicture"));
        waitFor(() -> picture.getDrawable() != null);

        // Finishing, clearing the in-memory picture and calling Globals.load before start mimics a
        // restart, so the picture shown afterwards must come from the saved preference.
        activity.finish();
        Globals.userProfilePicture = null;
        Globals.load(activity);
        start();
        waitFor(() -> activity.findViewById(R.id.tv_home_user) != null);
        openProfile();
        assertEquals(url, activity.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE).getString("UserProfilePicture", null));
        ImageView kept = activity.findViewById(R.id.iv_member_profile);
        waitFor(() -> kept.getDrawable() != null);
    }

    @Test
    public void aGdprLinkAlertsThatAnAnswerFollowsAndTheServerRecordsItsAction() throws Exception {
        login("anna", "secret1");
        openProfile();
        click(find("Delete my data"));
        String notice = activity.getString(R.string.YOU_WILL_RECEIVE_ALERT_TAG);
        boolean shown = false;
        // The notice is matched against the standard message view of every shown dialog; dialogs
        // without one are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown |= dialog.isShowing() && message != null && notice.equals(message.getText().toString());
        }
        assertTrue(shown);
        JSONArray requests = server.data("profile").getJSONObject("anna").getJSONArray("Requests");
        // The server records the request under this user with Action 2, the value sent for the
        // delete link.
        waitFor(() -> requests.length() == 1);
        assertEquals(2, requests.getJSONObject(0).getInt("Action"));
        // Exactly one dialog must remain showing, and nothing may be logged as an error under the
        // Api tag while the request runs.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1);
        assertTrue(ShadowLog.getLogsForTag("Api").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void aCancelledPickSendsNothingAndARefusedPictureIsNotKept() throws Exception {
        login("anna", "secret1");
        openProfile();
        pick(Activity.RESULT_CANCELED);
        assertTrue(server.uploads.isEmpty());

        // Removing the user's profile data makes the save fail after the upload, so one file is
        // stored but the generic error shows and no picture is kept in Globals.
        server.data("profile").remove("anna");
        pick(Activity.RESULT_OK);
        waitFor(() -> find(activity.getString(R.string.GENERIC_ERROR_LBL_TAG)) != null);
        assertEquals(1, server.uploads.size());
        assertNull(Globals.userProfilePicture);
    }
}
