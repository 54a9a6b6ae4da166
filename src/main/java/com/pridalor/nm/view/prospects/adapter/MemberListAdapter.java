/*
 * Shows a list of MemberItem rows and turns every touch on a row into one MemberActions call on
 * the listener, carrying the member, its position and the action. setMemberList swaps in the data
 * and redraws. onBindViewHolder fills a row from its member and looks the member's state up in
 * ProspectStateHelper. Clicks are wired once per holder in onCreateViewHolder and swipes are set
 * up when the list attaches; both go through report, which drops positions that no longer exist.
 * The adapter never changes the list itself: deleting a member or setting its reminder is left to
 * the listener.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.MemberListAdapterListener;
import com.pridalor.nm.view.prospects.listener.MemberListAdapterListener.MemberActions;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The prospect rows: state icon (change state), name, state and reminder, bell (set reminder)
 * and "more" (the row's action sheet); a tap opens the details, or checks the row in select
 * mode. Swiping a row left asks to delete it, right sets its reminder.
 */
public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final MemberListAdapterListener listener;
    /**
     * Chosen once, at construction: true makes a row tap report CHECK, false makes it report
     * SHOW_DETAILS.
     */
    private final boolean selectMode;
    /**
     * Starts empty, so getItemCount is 0 before the first setMemberList; after that it is the
     * caller's own list, not a copy.
     */
    private ArrayList<MemberItem> memberList = new ArrayList<>();

    public MemberListAdapter(FragmentActivity activity, MemberListAdapterListener listener, boolean selectMode) {
        this.activity = activity;
        this.listener = listener;
        this.selectMode = selectMode;
    }

    public void setMemberList(ArrayList<MemberItem> memberList) {
        this.memberList = memberList;
        // Every row is rebound, because the new list may differ anywhere.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A drag flag of 0 turns moving off, so onMove never has to reorder anything, while swipes
        // both left and right are allowed. A new helper is made on each attach.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
                return(false);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                // Read when the swipe ends, so the action goes to the row at its current place.
                int pos = holder.getAdapterPosition();
                // The row comes back; the screen removes it once the delete is done.
                notifyItemChanged(pos);
                // A left swipe maps to DELETE_MEMBER. Any other direction, which here can only be
                // right, maps to SET_FOLLOW_UP, the same action as the bell.
                report(pos, direction == ItemTouchHelper.LEFT ? MemberActions.DELETE_MEMBER : MemberActions.SET_FOLLOW_UP);
            }
        }).attachToRecyclerView(recyclerView);
    }

    private void report(int pos, MemberActions action) {
        // NO_POSITION comes when a holder's row was removed, or its data changed before the next
        // layout; such a touch is dropped instead of being read from the list.
        if (pos != RecyclerView.NO_POSITION) {
            listener.onMember(memberList.get(pos), pos, action);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_member_list, parent, false));
        // Listeners are set once per holder and the position is asked for at click time, so a
        // recycled holder reports the row it shows now.
        holder.itemView.setOnClickListener(v -> report(holder.getAdapterPosition(), selectMode ? MemberActions.CHECK : MemberActions.SHOW_DETAILS));
        holder.state.setOnClickListener(v -> report(holder.getAdapterPosition(), MemberActions.CHANGE_STATE));
        holder.bell.setOnClickListener(v -> report(holder.getAdapterPosition(), MemberActions.SET_FOLLOW_UP));
        holder.more.setOnClickListener(v -> report(holder.getAdapterPosition(), MemberActions.SHOW_SHARE));
        return(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MemberItem member = memberList.get(position);
        holder.name.setText(member.getFirstName() + " " + member.getLastName());

        ProspectState state = ProspectStateHelper.getInstance().getProspectStateByValue(member.getState());
        holder.stateLabel.setText(state == null ? "" : state.getLabel());
        // Cleared first, so that a recycled row whose state has no image does not keep the
        // previous member's icon.
        holder.stateIcon.setImageDrawable(null);
        // An image address wins over a drawable resource, and -1 marks no resource. A state that
        // is not found (null) gets no icon and an empty label.
        if (state != null && state.getImage() != null && !state.getImage().isEmpty()) {
            Lib.loadImage(holder.stateIcon, state.getImage());
        } else if (state != null && state.getImageDrawable() != -1) {
            holder.stateIcon.setImageResource(state.getImageDrawable());
        }

        Calendar reminder = member.getReminderScheduleDateTime();
        // With no reminder, the text is hidden and the plain bell is shown. Otherwise the date and
        // time are printed and the active bell is shown.
        holder.reminder.setVisibility(reminder == null ? View.GONE : View.VISIBLE);
        holder.reminder.setText(reminder == null ? "" : Lib.DateTimeCalendarToLocalPrintable3(reminder) + " " + Lib.DateTimeCalendarToLocalTime2(reminder));
        holder.bell.setImageResource(reminder == null ? R.drawable.ic_bell : R.drawable.ic_bell_active);
    }

    @Override
    public int getItemCount() {
        return(memberList.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View state;
        final ImageView stateIcon;
        final TextView name;
        final TextView stateLabel;
        final TextView reminder;
        final ImageView bell;
        final View more;

        ViewHolder(View view) {
            super(view);
            state = view.findViewById(R.id.fl_member_state);
            stateIcon = view.findViewById(R.id.iv_member_state);
            name = view.findViewById(R.id.tv_member_name);
            stateLabel = view.findViewById(R.id.tv_member_state);
            reminder = view.findViewById(R.id.tv_member_reminder);
            bell = view.findViewById(R.id.iv_member_reminder);
            more = view.findViewById(R.id.iv_member_more);
        }
    }
}
