/*
 * JUnit base for Robolectric tests of the app. Before each test a StubServer starts and its URL is
 * saved under ServerUrl before Branding loads, so the app sends its requests there. start builds
 * StartupActivity through its lifecycle. The helpers then drive the UI: waitFor and settle pump
 * the main looper until a condition holds, and click steps past the click debounce. find, in and
 * collect look up visible TextViews by exact text, and bound and texts bind list rows through the
 * adapter. Subclasses call start, startForm or login first, because find and the other helpers
 * read the activity field that start sets.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.stub.StubServer;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: a stand-in server on a free port of 127.0.0.1, the API host setting
 * pointed at it, and the app started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A fresh server for each test; subclasses read its data and the last request of each type.
     */
    protected StubServer server;
    protected StartupActivity activity;
    /**
     * Set by start and null until then.
     */
    protected ActivityController<StartupActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the choice of port to the server, so url() is read only after start.
        server = new StubServer(0).start();
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so ServerUrl is stored before Branding.load runs on the
        // next line.
        context.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE).edit().putString("ServerUrl", server.url()).commit();
        Branding.load(context);
        // Android creates the manifest's providers at start (Picasso's keeps its context);
        // Robolectric creates them only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pridalor.nm.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected StartupActivity start() {
        // setup() drives create, start and resume and makes the window visible, as a real launch
        // does.
        controller = Robolectric.buildActivity(StartupActivity.class).setup();
        activity = controller.get();
        return(activity);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline ten seconds from now, checked before each pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs everything currently due on the main looper, so posted UI work is done
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives other threads time to post their results to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the loop early, and the test then fails as timed out.
                break;
            }
        }
        fail("timed out");
    }

    /** Like waitFor, and lets the main looper's clock run on 50 ms a step (for delayed posts). */
    protected void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Advancing the looper's clock 50 ms on each pass makes delayed posts come due, while
            // waitFor still bounds the real time spent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return(condition.getAsBoolean());
        });
    }

    /** Lets a debounced click through: the app ignores a second click within a second. */
    protected void click(View view) {
        // Two seconds rather than one, so the gap since the previous click is strictly past the
        // one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        // Runs what the click posted before returning, so callers can check its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and waits for the server's login form. */
    protected void startForm() {
        start();
        // Continue appears only once the server's form has been drawn.
        waitFor(() -> find("Continue") != null);
    }

    /** Starts the app and logs in with the login form; returns when the home is shown. */
    protected StartupActivity login(String loginId, String password) {
        startForm();
        type("User ID", loginId);
        type("Password", password);
        click(find("Continue"));
        // tv_home_user exists only once the home screen has been inflated.
        waitFor(() -> activity.findViewById(R.id.tv_home_user) != null);
        return(activity);
    }

    /** Types into the edit field that follows the label with this text. */
    protected void type(String label, String text) {
        // The label and its field must share a parent. The first EditText in that row is used,
        // which need not be the one right after the label.
        ViewGroup row = (ViewGroup) find(label).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof EditText) {
                ((EditText) row.getChildAt(i)).setText(text);
                return;
            }
        }
        fail("no field for " + label);
    }

    /** The shown view whose text is this: in the front dialog, else the topmost in the activity. */
    protected TextView find(String text) {
        List<TextView> found = new ArrayList<>();
        // A dialog that is still showing takes precedence, and its first match is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text, found);
            if (!found.isEmpty()) {
                return(found.get(0));
            }
        }
        collect(activity.getWindow().getDecorView(), text, found);
        // Depth-first order puts views added later at the end, so the last match is the one drawn
        // on top, for example a fragment over the home.
        return(found.isEmpty() ? null : found.get(found.size() - 1));
    }

    /** Opens the search bar under root, types the text and presses the keyboard's search. */
    protected EditText search(View root, String text) {
        // Root must hold both the search icon and the field; a null from findViewById fails here.
        click(root.findViewById(R.id.img_icon_search));
        EditText search = root.findViewById(R.id.et_search_list);
        search.setText(text);
        // Calls onEditorAction directly, the same path the keyboard's search key takes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return(search);
    }

    /** The first shown view under root whose text is this, or null. */
    protected static TextView in(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return(found.isEmpty() ? null : found.get(0));
    }

    /** The row of a list that holds this view. */
    protected static View item(View view) {
        // Climbs parent by parent until the next parent is a RecyclerView, so a view outside any
        // list fails once the climb passes the root.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return(view);
    }

    /** The row of this position as the list's adapter binds it, shown or not. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        // Builds a fresh holder of view type 0 that is detached from the list. Rows off screen can
        // be read this way, but an adapter with several view types still gets type 0.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return(holder);
    }

    /** The text of the view with this id in each row of the list, as its adapter binds them. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Counts from the adapter, so every item is read, not only the rows laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The cast fails if the id is not a TextView in the row layout.
            texts.add(((TextView) bound(list, i).itemView.findViewById(id)).getText().toString());
        }
        return(texts);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // A hidden parent hides its whole subtree, so nothing below an INVISIBLE or GONE view
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Matches exact text only: Sunset does not match A sunset.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** anna's list in an area of the server's data. */
    protected JSONArray annas(String area, String key) {
        // The key must exist in the area's data, since the object it returns is used without a
        // check.
        return(server.data(area).optJSONObject(key).optJSONArray("anna"));
    }

    protected Fragment top() {
        return(FragmentUtil.getTop(activity));
    }

    /** A view of the screen on top, not of the home beneath it. */
    protected <T extends View> T onTop(int id) {
        // requireView throws if the top fragment has no view yet.
        return(top().requireView().findViewById(id));
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return(dialog);
    }
}
