/*
 * The home screen. It shows the user's name and wires each home button to push a new instance of
 * its screen. It also asks the server for the home media row, which appears only if the reply
 * holds items. Back on this screen finishes the activity instead of popping a fragment.
 * callMessagePostMedia sends a post report and ignores the reply.
 */
package com.pridalor.nm.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.message.MediasMessage;
import com.pridalor.nm.model.message.PostMediaMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.mychallenge.MyChallengesFragment;
import com.pridalor.nm.view.trainingprogram.TrainingProgramFragment;
import com.pridalor.nm.view.profile.ProfileFragment;
import com.pridalor.nm.view.threewaycall.ThreeWayCallListFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.myday.MyDayFragment;
import com.pridalor.nm.view.commons.custom.MarginItemDecoration;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.adapter.MediaGridRowAdapter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The home: the user's name and one entry for each screen of the app.
 */
public class MainViewFragment extends ExtFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // parentView is a field that open and the media row's callback read later, so it must be
        // set before either of them runs.
        parentView = inflater.inflate(R.layout.fragment_main_view, container, false);
        ((TextView) parentView.findViewById(R.id.tv_home_user)).setText(Globals.userName);
        // Each screen is wrapped in a Callable, so it is built only when tapped, and built fresh
        // on every tap.
        open(R.id.btn_home_challenges, () -> MyChallengesFragment.newInstance());
        open(R.id.btn_home_training, () -> TrainingProgramFragment.newInstance());
        open(R.id.btn_home_profile, () -> ProfileFragment.newInstance());
        // The label is looked up at tap time, when the Callable runs, not while the view is
        // created.
        open(R.id.btn_home_threeway, () -> ThreeWayCallListFragment.newInstance(LocStringUtil.getString(getActivity(), R.string.THREEWAYCALL_LBL_TAG)));
        open(R.id.btn_home_prospects, () -> MemberListFragment.newInstance(-1));
        open(R.id.btn_home_myday, () -> MyDayFragment.newInstance());
        // The media library opens on category "1" with no parent, subtitle or member, and share
        // mode off.
        open(R.id.btn_home_media, () -> MediaGridFragment.newInstance("1", null, LocStringUtil.getString(getActivity(), R.string.MEDIAS_LBL_TAG), null, null, false));
        // Called last, because its reply writes into rv_home_medias, which must already be
        // inflated.
        showMediaRow();
        return(parentView);
    }

    /**
     * Makes a home entry open a new instance of its screen on each tap.
     */
    private void open(int viewId, Callable<Fragment> screen) {
        parentView.findViewById(viewId).setOnClickListener(v -> {
            try {
                // Any exception from building or adding the screen is logged, and the tap does
                // nothing.
                FragmentUtil.add(getActivity(), screen.call(), true);
            } catch (Exception e) {
                LogU.e("Home", String.valueOf(e));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // getActivity is null once the fragment is detached. Otherwise back on home ends the whole
        // activity rather than going back a fragment.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The home's own media row: the medias of the home category (0), when it has any.
     */
    private void showMediaRow() {
        ServiceApiHelper service = ServiceApiHelper.getInstance(getActivity());
        // Error alerts are off for this request, and the failure callbacks are empty, so a failed
        // row just stays hidden.
        service.enableErrorAlerts(false);
        // Asks for category "0" in the device's country and language; false asks for no progress
        // indicator, as showProgress does in MediaGridFragment.
        service.enqueue(new RequestObject(MediasMessage.create("0", "", Lib.getCountry(), Lib.getLanguage()), 148), false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // String.valueOf turns a missing "Medias" array into the text "null", which Gson
                // parses to a null list; the next check catches that.
                ArrayList<MediasItem> rows = new Gson().fromJson(String.valueOf(response.optJSONArray("Medias")), new TypeToken<ArrayList<MediasItem>>() {}.getType());
                // isAdded drops a reply that comes after the user has left home, when the activity
                // and resources may be gone.
                if (!isAdded() || rows == null || rows.isEmpty()) {
                    return;
                }
                RecyclerView row = parentView.findViewById(R.id.rv_home_medias);
                row.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                row.addItemDecoration(new MarginItemDecoration(getActivity(), false));
                // Cells are two fifths of the screen width, so two and a half show across; for
                // example, 1080 px gives 432 px cells.
                row.setAdapter(new MediaGridRowAdapter(getActivity(), 0, LocStringUtil.getString(getActivity(), R.string.MEDIAS_LBL_TAG), response.optString("PostWarning", null),
                        getResources().getDisplayMetrics().widthPixels * 2 / 5, null, rows));
                // The row is made visible only here, after a reply with at least one item.
                row.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMsgFailure(String message) {
            }

            @Override
            public void onHttpFailure() {
            }
        });
    }

    /**
     * Reports a post of a media item to the server (149).
     */
    public void callMessagePostMedia(String mediaId) {
        // The reply and any failure are ignored, and false asks for no progress indicator.
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(PostMediaMessage.create(mediaId), 149), false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
            }

            @Override
            public void onMsgFailure(String message) {
            }

            @Override
            public void onHttpFailure() {
            }
        });
    }
}
