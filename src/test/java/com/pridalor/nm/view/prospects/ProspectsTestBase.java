/*
 * Shared helpers for the prospect and share tests, built on AppTest's login, click, waitFor,
 * dialog, texts and bound. Row lookups always go through the MemberListFragment found by tag, so
 * they work while the list or a screen above it is on top. member() reads the prospects straight
 * from the StubServer data.
 */
package com.pridalor.nm.view.prospects;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.stub.StubServer;

import java.util.List;

import org.json.JSONObject;

/**
 * Opens the prospect list from the home as anna, and reads its rows and the server's prospects.
 */
public abstract class ProspectsTestBase extends AppTest {

    protected void openList() {
        login("anna", "secret1");
        click(activity.findViewById(R.id.btn_home_prospects));
        // Eight rows is the first page, so waiting for it makes sure the list has loaded before
        // any helper reads rows.
        waitFor(() -> names().size() == 8);
    }

    protected RecyclerView rows() {
        // Found by fragment tag rather than as the top fragment, so rows stay reachable while
        // details or a dialog sit above the list.
        return(activity.getSupportFragmentManager().findFragmentByTag("MemberListFragment").getView().findViewById(R.id.rv_prospects));
    }

    /** The names that the rows show, bound from the list's adapter. */
    protected List<String> names() {
        return(texts(rows(), R.id.tv_member_name));
    }

    /** The shown row of the member with this name, scrolled to. */
    protected View row(String name) {
        int i = names().indexOf(name);
        if (i < 0) {
            // fail throws, so a missing name stops the test before any scroll to index -1.
            fail("no row " + name);
        }
        rows().scrollToPosition(i);
        // Scrolling does not lay the row out at once; waiting for its view holder makes sure
        // itemView exists before it is returned.
        waitFor(() -> rows().findViewHolderForAdapterPosition(i) != null);
        return(rows().findViewHolderForAdapterPosition(i).itemView);
    }

    /** A text of the member's row, as the adapter binds it. */
    protected String rowText(String name, int id) {
        // Unlike row(), this does no scrolling, so a row that is not on screen can still be read.
        return(((TextView) bound(rows(), names().indexOf(name)).itemView.findViewById(id)).getText().toString());
    }

    /** Taps the row of a list (in the right menu or a dialog) that shows this text. */
    protected void pick(View root, String text) {
        // The parent of the matching text is clicked, because the row container rather than the
        // label takes the tap.
        click((View) in(root, text).getParent());
    }

    /** Taps an item of the member's row menu. */
    protected void more(String name, int id) {
        click(row(name).findViewById(R.id.iv_member_more));
        // dialog() is the row menu opened by the tap above, so the item id is looked up in that
        // dialog.
        click(dialog().findViewById(id));
    }

    /** Picks a state for the member from its row's state button. */
    protected void changeState(String name, String state) {
        click(row(name).findViewById(R.id.fl_member_state));
        pick(dialog().getWindow().getDecorView(), state);
    }

    /** The server's prospect of anna with this id, or null. */
    protected JSONObject member(int memberId) {
        return(StubServer.find(annas("prospects", "Members"), "MemberId", memberId));
    }
}
