/*
 * Fetches the challenge list with request 160 and rebuilds one tappable row per challenge, showing
 * its badge, its name, and either an earned label or its task count. A tap opens the challenge's
 * detail with this fragment as its listener. The detail then calls refreshChallangeList back,
 * which repeats the fetch. parentView is set in onCreateView and cleared in onDestroyView, and the
 * response handler checks it so a reply that arrives after the view is gone draws nothing.
 */
package com.pridalor.nm.view.mychallenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.model.challenge.ChallengesResponse;
import com.pridalor.nm.model.message.ChallengesMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

/**
 * The user's challenges (160), each with its progress; a tap opens its detail, and leaving that
 * detail reloads the list.
 */
public class MyChallengesFragment extends ExtFragment implements MyChallengeDetailFragment.MyChallengeDetailFragmentListener {

    public static MyChallengesFragment newInstance() {
        return(new MyChallengesFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_my_challenges, container, false);
        changeTitleToolbar(LocStringUtil.getString(getActivity(), R.string.MY_CHALLENGES_TITLE));
        refreshChallangeList();
        return(parentView);
    }

    @Override
    public void onDestroyView() {
        parentView = null;
        super.onDestroyView();
    }

    @Override
    public void refreshChallangeList() {
        // Without an activity there is no context for the request or the rows, so a call made
        // while detached does nothing.
        if (getActivity() == null) {
            return;
        }
        // Every outcome below calls onReady, pairing with this onProgress.
        onProgress();
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(ChallengesMessage.create(), 160), true, new ServiceApiHelper.CallBack<ChallengesResponse>() {
            @Override
            public void onMsgReceive(ChallengesResponse response) {
                onReady();
                if (parentView != null) {
                    show(response);
                }
            }

            @Override
            public void onMsgFailure(String message) {
                onReady();
            }

            @Override
            public void onHttpFailure() {
                onReady();
            }
        });
    }

    private void show(ChallengesResponse response) {
        LinearLayout list = parentView.findViewById(R.id.ll_challenges);
        // Clearing first keeps a reload from stacking a second copy of every row.
        list.removeAllViews();
        for (ChallengesItem item : response.getChallenges()) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_my_challenge, list, false);
            // Below, a completed flag of 1 shows the earned label; otherwise completed and total
            // tasks fill the format in that order, for example 2 and 5.
            Lib.loadImage(row.findViewById(R.id.iv_challenge_badge), item.getThumbnailUrl());
            ((TextView) row.findViewById(R.id.tv_challenge_name)).setText(item.getName());
            ((TextView) row.findViewById(R.id.tv_challenge_progress)).setText(item.getChallengeCompleted() == 1
                    ? LocStringUtil.getString(getActivity(), R.string.EARNED_LBL)
                    : String.format(LocStringUtil.getString(getActivity(), R.string.CHALLENGE_PROGRESS_FORMAT), item.getCompletedTasks(), item.getTotalTasks()));
            row.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The click listener holds this row's item and the response's general part, so
                    // the detail opens with the data of the last load.
                    MyChallengeDetailFragment detail = MyChallengeDetailFragment.newInstance(item, response.getGeneral());
                    // Lets the detail call refreshChallangeList when it is left.
                    detail.setListener(MyChallengesFragment.this);
                    FragmentUtil.add(getActivity(), detail, true);
                }
            });
            list.addView(row);
        }
    }
}
