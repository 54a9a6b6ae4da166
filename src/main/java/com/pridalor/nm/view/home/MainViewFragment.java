package com.pridalor.nm.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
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

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The home: the user's name and one entry for each screen of the app.
 */
public class MainViewFragment extends ExtFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_main_view, container, false);
        ((TextView) parentView.findViewById(R.id.tv_home_user)).setText(Globals.userName);
        open(R.id.btn_home_challenges, () -> MyChallengesFragment.newInstance());
        open(R.id.btn_home_training, () -> TrainingProgramFragment.newInstance());
        open(R.id.btn_home_profile, () -> ProfileFragment.newInstance());
        open(R.id.btn_home_threeway, () -> ThreeWayCallListFragment.newInstance(LocStringUtil.getString(getActivity(), R.string.THREEWAYCALL_LBL_TAG)));
        open(R.id.btn_home_prospects, () -> MemberListFragment.newInstance(-1));
        open(R.id.btn_home_myday, () -> MyDayFragment.newInstance());
        return(parentView);
    }

    /**
     * Makes a home entry open a new instance of its screen on each tap.
     */
    private void open(int viewId, Callable<Fragment> screen) {
        parentView.findViewById(viewId).setOnClickListener(v -> {
            try {
                FragmentUtil.add(getActivity(), screen.call(), true);
            } catch (Exception e) {
                LogU.e("Home", String.valueOf(e));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Reports a post of a media item to the server (149).
     */
    public void callMessagePotMedia(String mediaId) {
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
