/*
 * Shows a congratulation title, a message filled with the prospect's first name, and an OK button
 * that calls backBtnCB. withMember puts the member into the arguments for this class and its
 * subclasses. messageRes is the one step a subclass overrides to swap the message.
 */
package com.pridalor.nm.view.prospects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

/**
 * Shown the first time the user changes a prospect's state; OK goes back.
 */
public class CongratulationProspectFragment extends ExtFragment {

    public static CongratulationProspectFragment newInstance(MemberItem member) {
        return(withMember(new CongratulationProspectFragment(), member));
    }

    /**
     * Generic so that a subclass factory gets its own type back without a cast.
     */
    static <T extends CongratulationProspectFragment> T withMember(T fragment, MemberItem member) {
        Bundle args = new Bundle();
        args.putParcelable("MemberItem", member);
        fragment.setArguments(args);
        return(fragment);
    }

    /**
     * The message, a format that takes the prospect's first name.
     */
    protected int messageRes() {
        // The string must hold one string placeholder, which onCreateView fills.
        return(R.string.PROSPECT_CONGRATULATION_STATE_MSG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_congratulation_prospect, container, false);
        // Reads the member that withMember stored under the same key.
        MemberItem member = getArguments().getParcelable("MemberItem");
        ((TextView) parentView.findViewById(R.id.tv_congratulation_title)).setText(LocStringUtil.getString(getActivity(), R.string.PROSPECT_CONGRATULATIONS_LBL));
        ((TextView) parentView.findViewById(R.id.tv_congratulation_message)).setText(String.format(LocStringUtil.getString(getActivity(), messageRes()), member.getFirstName()));
        TextView ok = parentView.findViewById(R.id.btn_congratulation_ok);
        ok.setText(LocStringUtil.getString(getActivity(), R.string.OK_LBL_TAG));
        // OK leaves through backBtnCB, as MemberEditFragment's save does after success.
        ok.setOnClickListener(v -> backBtnCB());
        return(parentView);
    }
}
