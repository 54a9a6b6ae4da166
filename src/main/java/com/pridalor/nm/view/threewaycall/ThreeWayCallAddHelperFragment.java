/*
 * Shows a label given by the caller and an id field, and when the button is pressed sends the
 * trimmed id as request 14 through ServiceApiHelper. Progress starts before the call, and each of
 * the three callbacks ends it with onReady. Only a successful reply closes the screen through
 * FragmentUtil.remove and passes the HelperAddResponse to the listener. A server refusal just ends
 * the progress, while an HTTP failure also shows an error dialog. The ServiceApiHelper in use is
 * kept so that onDestroyView can stop a call that is still running.
 */
package com.pridalor.nm.view.threewaycall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.HelperAddMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

/**
 * Adds a helper by the id the server names in distributorLbl (14); the new helper goes back to
 * the listener and the screen closes.
 */
public class ThreeWayCallAddHelperFragment extends ExtFragment {

    public interface ThreeWayCallAddHelperFragmentListener {
        void onNewHelperAdded(HelperAddResponse response);
    }

    /**
     * Optional and set after newInstance; when it is null, a success only closes the screen.
     */
    private ThreeWayCallAddHelperFragmentListener listener;
    /**
     * Null until the first add; kept only so onDestroyView can stop the call.
     */
    private ServiceApiHelper serviceApiAddHelper;

    public static ThreeWayCallAddHelperFragment newInstance(String distributorLbl) {
        ThreeWayCallAddHelperFragment fragment = new ThreeWayCallAddHelperFragment();
        Bundle args = new Bundle();
        args.putString("DISTRIBUTOR_LBL", distributorLbl);
        fragment.setArguments(args);
        return(fragment);
    }

    public void setListener(ThreeWayCallAddHelperFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_three_way_call_add_helper, container, false);
        ((TextView) parentView.findViewById(R.id.tv_add_helper_title)).setText(LocStringUtil.getString(getActivity(), R.string.THREEWAYCALL_ADD_HELPER_LBL_TAG));
        ((TextView) parentView.findViewById(R.id.tv_add_helper_label)).setText(getArguments().getString("DISTRIBUTOR_LBL"));
        EditText etId = parentView.findViewById(R.id.et_add_helper_id);
        parentView.findViewById(R.id.btn_add_helper).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Lib.hideSoftKeyboard(getActivity(), etId);
                addHelper(etId.getText().toString().trim());
            }
        });
        return(parentView);
    }

    private void addHelper(String distributorId) {
        onProgress();
        serviceApiAddHelper = ServiceApiHelper.getInstance(getActivity());
        serviceApiAddHelper.enqueue(new RequestObject(HelperAddMessage.create(distributorId), 14), true, new ServiceApiHelper.CallBack<HelperAddResponse>() {
            @Override
            public void onMsgReceive(HelperAddResponse response) {
                onReady();
                // The screen is removed before the listener is told about the new helper.
                FragmentUtil.remove(getActivity());
                if (listener != null) {
                    listener.onNewHelperAdded(response);
                }
            }

            @Override
            public void onMsgFailure(String message) {
                onReady();
            }

            @Override
            public void onHttpFailure() {
                onReady();
                Lib.ShowErrorAlertDialog(getActivity(), null, false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the last call before the view is destroyed; it is still null if no add was ever
        // tried.
        if (serviceApiAddHelper != null) {
            serviceApiAddHelper.stopCall();
        }
        super.onDestroyView();
    }
}
