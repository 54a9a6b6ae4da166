/*
 * Builds an invite from the fragment arguments and the chosen recipient, then sends it through
 * ServiceApiHelper as request 5. The recipient is either a member, given in the arguments or
 * picked from the bottom sheet and stored as memberId by setRecipient, which also hides the
 * contact fields; or, while memberId stays -1, the names, email and telephone typed into those
 * fields. send reads all four fields in either case and passes them to InviteMessage.create
 * together with memberId, the template id and the selfie media id. The reply's Text is shown under
 * the form.
 */
package com.pridalor.nm.view.send;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.InviteMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.send.listener.OnCustomBottomSheetListDialogFragmentListener;

import org.json.JSONObject;

/**
 * Sends a media item (its template and selfie video) as an invite (5) to a prospect picked in the
 * recipient sheet, to the prospect it was opened for, or to a new contact typed in; the server's
 * reply text is shown.
 */
public class SendFragment extends ExtFragment {

    /** InviteMessage's method for an email that the server sends. */
    private static final int METHOD_EMAIL_SERVER = 22;

    /**
     * Stays -1 until setRecipient runs and is sent as it is, so -1 goes out when no member was
     * chosen.
     */
    private int memberId = -1;

    public static SendFragment newInstance(String title, String templateId, String selfieMediaId, MemberItem member) {
        SendFragment fragment = new SendFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("TEMPLATE_ID", templateId);
        args.putString("SELFIE_MEDIA_ID", selfieMediaId);
        // A null member leaves the pick button visible and the contact fields open.
        args.putParcelable("MEMBER", member);
        fragment.setArguments(args);
        return(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_send, container, false);
        changeTitleToolbar(getArguments().getString("TITLE"));
        MemberItem member = getArguments().getParcelable("MEMBER");
        if (member != null) {
            // A member given in advance is fixed: the pick button is hidden, so the recipient
            // cannot be changed.
            parentView.findViewById(R.id.btn_send_pick).setVisibility(View.GONE);
            setRecipient(member.getMemberId(), member.getFirstName() + " " + member.getLastName());
        }
        parentView.findViewById(R.id.btn_send_pick).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                new CustomBottomSheetLazyLoadListView(getActivity(), null, LocStringUtil.getString(getActivity(), R.string.SEND_PICK_PROSPECT_LBL),
                        Types.SendType.MEMBERS, null, true, true, true, -1, new OnCustomBottomSheetListDialogFragmentListener() {
                    @Override
                    public void onItemClicked(MemberSendItem item) {
                        // Each pick replaces whichever recipient was set before.
                        setRecipient(item.getMemberId(), item.getFirstName() + " " + item.getLastName());
                    }

                    @Override
                    public void onFilter(LazyModel lazyModel) {
                    }
                }).show();
            }
        });
        parentView.findViewById(R.id.btn_send).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                send();
            }
        });
        return(parentView);
    }

    private void setRecipient(int memberId, String name) {
        this.memberId = memberId;
        TextView recipient = parentView.findViewById(R.id.tv_send_recipient);
        // SEND_TO_LBL is a format string that takes the name as its only argument.
        recipient.setText(String.format(LocStringUtil.getString(getActivity(), R.string.SEND_TO_LBL), name));
        recipient.setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.ll_send_contact).setVisibility(View.GONE);
    }

    private String text(int id) {
        // Trimmed, so a field holding only spaces gives an empty string.
        return(((EditText) parentView.findViewById(id)).getText().toString().trim());
    }

    private void send() {
        InvitationItem contact = new InvitationItem();
        contact.firstName = text(R.id.et_send_first_name);
        contact.lastName = text(R.id.et_send_last_name);
        contact.email = text(R.id.et_send_email);
        contact.telephone = text(R.id.et_send_telephone);
        String templateId = getArguments().getString("TEMPLATE_ID");
        // A missing template id is sent as the string "-1".
        JSONObject message = InviteMessage.create(contact, memberId, null, METHOD_EMAIL_SERVER, 0, templateId == null ? "-1" : templateId, null,
                getArguments().getString("SELFIE_MEDIA_ID"), null);
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(message, 5), true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // The reply can arrive after the fragment has left its activity; isAdded keeps the
                // view from being touched in that case.
                if (isAdded()) {
                    ((TextView) parentView.findViewById(R.id.tv_send_reply)).setText(response.optString("Text"));
                }
            }

            @Override
            public void onMsgFailure(String message) {
            }

            @Override
            public void onHttpFailure() {
                // A transport failure shows the generic error text in a dialog, not anything from
                // the server.
                Lib.ShowSimpleAlertDialog(getActivity(), LocStringUtil.getString(getActivity(), R.string.ERROR_MSG));
            }
        });
    }
}
