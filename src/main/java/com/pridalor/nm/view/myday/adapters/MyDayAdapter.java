/*
 * Binds a list of Tasks to swipeable RecyclerView rows. Each row shows a header, a sub-header, an
 * optional date, and either an edit-mode selector or the task's left icon. Sliding a row reveals
 * complete, delete and restore buttons whose labels, colours and icons come from the GeneralCards
 * passed to setList. Tapping the arrow expands the row to show the task's HTML. Button taps only
 * report the task id through MyDayListAdapterListener. Expansion, swipe and check state are stored
 * on the Tasks objects, while measured button widths are kept in adapter fields shared by all rows
 * so the buttons grow to the widest width seen.
 */
package com.pridalor.nm.view.myday.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.apachat.swipereveallayout.core.SwipeLayout;
import com.apachat.swipereveallayout.core.ViewBinder;
import com.apachat.swipereveallayout.core.interfaces.Swipe;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.Tasks;
import com.pridalor.nm.view.commons.custom.CustomClientWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * setList must be called before any row binds, because binding reads generalCards on every row.
 */
public class MyDayAdapter extends RecyclerView.Adapter<MyDayAdapter.ViewHolderAlert> {

    /**
     * Owned by the adapter: setList replaces its contents with the caller's Tasks references, so
     * expanded, checked and swipe flags set here also change the caller's objects.
     */
    private final ArrayList<Tasks> list = new ArrayList<>();
    /**
     * Delete container of the row bound at position 0 when that task has no complete button;
     * whichIsWider also stretches it to the shared width.
     */
    private View deleteView0;
    private boolean isEditMode;
    private final FragmentActivity activity;
    private final MyDayListAdapterListener listener;
    private final boolean hideAnimation = true;
    /**
     * Tracks each row's swipe state under the key origen plus task id, so binder calls reach a
     * task's row whichever recycled view holds it.
     */
    private final ViewBinder binder = new ViewBinder();
    /**
     * Prefix joined to every task id to form binder keys; the same key is used when binding, when
     * closing a row in onSlide and when closing it after binding.
     */
    private final String origen;
    private final Fragment fragment;
    /**
     * When true, setList expands the first task and expand refreshes only the changed row instead
     * of the whole list.
     */
    private boolean firstOpen = false;
    /**
     * Button widths measured after layout, where 0 means not measured yet; wider holds the largest
     * width seen and, once non-zero, only grows.
     */
    private int completeWidth = 0;
    private int deleteWidth = 0;
    private int restoreWidth = 0;
    private int wider = 0;
    /**
     * Filter value read by the switch in onBindViewHolder: 0, 2 and 5 each pick a button set, and
     * any other value leaves the visibilities the switch would set untouched.
     */
    private int statusFilter = 0;
    /**
     * Labels, colours and icons for the action buttons; it is null until setList runs, and binding
     * with it null ends at the first label through the outer catch.
     */
    private GeneralCards generalCards;
    private final String whiteString = "#FFFFFF";

    public MyDayAdapter(FragmentActivity activity, MyDayListAdapterListener listener, Fragment fragment, String origen) {
        this.activity = activity;
        this.listener = listener;
        this.fragment = fragment;
        this.origen = origen;
        // Asks the binder to keep at most one row swiped open at a time.
        binder.setOpenOnlyOne(true);
    }
    /**
     * Same as the first constructor, but also sets firstOpen.
     */
    public MyDayAdapter(FragmentActivity activity, MyDayListAdapterListener listener,  Fragment fragment, String origen, boolean firstOpen) {
        this.activity = activity;
        this.listener = listener;
        this.fragment = fragment;
        this.origen = origen;
        binder.setOpenOnlyOne(true);
        this.firstOpen = firstOpen;
    }

    /**
     * Caches the row's views once per inflated layout, so rebinding does not look them up again.
     */
    static class ViewHolderAlert extends RecyclerView.ViewHolder {
        private final SwipeLayout swipeLayout;
        private final ImageView ivArrow;
        private final View ivArrowParent;
        private final TextView titleTV;
        private final TextView descTV;
        private final ImageView alertListRowEditModeIV;
        private final CustomClientWebView conteinerhtmlTV;
        private final ImageView btnDelete;
        private final ImageView btnComplete;
        private final ImageView btnRestore;
        private final ImageView ivCheck;
        private final ImageView ivDelete;
        private final ImageView ivRestore;
        private final RelativeLayout llDelete;
        private final RelativeLayout llComplete;
        private final RelativeLayout llRestore;
        private final TextView tvDelete;
        private final TextView tvComplete;
        private final TextView tvRestore;
        private final View viewRestore;
        private final View viewCheck;
        private final View viewDelete;
        private TextView tvDate;
        private final View layoutHiddenContentMyday;
        private final View parentVisibleRow;
        private final View parentButtonsRow;

        ViewHolderAlert(View row) {
            super(row);
            swipeLayout = row.findViewById(R.id.swipe_fresh);
            ivArrow = row.findViewById(R.id.ic_small_arrow_iv);
            ivArrowParent = row.findViewById(R.id.rl_small_arrow_iv);
            titleTV = row.findViewById(R.id.alertListTitleTV);
            descTV = row.findViewById(R.id.alertListDescTV);
            alertListRowEditModeIV = row.findViewById(R.id.alertListRowEditModeIV);
            conteinerhtmlTV = row.findViewById(R.id.tvHtml_contenier);
            btnDelete = row.findViewById(R.id.btn_delete);
            btnComplete = row.findViewById(R.id.btn_complete);
            btnRestore = row.findViewById(R.id.btn_restore);
            ivCheck = row.findViewById(R.id.iv_check);
            ivDelete = row.findViewById(R.id.iv_delete);
            ivRestore = row.findViewById(R.id.iv_restore);
            llDelete = row.findViewById(R.id.ll_delete);
            llComplete = row.findViewById(R.id.ll_complete);
            llRestore = row.findViewById(R.id.ll_restore);
            tvDelete = row.findViewById(R.id.tv_delete);
            tvComplete = row.findViewById(R.id.tv_complete);
            tvRestore = row.findViewById(R.id.tv_restore);
            viewRestore = row.findViewById(R.id.view_restore);
            viewCheck = row.findViewById(R.id.view_check);
            viewDelete = row.findViewById(R.id.view_delete);
            tvDate = row.findViewById(R.id.tvDate);
            layoutHiddenContentMyday = row.findViewById(R.id.layout_hidden_content_myday);
            parentVisibleRow = row.findViewById(R.id.top_card_layout_show);
            parentButtonsRow = row.findViewById(R.id.view_bottom_container);
        }
    }

    @NonNull
    @Override
    public ViewHolderAlert onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so its layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_myday, parent, false);
        return new ViewHolderAlert(view);
    }

    /**
     * Rebinds every row, so checked selectors pick up the current Branding.clientColor.
     */
    public void changeColorBranding() {
        notifyDataSetChanged();
    }

    public enum Gesture {SINGLE_CLICK, LONG_CLICK}

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderAlert viewHolderAlert, int position) {
        // Any exception while binding is printed and ends the bind, leaving the row with whatever
        // had been set before it.
        try {
            final Tasks taskItem = list.get(position);
            // Attaches this task's key to the recycled swipe layout, so later binder calls with
            // the same key reach this row.
            binder.bind((viewHolderAlert.swipeLayout), origen + taskItem.getId());
        viewHolderAlert.titleTV.setText(taskItem.getHeader());
        viewHolderAlert.descTV.setText(taskItem.getSubHeader());
        // Rows without showDate also clear the text, so a recycled view keeps no old date.
        if(!taskItem.isShowDate()){
            viewHolderAlert.tvDate.setText("");
            viewHolderAlert.tvDate.setVisibility(View.GONE);
        }else {
            viewHolderAlert.tvDate.setText(Lib.dateToPrettyTime(activity, taskItem.getCreateDate()));
            viewHolderAlert.tvDate.setVisibility(View.VISIBLE);
        }
        // Edit mode shows a 20dp selector over the ic_non_selected background: checked tasks get
        // the round tab tinted with the client colour, and unchecked ones an empty image tinted
        // gray. Otherwise the tint and background are cleared first, since the view may come from
        // an edit-mode bind, and the left icon loads at 25dp.
        if (isEditMode) {
            Lib.setLayoutSize(viewHolderAlert.alertListRowEditModeIV, Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 20));
            viewHolderAlert.alertListRowEditModeIV.setImageDrawable(null);
            viewHolderAlert.alertListRowEditModeIV.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_non_selected));
            if (taskItem.getChecked()) {
                viewHolderAlert.alertListRowEditModeIV.setImageResource(R.drawable.background_round_tab);
                ImageViewCompat.setImageTintList(viewHolderAlert.alertListRowEditModeIV, ColorStateList.valueOf(Branding.clientColor));
            } else {
                viewHolderAlert.alertListRowEditModeIV.setImageResource(0);
                ImageViewCompat.setImageTintList(viewHolderAlert.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
            }
        } else {
            ImageViewCompat.setImageTintList(viewHolderAlert.alertListRowEditModeIV, null);
            viewHolderAlert.alertListRowEditModeIV.setBackground(null);
            Lib.setLayoutSize(viewHolderAlert.alertListRowEditModeIV, Lib.convertDpToPixel(activity, 25), Lib.convertDpToPixel(activity, 25));
            Lib.loadImage(viewHolderAlert.alertListRowEditModeIV, taskItem.getLeftIcon());
        }
        // The button strip stays invisible until a slide starts, so it is not seen behind a closed
        // row.
        viewHolderAlert.parentButtonsRow.setVisibility(View.INVISIBLE);
        // Swipe and expansion exclude each other through two task flags. banExpanded, set below
        // for expanded rows, makes any slide close the row again. banSwipe, set while sliding and
        // cleared on close, stops the arrow from expanding the row.
        viewHolderAlert.swipeLayout.setSwipeListener(new Swipe() {
            @Override
            public void onClosed(SwipeLayout layout) {
                taskItem.setBanSwipe(false);
                viewHolderAlert.parentButtonsRow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSlide(SwipeLayout layout, float v) {
                if (taskItem.getBanExpanded()) {
                    binder.closeLayout((origen + taskItem.getId()));
                } else {
                    viewHolderAlert.parentButtonsRow.setVisibility(View.VISIBLE);
                    taskItem.setBanSwipe(true);
                }
            }

            @Override
            public void onOpened(SwipeLayout layout) {
            }
        });
        // Each button's text is the key of that action's label object.
        viewHolderAlert.tvComplete.setText(generalCards.getIconComplete().getLabel().getKey());
        viewHolderAlert.tvDelete.setText(generalCards.getIconDelete().getLabel().getKey());
        viewHolderAlert.tvRestore.setText(generalCards.getIconRestore().getLabel().getKey());
        // Color.parseColor throws on a malformed colour string. This catch then skips only the
        // remaining colours, so the row's buttons and listeners below are still bound.
        try {
        viewHolderAlert.llComplete.setBackgroundColor(Color.parseColor(generalCards.getIconComplete().getColor()));
        viewHolderAlert.llDelete.setBackgroundColor(Color.parseColor(generalCards.getIconDelete().getColor()));
        viewHolderAlert.llRestore.setBackgroundColor(Color.parseColor(generalCards.getIconRestore().getColor()));
        viewHolderAlert.tvComplete.setTextColor(Color.parseColor(generalCards.getIconComplete().getTextColor()));
        viewHolderAlert.tvDelete.setTextColor(Color.parseColor(generalCards.getIconDelete().getTextColor()));
        viewHolderAlert.tvRestore.setTextColor(Color.parseColor(generalCards.getIconRestore().getTextColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These loads sit outside the colour try, so the button icons still load when a colour
        // string fails to parse.
        Lib.loadImage(viewHolderAlert.btnComplete, generalCards.getIconComplete().getIcon());
        Lib.loadImage(viewHolderAlert.btnDelete, generalCards.getIconDelete().getIcon());
        Lib.loadImage(viewHolderAlert.btnRestore, generalCards.getIconRestore().getIcon());
        // A failure here skips the remaining in-row icons, tints and borders, but not the
        // visibility and listener setup below.
        try {
            Lib.loadImage(viewHolderAlert.ivArrow, generalCards.getIconExpand());
            Lib.loadImage(viewHolderAlert.ivCheck, generalCards.getIconComplete().getIcon());
            Lib.loadImage(viewHolderAlert.ivDelete, generalCards.getIconDelete().getIcon());
            Lib.loadImage(viewHolderAlert.ivRestore, generalCards.getIconRestoreInRow());

            ImageViewCompat.setImageTintList(viewHolderAlert.ivCheck, ColorStateList.valueOf(Color.parseColor(generalCards.getIconComplete().getColor())));
            ImageViewCompat.setImageTintList(viewHolderAlert.ivDelete, ColorStateList.valueOf(Color.parseColor(generalCards.getIconDelete().getColor())));
            ImageViewCompat.setImageTintList(viewHolderAlert.ivRestore, ColorStateList.valueOf(Color.parseColor(generalCards.getIconRestore().getColor())));

            // Each in-row button gets a border drawable built from white and its action colour;
            // the click handlers below pass the two in the opposite order.
            viewHolderAlert.viewCheck.setBackground( Lib.getDrawableBorder(activity,whiteString ,generalCards.getIconComplete().getColor()));
            viewHolderAlert.viewDelete.setBackground( Lib.getDrawableBorder(activity,whiteString ,generalCards.getIconDelete().getColor()));
            viewHolderAlert.viewRestore.setBackground( Lib.getDrawableBorder(activity,whiteString ,generalCards.getIconRestore().getColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All three start visible, so a recycled view does not keep another task's hidden state.
        viewHolderAlert.llComplete.setVisibility(View.VISIBLE);
        viewHolderAlert.llDelete.setVisibility(View.VISIBLE);
        viewHolderAlert.llRestore.setVisibility(View.VISIBLE);
        // A null flag counts as having no complete button, the same as any value other than 1.
        if (position == 0 && (taskItem.getHasCompletedButton() == null || taskItem.getHasCompletedButton() != 1)) {
            deleteView0 = viewHolderAlert.llDelete;
        }
        // Once wider and restoreWidth are both known, the widths are applied at once. Otherwise
        // each container is measured after layout and whichIsWider applies the largest width. Rows
        // bound before a measurement keep their own widths until they are bound again.
        if(wider != 0 && restoreWidth != 0){
            Lib.setLayoutWidth(viewHolderAlert.llComplete, wider);
            Lib.setLayoutWidth(viewHolderAlert.llDelete, wider);
            Lib.setLayoutWidth(viewHolderAlert.llRestore, wider);
        }
        else {
            viewHolderAlert.llComplete.post(() -> {
                completeWidth = viewHolderAlert.llComplete.getWidth();
                whichIsWider(viewHolderAlert.llDelete, viewHolderAlert.llComplete,viewHolderAlert.llRestore);
            });
            viewHolderAlert.llDelete.post(() -> {
                deleteWidth = viewHolderAlert.llDelete.getWidth();
                whichIsWider(viewHolderAlert.llDelete, viewHolderAlert.llComplete,viewHolderAlert.llRestore);
            });
            viewHolderAlert.llRestore.post(() -> {
                restoreWidth = viewHolderAlert.llRestore.getWidth();
                whichIsWider(viewHolderAlert.llDelete, viewHolderAlert.llComplete,viewHolderAlert.llRestore);
            });
        }
        // Sets the buttons and in-row buttons for the filter: 0 shows complete and delete, 2 shows
        // only restore, and 5 shows delete and restore.
        switch (statusFilter) {
            case 0:
                viewHolderAlert.llComplete.setVisibility(View.VISIBLE);
                viewHolderAlert.llDelete.setVisibility(View.VISIBLE);
                viewHolderAlert.llRestore.setVisibility(View.GONE);

                viewHolderAlert.viewCheck.setVisibility(View.VISIBLE);
                viewHolderAlert.viewDelete.setVisibility(View.VISIBLE);
                viewHolderAlert.viewRestore.setVisibility(View.GONE);
                break;
            case 2:
                viewHolderAlert.llComplete.setVisibility(View.GONE);
                viewHolderAlert.llDelete.setVisibility(View.GONE);
                viewHolderAlert.llRestore.setVisibility(View.VISIBLE);

                viewHolderAlert.viewCheck.setVisibility(View.GONE);
                viewHolderAlert.viewDelete.setVisibility(View.GONE);
                viewHolderAlert.viewRestore.setVisibility(View.VISIBLE);
                break;
            case 5:
                viewHolderAlert.llComplete.setVisibility(View.GONE);
                viewHolderAlert.llDelete.setVisibility(View.VISIBLE);
                viewHolderAlert.llRestore.setVisibility(View.VISIBLE);

                viewHolderAlert.viewCheck.setVisibility(View.GONE);
                viewHolderAlert.viewDelete.setVisibility(View.VISIBLE);
                viewHolderAlert.viewRestore.setVisibility(View.VISIBLE);
                break;
        }
        // These flag checks run after the switch and set every button's visibility, so the task's
        // flags decide the final result: 1 shows the button and its in-row counterpart, and null
        // or any other value hides both.
        if(null != taskItem.getHasCompletedButton() && taskItem.getHasCompletedButton() == 1) {
            viewHolderAlert.llComplete.setVisibility(View.VISIBLE);
            viewHolderAlert.viewCheck.setVisibility(View.VISIBLE);
        }else {
            viewHolderAlert.llComplete.setVisibility(View.GONE);
            viewHolderAlert.viewCheck.setVisibility(View.GONE);
        }

        if(null != taskItem.getHasDeletedButton() && taskItem.getHasDeletedButton() == 1) {
            viewHolderAlert.llDelete.setVisibility(View.VISIBLE);
            viewHolderAlert.viewDelete.setVisibility(View.VISIBLE);
        }else {
            viewHolderAlert.llDelete.setVisibility(View.GONE);
            viewHolderAlert.viewDelete.setVisibility(View.GONE);
        }

        if(null != taskItem.getHasRestoredButton() && taskItem.getHasRestoredButton() == 1) {
            viewHolderAlert.llRestore.setVisibility(View.VISIBLE);
            viewHolderAlert.viewRestore.setVisibility(View.VISIBLE);
        }else {
            viewHolderAlert.llRestore.setVisibility(View.GONE);
            viewHolderAlert.viewRestore.setVisibility(View.GONE);
        }
        // An expanded row always collapses, while a collapsed row expands only when it is not
        // mid-swipe; position is the one captured at bind time.
        viewHolderAlert.ivArrowParent.setOnClickListener(view -> {
            if (taskItem.isExpanded()) {
                this.expand(false,position);
            } else if (!taskItem.getBanSwipe()) {
                this.expand(true,position);
            }
        });
        // Taps outside edit mode do nothing.
        viewHolderAlert.alertListRowEditModeIV.setOnClickListener(view -> {
            if (isEditMode) {
                setCheck(taskItem, position);
            }
        });
        // The container buttons only report the task id; removing or updating the row is left to
        // the listener.
        viewHolderAlert.llComplete.setOnClickListener(view -> listener.onClickCheckButton(taskItem.getId()));
        viewHolderAlert.llRestore.setOnClickListener(view -> listener.onClickRestoreButton(taskItem.getId()));
        viewHolderAlert.llDelete.setOnClickListener(view -> listener.onClickTrashButton(taskItem.getId()));

        // Gives the in-row button a pressed look by turning the icon white and swapping the border
        // colours (a colour that cannot be read keeps the old border), then reports the task id.
        viewHolderAlert.viewCheck.setOnClickListener(view -> {
            ImageViewCompat.setImageTintList(viewHolderAlert.ivCheck, ColorStateList.valueOf(Color.parseColor(whiteString)));
            try {
            viewHolderAlert.viewCheck.setBackground( Lib.getDrawableBorder(activity,generalCards.getIconComplete().getColor(),whiteString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onClickCheckButton(taskItem.getId());
        });
        viewHolderAlert.viewRestore.setOnClickListener(view -> {
            ImageViewCompat.setImageTintList(viewHolderAlert.ivRestore, ColorStateList.valueOf(Color.parseColor(whiteString)));
            try {
            viewHolderAlert.viewRestore.setBackground( Lib.getDrawableBorder(activity,generalCards.getIconRestore().getColor(),whiteString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onClickRestoreButton(taskItem.getId());
        });
        viewHolderAlert.viewDelete.setOnClickListener(view -> {
            ImageViewCompat.setImageTintList(viewHolderAlert.ivDelete, ColorStateList.valueOf(Color.parseColor(whiteString)));
            try {
            viewHolderAlert.viewDelete.setBackground( Lib.getDrawableBorder(activity,generalCards.getIconDelete().getColor(),whiteString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onClickTrashButton(taskItem.getId());
        });

        // The row is reset to the collapsed look first, because the view may be recycled from an
        // expanded row; the block below undoes this for expanded tasks.
        taskItem.setBanExpanded(false);
        viewHolderAlert.layoutHiddenContentMyday.setVisibility(View.GONE);
        viewHolderAlert.titleTV.setMaxLines(1);
        viewHolderAlert.descTV.setMaxLines(1);
        if (taskItem.isExpanded()) {
            // HTML loads only when present and non-empty; a load error is printed and the rest of
            // the expanded layout still applies.
            if (taskItem.getHtml() != null && !taskItem.getHtml().isEmpty()) {
                viewHolderAlert.conteinerhtmlTV.initView(activity, null, null, this.fragment);
                try {
                    viewHolderAlert.conteinerhtmlTV.loadDataWithBaseURL(null, taskItem.getHtml(), "text/html", "UTF-8", null);
                    viewHolderAlert.conteinerhtmlTV.setVerticalScrollBarEnabled(false);
                    viewHolderAlert.conteinerhtmlTV.setHorizontalScrollBarEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewHolderAlert.titleTV.setMaxLines(Integer.MAX_VALUE);
            viewHolderAlert.descTV.setMaxLines(Integer.MAX_VALUE);
            taskItem.setBanExpanded(true);
            // Replaces the expand icon loaded earlier with the collapse icon.
            Lib.loadImage(viewHolderAlert.ivArrow, generalCards.getIconCollapse());
            viewHolderAlert.layoutHiddenContentMyday.setVisibility(View.VISIBLE);
        }
        // A row that is not mid-swipe is closed on every bind, so a rebind does not leave it
        // showing as open.
        if (!taskItem.getBanSwipe()) {
            binder.closeLayout((origen + taskItem.getId()));
        }

        // After layout, the hidden button strip is given the visible row's height so the buttons
        // line up with it.
        viewHolderAlert.parentVisibleRow.post(() -> {
            Lib.setLayoutHeight(viewHolderAlert.parentButtonsRow, viewHolderAlert.parentVisibleRow.getHeight());
        });
        // Called on every bind, so the listener is told once for each row bound.
        listener.resize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Makes the button widths equal. It acts once the complete and delete widths are both known,
     * or once wider is already set. For example, complete 120 and delete 90 give wider 120 for
     * those two; a later restore width of 140 raises wider to 140 and sizes all three. A restore
     * width of 0 leaves the restore view unsized.
     */
    private void whichIsWider(View deleteView, View completeView,View restoreView ){
        if(completeWidth != 0 && deleteWidth != 0 || wider != 0){
            if(wider == 0) {
                wider = Math.max(completeWidth,deleteWidth);
            }
            if(restoreWidth != 0) {
                wider = Math.max(wider,restoreWidth);
                Lib.setLayoutWidth(restoreView, wider);
            }
            Lib.setLayoutWidth(deleteView, wider);
            Lib.setLayoutWidth(completeView, wider);
            if(this.deleteView0 != null) Lib.setLayoutWidth(this.deleteView0, wider);
        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Flips the task's check and rebinds only that row; the list slot already holds the same
     * object.
     */
    private void setCheck(Tasks tasks, int positionChecked) {
        tasks.setChecked(!tasks.getChecked());
        list.set(positionChecked, tasks);
        notifyItemChanged(positionChecked);
    }

    /**
     * The first task is expanded only when firstOpen is set and the list is non-empty; a full
     * refresh then rebinds every row with the new cards and filter.
     */
    public void setList(List<Tasks> alertsList, GeneralCards colorsCards, int statusFilter) {
        this.generalCards = colorsCards;
        this.list.clear();
        this.list.addAll(alertsList);
        if (firstOpen && !this.list.isEmpty()) {
            this.list.get(0).setExpanded(true);
        }
        this.statusFilter = statusFilter;
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode clears every check, so no check carries into the next edit session.
     */
    public void enableEditMode(boolean enable) {
        isEditMode = enable;
        if (!isEditMode) {
            for (Tasks taskItem : list) taskItem.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Outside edit mode the checks stay unchanged, but every row is still rebound.
     */
    public void checkAll(boolean check) {
        if (isEditMode) {
            for (Tasks taskItem : list) taskItem.setChecked(check);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the task's expanded flag and rebinds: only that row when firstOpen is set, otherwise
     * the whole list.
     */
    public void expand(boolean open, int position) {
        final Tasks item = list.get(position);
        item.setExpanded(open);
        if (firstOpen) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Each button callback receives the task id, and resize is called at the end of every row
     * bind.
     */
    public interface MyDayListAdapterListener {
        void onClickCheckButton(String taskId);
        void onClickRestoreButton(String taskId);
        void onClickTrashButton(String taskId);
        void resize();
    }


}
