package com.pridalor.nm.view.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class ActivationFragmentTest extends AppTest {

    @Test
    public void startShowsTheLoginFormThatTheServerDescribes() {
        // The stub answers an activation that has no user with the Views of the configured Form,
        // and these are three of its texts.
        startForm();
        assertNotNull(find("Welcome! Please log in."));
        assertNotNull(find("User ID"));
        assertNotNull(find("Password"));
    }

    @Test
    public void loginOpensTheHomeAndTheNextStartGoesStraightHome() throws Exception {
        login("anna", "secret1");
        assertNotNull(find("Anna Berg"));
        // Login.activate reads LoginId and Password from the Values object, so both must arrive
        // under it exactly as typed.
        JSONObject values = server.last(1).getJSONObject("Values");
        assertEquals("anna", values.getString("LoginId"));
        assertEquals("secret1", values.getString("Password"));

        // Destroying the activity and clearing the in-memory session id before Globals.load leaves
        // the next start only what was saved to preferences. The stub then answers with
        // request.user, the session's user, instead of a form.
        controller.pause().stop().destroy();
        Globals.sessionId = null;
        Globals.load(activity);
        start();
        waitFor(() -> activity.findViewById(R.id.tv_home_user) != null);
        assertNotNull(find("Anna Berg"));
    }

    @Test
    public void wrongPasswordShowsTheServersTextAndRedrawsTheForm() {
        startForm();
        type("User ID", "anna");
        type("Password", "wrong");
        click(find("Continue"));
        // Login.activate throws Failure with this text when the password does not match, and the
        // app must show it as received.
        waitFor(() -> find("The user ID or password is not correct.") != null);
        dialog().dismiss();
        // Once the dialog is gone the form must come back, while no home view exists.
        waitFor(() -> find("Continue") != null);
        assertNull(activity.findViewById(R.id.tv_home_user));
    }

    @Test
    public void anEmptyRequiredFieldAlertsAndSendsNothing() {
        startForm();
        // The request count is taken before the click, so an unchanged count proves the missing
        // Password was caught without asking the server.
        int sent = server.received.size();
        type("User ID", "anna");
        click(find("Continue"));
        assertNotNull(find("Password is required."));
        assertEquals(sent, server.received.size());
    }

    @Test
    public void registrationStepsSendTheirValues() throws Exception {
        // Selects the registration form, whose first step offers account types, of which Customer
        // is tapped.
        server.data("login").put("Form", "registration");
        start();
        waitFor(() -> find("Customer") != null);
        click(find("Customer"));
        waitFor(() -> find("Choose a plan") != null);
        // Going Back and choosing again checks that a step can be reached a second time.
        click(find("Back"));
        waitFor(() -> find("Customer") != null);
        click(find("Customer"));
        waitFor(() -> find("Choose a plan") != null);
        click(find("Plus"));
        waitFor(() -> find("Your details") != null);
        // The spinner is reached through the view that shows its selected text; a view outside a
        // Spinner gives null and fails the next assertion.
        Spinner country = find("Sweden").getParent() instanceof Spinner ? (Spinner) find("Sweden").getParent() : null;
        assertNotNull(country);
        country.setSelection(2);
        type("Email", "carl");
        type("Password", "pw3");
        click(find("Continue"));
        // The alerts come one at a time, the missing Name before the bad email format, and each is
        // dismissed with OK before the next try.
        assertNotNull(find("Name is required."));
        click(find("OK"));
        type("Name", "Carl Holm");
        click(find("Continue"));
        assertNotNull(find("Email is not a valid email address."));
        click(find("OK"));
        type("Email", "carl@example.com");
        click(find("Continue"));
        // The LoginId is unknown to the stub and Values carries AccountType, so activate registers
        // a new user named from Name and opens its session at once.
        waitFor(() -> activity.findViewById(R.id.tv_home_user) != null);
        assertNotNull(find("Carl Holm"));
        JSONObject values = server.last(1).getJSONObject("Values");
        assertEquals("Customer", values.getString("AccountType"));
        assertEquals("Plus", values.getString("Plan"));
        // Choosing spinner position 2 must arrive as the string "2", not as a country name.
        assertEquals("2", values.getString("Country"));
        assertEquals("Carl Holm", values.getString("Name"));
        assertEquals("carl@example.com", values.getString("LoginId"));
    }

    @Test
    public void anExternalLoginUrlSendsItsTokenInsteadOfThePassword() throws Exception {
        // With the sso form the request must carry a Token, which the stub's /sso page hands out
        // for a correct user and password and which activate trades once for its user. The
        // password must not travel in Values.
        server.data("login").put("Form", "sso");
        startForm();
        type("User ID", "anna");
        type("Password", "secret1");
        click(find("Continue"));
        waitFor(() -> activity.findViewById(R.id.tv_home_user) != null);
        JSONObject values = server.last(1).getJSONObject("Values");
        assertTrue(values.has("Token"));
        assertTrue(!values.has("Password"));
    }

    @Test
    public void holdingTheVersionBarSwitchesTheServer() {
        startForm();
        // The user ID is typed first because the stub lists versions (147) and resolves their Url
        // (116) by the LoginId in the request.
        type("User ID", "anna");
        long now = SystemClock.uptimeMillis();
        // Only a press is sent, never a release, and advancing the main looper four seconds lets
        // the hold on the version bar take effect.
        activity.findViewById(R.id.rl_version).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView versions = ((AlertDialog) dialog()).getListView();
        // Three versions are listed, and the one at index 1 is picked.
        assertEquals(3, versions.getAdapter().getCount());
        assertEquals("5.3-beta", versions.getAdapter().getItem(1));
        versions.performItemClick(null, 1, 1);
        TextView selected = activity.findViewById(R.id.txtVersionSelected);
        waitFor(() -> "5.3-beta".equals(selected.getText().toString()));
        assertEquals("5.3-beta", server.last(116).optString("Label"));
        // The stub's Url for the chosen label must be applied to Branding and also stored in
        // preferences under ServerApiHostRelease116.
        assertEquals(server.url() + "beta/", Branding.apiHostRelease);
        assertEquals(server.url() + "beta/", activity.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE).getString("ServerApiHostRelease116", null));
    }

    @Test
    public void webLoginSendsTheTokenOfItsSuccessRedirect() throws Exception {
        server.data("login").put("Form", "web");
        start();
        WebView web = activity.findViewById(R.id.webView);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(server.url() + "weblogin", shadowOf(web).getLastLoadedUrl());

        // The shadowed WebView only records what it loads, so the test posts the login form
        // itself. The stub answers with a redirect page to LoginUrlRedirectSuccess, which carries
        // a new token.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "weblogin").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("user=anna&pass=secret1".getBytes(StandardCharsets.UTF_8));
        String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The target sits between "url=" and the closing quote and bracket: from url=X"> this
        // takes X.
        String redirect = page.substring(page.indexOf("url=") + 4, page.indexOf("\">"));
        // The WebViewClient must claim the success URL by returning true and use it to log in.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        waitFor(() -> activity.findViewById(R.id.tv_home_user) != null);
        // The token is the redirect's last path segment and must reach the activation as
        // WebUrlToken, which the stub accepts only once.
        assertEquals(redirect.substring(redirect.lastIndexOf('/') + 1), server.last(1).getString("WebUrlToken"));
    }
}
