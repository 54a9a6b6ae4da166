/*
 * Shows the signed-in member's profile screen. The cached name and picture from Globals appear at
 * once, then a profile request fills a list of profile entries sorted by Sequence and builds one
 * tappable link per GDPR entry. Tapping the photo area runs the upload helper. A returned URL is
 * sent to the server, saved, pushed to the SendBird UIKit user and announced with a
 * MSG_PROFILE_CHANGED local broadcast. The profile fetch and picture update share the
 * serviceApiHelper field, which each call reassigns, while GDPR link taps use a second field;
 * onDestroy stops both and clears activity.
 */
package com.pridalor.nm.view.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.GDPRActionMessage;
import com.pridalor.nm.model.message.ProfileMessage;
import com.pridalor.nm.model.message.UpdateMemberInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.pridalor.nm.view.commons.listener.OnPictureUploadedListener;
import com.pridalor.nm.view.profile.adapter.ProfileDateListAdapter;
import com.sendbird.uikit.SendBirdUIKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends ExtFragment {
    /**
     * Takes no arguments, since the screen's content comes from Globals and the profile request
     * rather than from fragment arguments.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Kept as a field so onSuccessUpdateImage can reload the new picture into it after an upload.
     */
    private ImageView profileImage;
    /**
     * Set in onAttach only when the host is a FragmentActivity, and passed to every helper, dialog
     * and string lookup below.
     */
    private FragmentActivity activity;
    /**
     * serviceApiHelper holds whichever of the profile fetch or picture update was started last;
     * the second field holds the GDPR action request.
     */
    private ServiceApiHelper serviceApiHelper, serviceApiHelperGdprAction;
    public String titleStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Paired with onReady, which onResponseSetFields and onFailure call once the profile
        // request ends.
        onProgress();

        profileImage = parentView.findViewById(R.id.iv_member_profile);
        final TextView tvMembername = parentView.findViewById(R.id.tv_name_profile);
        final View viewBack = parentView.findViewById(R.id.view_back);
        final TextView tvLabel = parentView.findViewById(R.id.tv_label);
        final View viewAction = parentView.findViewById(R.id.view_action);
        final View parentPhoto = parentView.findViewById(R.id.parent_photo);


        // Cached values are shown immediately so the header is filled while the profile request is
        // still running.
        Lib.loadImage(profileImage, Globals.userProfilePicture);
        tvMembername.setText(Globals.userName);

        viewBack.setVisibility(View.GONE);
        viewAction.setVisibility(View.VISIBLE);

        // onAttach runs before onCreateView in the fragment lifecycle, so activity is already set
        // for these lookups.
        tvLabel.setText(LocStringUtil.getString(activity,R.string.EDIT_LBL_TAG));
        titleStr = LocStringUtil.getString(activity,R.string.PROFILE2_TAG);
        changeTitleToolbar(titleStr);

        // The response arrives asynchronously and fills rv_data_profile and ll_gdpr through
        // onResponseSetFields.
        getProfileInfo();

        parentPhoto.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                changeProfile();
            }
        });
        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        if(serviceApiHelper != null){
            serviceApiHelper.stopCall();
        }
        if(serviceApiHelperGdprAction != null){
            serviceApiHelperGdprAction.stopCall();
        }
        // Must run before activity is set to null below, because the helper is looked up with it.
        UploadPictureHelper.getInstance(activity).onStop();
        serviceApiHelper = null;
        serviceApiHelperGdprAction = null;

        titleStr = null;
        activity  = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        // initBranding has an empty body, so only the superclass branding update has any effect.
        initBranding();
    }

    private void initBranding(){
    }

    private void changeProfile(){
        // An exception while starting the upload is only printed; no error dialog is shown for it.
        try{
            UploadPictureHelper.getInstance(activity).uploadProfilePicture(new OnPictureUploadedListener() {
                @Override
                public void onProgress() {
                    // This progress indicator is removed by Lib.RemoveProgress in the SendBird
                    // callbacks of onSuccessUpdateImage or in onFailure.
                    Lib.ShowProgress(activity);
                }

                @Override
                public void onPictureUploaded(String pictureUrl) {
                    sendImageToServerAndNotify(pictureUrl);
                }

                @Override
                public void onError() {
                    onFailure();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendImageToServerAndNotify(final String photoUrl){
        // Wraps the new picture URL in an UpdateMemberInfoMessage; the local copy and SendBird are
        // updated only after the server accepts it.
        final RequestObject requestObject = new RequestObject(UpdateMemberInfoMessage.create(photoUrl), 120);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onSuccessUpdateImage(photoUrl);
            }

            @Override
            public void onMsgFailure(String failure) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void getProfileInfo(){
        // Both failure callbacks go to onFailure, which ends the loading state and shows the
        // generic error dialog.
        final RequestObject requestObject = new RequestObject(ProfileMessage.create(), 24);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onResponseSetFields(msg);
            }

            @Override
            public void onMsgFailure(String failure) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void onSuccessUpdateImage(String photoUrl){
        // Stored before the SendBird and image-reload steps, which read Globals.userProfilePicture
        // rather than photoUrl.
        Globals.saveProfilePicture(activity, photoUrl);

        // Connects, updates the chat user's name and picture, then disconnects; progress is
        // removed on a connect error or after the update whatever its result.
        SendBirdUIKit.connect((user, e) -> {
            if (e != null) {    // Error.
                e.printStackTrace();

                Lib.RemoveProgress();
                return;
            }

            SendBirdUIKit.updateUserInfo(Globals.userName, Globals.userProfilePicture, exception -> {
                if (exception != null) {    // Error.
                    exception.printStackTrace();
                }

                Lib.RemoveProgress();

                SendBirdUIKit.disconnect(null);
            });
        });


        // Runs right away without waiting for the SendBird callbacks, so the new picture shows
        // even if the chat update fails.
        Lib.loadImage(profileImage, Globals.userProfilePicture, true);
        // Listeners must register for this exact action string; LocalBroadcastManager delivers it
        // only inside this app's process.
        Intent intent = new Intent("MSG_PROFILE_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void onResponseSetFields(JSONObject msg){
        try{
            // Each section is optional: a missing key leaves its view as laid out.
            if(msg.has("Profile")){
                final JSONArray array = msg.getJSONArray("Profile");
                RecyclerView rvDataProfile = parentView.findViewById(R.id.rv_data_profile);
                // Copied into a list because JSONArray cannot be sorted in place.
                ArrayList<JSONObject> dataList = Lib.copyToJsonArrayList(array);

                // Example: entries with Sequence "3", "1", "2" are shown in the order 1, 2, 3.
                Collections.sort(dataList, new SequenceComparator());

                ProfileDateListAdapter adapter = new ProfileDateListAdapter(dataList);

                rvDataProfile.setHasFixedSize(true);
                ViewCompat.setNestedScrollingEnabled(rvDataProfile, false);
                rvDataProfile.setLayoutManager(new LinearLayoutManager(activity));
                rvDataProfile.setAdapter(adapter);

            }


            if(msg.has("GDPR")){
                final JSONArray array = msg.getJSONArray("GDPR");
                LinearLayoutCompat llGdpr = parentView.findViewById(R.id.ll_gdpr);

                ArrayList<JSONObject> dataList = Lib.copyToJsonArrayList(array);

                LinearLayout.LayoutParams linearParam;


                Collections.sort(dataList, new SequenceComparator());
                for(JSONObject object : dataList){
                    // Defaults apply when a key is absent: an empty link text and action 0.
                    String name = "";
                    int action = 0;
                    if(object.has("Name")){
                        name = object.getString("Name");
                    }

                    if(object.has("Action")){
                        action = object.getInt("Action");
                    }


                    // Two units above the branding base size, applied as dip by setTextSize below.
                    float fontSize = Branding.clientFont.baseFontSize + 2;
                    linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParam.setMargins(0, 0, 0, Lib.convertDpToPixel(activity, 10));

                    // Copied into a final local so the anonymous click listener can capture this
                    // entry's action.
                    final int finalAction = action;

                    CustomClientTextView tvLink = new CustomClientTextView(activity, null);

                    tvLink.setPadding(0, Lib.convertDpToPixel(activity, 5), 0, Lib.convertDpToPixel(activity, 5));
                    tvLink.setText(name);
                    tvLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    tvLink.setGravity(Gravity.CENTER);
                    tvLink.setTextColor(ContextCompat.getColor(activity, R.color.link_text_color));
                    tvLink.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            gdprAction(finalAction);
                        }
                    });
                    llGdpr.addView(tvLink, linearParam);

                }

                // Made visible once the loop ends, even when the GDPR array is empty.
                llGdpr.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            // A JSON error from either section leaves any views built so far in place and shows
            // the error dialog.
            e.printStackTrace();
            onFailure();
        }
        // Also runs after the catch, so a parse error leads to onReady being called twice.
        onReady();
    }

    private void onFailure(){
        try{
            // Any exception thrown here is dropped without output.
            onReady();
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(activity, null, false);
        }catch (Exception e){}
    }

    // Orders entries by their numeric "Sequence" value; unparsable values compare as equal.
    static class SequenceComparator implements Comparator<JSONObject> {
        private static final String KEY_NAME = "Sequence";

        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            try{
                // Values are read as strings and parsed; a missing key or non-numeric value
                // throws, and the pair is treated as equal.
                int v1 = Integer.parseInt(o1.getString(SequenceComparator.KEY_NAME));
                int v2 = Integer.parseInt(o2.getString(SequenceComparator.KEY_NAME));

                // Example: sequences 1 and 3 give -2, so the first entry sorts ahead.
                return v1 - v2;
            }catch (Exception e){
                e.printStackTrace();
            }

            return 0;
        }
    }

    private void gdprAction(int action){

        // The dialog is shown before the request is sent and does not wait for its result.
        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity,R.string.YOU_WILL_RECEIVE_ALERT_TAG));

        final RequestObject requestObject = new RequestObject(GDPRActionMessage.create(action), 146);
        serviceApiHelperGdprAction = ServiceApiHelper.getInstance(activity);
        // With a null callback, neither success nor failure of this request gives any feedback on
        // screen.
        serviceApiHelperGdprAction.enqueue(requestObject, true, null);
    }
}
