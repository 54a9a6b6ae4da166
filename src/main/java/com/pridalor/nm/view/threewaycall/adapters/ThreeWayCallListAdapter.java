/*
 * Draws each ThreeWayCallItem from the fragment's filteredThreeWayCallList, reading it directly on
 * every bind and count, so the fragment owns the data and this adapter shows changes only after
 * being notified. A row's look depends on two things: the item's status, where ACCEPTED means
 * active, and whether it is callingItem, the one helper with an open call request. Call and Cancel
 * change callingItem and pass the request on to the fragment's callRequest and callCancelRequest;
 * Delete goes to the listener.
 */
package com.pridalor.nm.view.threewaycall.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.threewaycall.ThreeWayCallListFragment;

/**
 * The rows of the fragment's filteredThreeWayCallList: name and status of each helper, a call
 * request for an active helper (Cancel while it waits for the answer, then the answer), and Delete.
 */
public class ThreeWayCallListAdapter extends RecyclerView.Adapter<ThreeWayCallListAdapter.ViewHolder> {

    public interface ThreeWayCallListAdapterListener {
        void onThreeWayCallItemSelected(ThreeWayCallItem threeWayCallItem);
    }

    private final FragmentActivity activity;
    private final ThreeWayCallListAdapterListener listener;
    /**
     * The source of the rows and the receiver of call and cancel requests.
     */
    private final ThreeWayCallListFragment fragment;
    /** The helper whose call request waits for an answer, if any. */
    private ThreeWayCallItem callingItem;

    public ThreeWayCallListAdapter(FragmentActivity activity, ThreeWayCallListAdapterListener listener, ThreeWayCallListFragment fragment) {
        this.activity = activity;
        this.listener = listener;
        this.fragment = fragment;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvStatus;
        private final TextView tvAnswer;
        private final Button btnCall;
        private final Button btnCancel;
        private final Button btnDelete;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_helper_name);
            tvStatus = view.findViewById(R.id.tv_helper_status);
            tvAnswer = view.findViewById(R.id.tv_helper_answer);
            btnCall = view.findViewById(R.id.btn_helper_call);
            btnCancel = view.findViewById(R.id.btn_helper_cancel);
            btnDelete = view.findViewById(R.id.btn_helper_delete);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return(new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_three_way_call, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ThreeWayCallItem item = fragment.filteredThreeWayCallList.get(position);
        boolean active = item.getStatus() == Types.HelperStatusType.ACCEPTED;
        // Compared by identity, not equality: only the very object stored in callingItem can be
        // waiting, and a requestStatus of 1 ends the wait even while callingItem still points at
        // it.
        boolean waiting = item == callingItem && item.requestStatus != 1;

        holder.tvName.setText(item.firstName + " " + item.lastName);
        Lib.setDarkModeTextColor(activity, holder.tvName);
        holder.tvStatus.setText(LocStringUtil.getString(activity, active ? R.string.ACTIVE_LBL_TAG : R.string.PENDING_LBL_TAG));
        holder.tvStatus.setTextColor(ContextCompat.getColor(activity, active ? R.color.color_state_2 : R.color.color_state_3));

        // The answer line shows the waiting text while waiting, requestStatusStr once
        // requestStatus is 1, and nothing otherwise. For example, an active item with
        // requestStatus 0 that is not callingItem shows only the Call button.
        holder.tvAnswer.setVisibility(waiting || item.requestStatus == 1 ? View.VISIBLE : View.GONE);
        holder.tvAnswer.setText(waiting ? LocStringUtil.getString(activity, R.string.THREEWAYCALL_WAITING_LBL_TAG) : item.requestStatusStr);
        // Call is offered to active helpers that are not already waiting, and Cancel replaces it
        // during the wait, so a row never shows both.
        holder.btnCall.setVisibility(active && !waiting ? View.VISIBLE : View.GONE);
        holder.btnCancel.setVisibility(waiting ? View.VISIBLE : View.GONE);

        holder.btnCall.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The previous answer is cleared before the new request, so the row reads as
                // waiting, not as the old answer, the next time it is bound; this adapter does not
                // rebind it itself.
                item.requestStatus = 0;
                item.requestStatusStr = null;
                // Setting a new item drops the previous one, so at most one row waits at a time.
                callingItem = item;
                fragment.callRequest(item);
            }
        });
        holder.btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Only callingItem is cleared here; the item's requestStatus and text stay as they
                // were.
                callingItem = null;
                fragment.callCancelRequest();
            }
        });
        holder.btnDelete.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onThreeWayCallItemSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return(fragment.filteredThreeWayCallList.size());
    }
}
