package com.pridalor.nm.view.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class MemberListFragmentTest extends ProspectsTestBase {

    @Test
    public void listPagesRefreshesSearchesFiltersAndSorts() throws Exception {
        openList();
        assertEquals(Arrays.asList("Anders Berg", "Lena Dahl", "Sara Ek", "Mikkel Falk", "Jonas Grahn", "Cara Holm", "Ida Lind", "Ole Moe"), names());
        assertEquals("Contacted", rowText("Anders Berg", R.id.tv_member_state));

        rows().smoothScrollToPosition(7);
        waitFor(() -> names().size() == 12);
        assertEquals("Tove Wall", names().get(11));
        assertEquals(1, server.last(9).getInt("StartIndex"));

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(topView(R.id.swipe_refresh))).onRefresh();
        waitFor(() -> names().size() == 8);
        assertEquals(0, server.last(9).getInt("StartIndex"));

        click(topView(R.id.img_icon_search));
        EditText search = (EditText) topView(R.id.et_search_list);
        search.setText("vik ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names().equals(Arrays.asList("Emma Vik")));
        assertEquals("VIK", server.last(9).getString("Search"));
        click(topView(R.id.img_icon_search_check));
        waitFor(() -> names().size() == 8);

        View menu = activity.findViewById(R.id.right_menu);
        click(topView(R.id.ll_filter));
        assertEquals(View.VISIBLE, menu.getVisibility());
        pick(menu, "Interested");
        click(activity.findViewById(R.id.btn_right_menu_submit));
        waitFor(() -> names().equals(Arrays.asList("Lena Dahl", "Ole Moe")));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("3", server.last(9).getString("Filter"));

        click(topView(R.id.ll_filter));
        pick(menu, "NO FILTER");
        pick(menu, "Activity");
        click(activity.findViewById(R.id.btn_right_menu_submit));
        waitFor(() -> names().size() == 8 && names().get(0).equals("Sara Ek"));
        assertEquals(Arrays.asList("Sara Ek", "Anders Berg", "Cara Holm", "Lena Dahl"), names().subList(0, 4));
        JSONObject last = server.last(9);
        assertEquals(2, last.getInt("Sort"));
        assertEquals("", last.getString("Filter"));
    }
}
