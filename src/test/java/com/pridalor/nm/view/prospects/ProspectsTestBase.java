package com.pridalor.nm.view.prospects;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens the prospect list from the home as anna, and reads its rows and the server's prospects.
 */
public abstract class ProspectsTestBase extends AppTest {

    protected void openList() {
        login("anna", "secret1");
        click(activity.findViewById(R.id.btn_home_prospects));
        waitFor(() -> names().size() == 8);
    }

    protected Fragment top() {
        return(FragmentUtil.getTop(activity));
    }

    protected View topView(int id) {
        return(top().getView().findViewById(id));
    }

    protected RecyclerView rows() {
        return(activity.getSupportFragmentManager().findFragmentByTag("MemberListFragment").getView().findViewById(R.id.rv_prospects));
    }

    /** The names that the rows show, bound from the list's adapter. */
    protected List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = rows();
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((TextView) bound(i).itemView.findViewById(R.id.tv_member_name)).getText().toString());
        }
        return(names);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder bound(int position) {
        RecyclerView.Adapter adapter = rows().getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows(), 0);
        adapter.bindViewHolder(holder, position);
        return(holder);
    }

    /** The shown row of the member with this name, scrolled to. */
    protected View row(String name) {
        int i = names().indexOf(name);
        if (i < 0) {
            fail("no row " + name);
        }
        rows().scrollToPosition(i);
        waitFor(() -> rows().findViewHolderForAdapterPosition(i) != null);
        return(rows().findViewHolderForAdapterPosition(i).itemView);
    }

    /** A text of the member's row, as the adapter binds it. */
    protected String rowText(String name, int id) {
        return(((TextView) bound(names().indexOf(name)).itemView.findViewById(id)).getText().toString());
    }

    /** The shown TextView with this text under root. */
    protected TextView in(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return(null);
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = in(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return(found);
            }
        }
        return(null);
    }

    /** Taps the row of a list (in the right menu or a dialog) that shows this text. */
    protected void pick(View root, String text) {
        click((View) in(root, text).getParent());
    }

    /** The server's prospect of anna with this id, or null. */
    protected JSONObject member(int memberId) {
        JSONArray members = server.data("prospects").optJSONObject("Members").optJSONArray("anna");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optInt("MemberId") == memberId) {
                return(members.optJSONObject(i));
            }
        }
        return(null);
    }
}
