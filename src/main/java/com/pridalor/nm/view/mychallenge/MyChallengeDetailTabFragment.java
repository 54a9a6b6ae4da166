/*
 * Renders one list kept in its arguments as rows added to a LinearLayout. Tasks get a done or open
 * icon, and history messages get no icon. The factories store the list under the key "tasks" or
 * "history", and onCreateView reads both keys to learn which kind it got. A listener set after
 * creation is told through onbackRefresh when the fragment is destroyed.
 */
package com.pridalor.nm.view.mychallenge;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridalor.nm.R;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.Tasks;

import java.util.ArrayList;

/**
 * A tab of a challenge's detail: its tasks (a check for each one done) or its history.
 */
public class MyChallengeDetailTabFragment extends Fragment {

    private MyChallengeDetailTabFragmentListener listener;

    public static MyChallengeDetailTabFragment newTasksInstance(ArrayList<Tasks> tasks, GeneralCards generalCards) {
        return(newInstance("tasks", tasks));
    }

    public static MyChallengeDetailTabFragment newHistoryInstance(ArrayList<HistoryItem> history) {
        return(newInstance("history", history));
    }

    /**
     * Each instance gets exactly one key, so one of the two lists read in onCreateView is always
     * null.
     */
    private static MyChallengeDetailTabFragment newInstance(String key, ArrayList<? extends Parcelable> list) {
        MyChallengeDetailTabFragment fragment = new MyChallengeDetailTabFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(key, list);
        fragment.setArguments(args);
        return(fragment);
    }

    public void setListener(MyChallengeDetailTabFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_challenge_tab, container, false);
        LinearLayout rows = view.findViewById(R.id.ll_tab_rows);
        ArrayList<Tasks> tasks = requireArguments().getParcelableArrayList("tasks");
        ArrayList<HistoryItem> history = requireArguments().getParcelableArrayList("history");
        // Tasks win if both were present, and with neither the tab stays empty.
        if (tasks != null) {
            for (Tasks task : tasks) {
                // A task still to do offers its complete button; one done does not.
                boolean done = task.getHasCompletedButton() == null || task.getHasCompletedButton() != 1;
                addRow(inflater, rows, done ? R.drawable.ic_check : R.drawable.ic_challenge_task_open, task.getHeader(), task.getSubHeader());
            }
        } else if (history != null) {
            for (HistoryItem item : history) {
                // Icon 0 makes addRow hide the image, so history rows show text only.
                addRow(inflater, rows, 0, item.getMessage(), null);
            }
        }
        return(view);
    }

    @Override
    public void onDestroy() {
        // The tasks tab goes when its challenge is left: the list under it reloads what changed.
        if (listener != null) {
            // The listener lives only in this field, not in the arguments, so an instance the
            // system rebuilds from its arguments has none and skips this call.
            listener.onbackRefresh();
        }
        super.onDestroy();
    }

    private static void addRow(LayoutInflater inflater, LinearLayout rows, int icon, String title, String subtitle) {
        View row = inflater.inflate(R.layout.row_my_challenge_tab, rows, false);
        ImageView iv = row.findViewById(R.id.iv_tab_row_icon);
        iv.setImageResource(icon);
        // Hidden with GONE rather than left blank, so an iconless row takes no space for it.
        iv.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.tv_tab_row_title)).setText(title);
        TextView tvSubtitle = row.findViewById(R.id.tv_tab_row_subtitle);
        tvSubtitle.setText(subtitle);
        // A null or empty subtitle, which every history row passes, removes the subtitle line.
        tvSubtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        rows.addView(row);
    }

    public interface MyChallengeDetailTabFragmentListener {
        void onbackRefresh();
    }
}
