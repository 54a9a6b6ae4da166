/*
 * Shows a searchable, filterable list of three-way-call helpers fetched from a service, and lets
 * the user add a helper, delete one or request a call with one. threeWayCallList holds every
 * loaded helper, kept sorted with ThreeWayCallItemComparator. applyFilter rebuilds
 * filteredThreeWayCallList from it, using the search text and the filter committed in the
 * right-side menu, then refreshes the adapter. A call request sends one message and then polls its
 * status after a delay given by the response, repeating while the status is 0 and keepCallRequest
 * stays true. A global layout listener infers the soft keyboard state from the visible window
 * height and swaps the bottom toolbar for a search toolbar while it is open.
 */
package com.pridalor.nm.view.threewaycall;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.ThreeWayCallItemComparator;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.HelperDeleteMessage;
import com.pridalor.nm.model.message.HelperRequestMessage;
import com.pridalor.nm.model.message.HelperRequestStatusMessage;
import com.pridalor.nm.model.message.ThreeWayCallMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.model.rest.response.HelperListResponse;
import com.pridalor.nm.model.rest.response.HelperRequestResponse;
import com.pridalor.nm.model.rest.response.HelperRequestStatusResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.myday.MyDayDividerItemDecoration;
import com.pridalor.nm.view.threewaycall.adapters.ThreeWayCallListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ThreeWayCallListFragment extends ExtFragment implements ThreeWayCallListAdapter.ThreeWayCallListAdapterListener,
        ThreeWayCallAddHelperFragment.ThreeWayCallAddHelperFragmentListener {
    /**
     * Rebuilt from scratch by every applyFilter call; it holds the same item objects as
     * threeWayCallList, which is why a delete removes the item from both lists.
     */
    public ArrayList<ThreeWayCallItem> filteredThreeWayCallList = new ArrayList<>();
    /**
     * Every loaded or added helper, re-sorted after each change; it is the only source applyFilter
     * reads from.
     */
    private ArrayList<ThreeWayCallItem> threeWayCallList = new ArrayList<>();

    private FragmentActivity activity;

    /**
     * Built lazily on the first setFilter call and reused on every later opening of the filter
     * menu.
     */
    private SelectableListAdapter adapterFilter;
    private ThreeWayCallListAdapter adapter;

    private AppCompatButton btnEdit;
    private TextView txtRightAction;
    /**
     * Taken from the helper list response and passed to the add-helper screen; it is still the
     * empty string if Add is pressed before the list has loaded.
     */
    private String distributorLbl = "";

    /**
     * Row picked in the filter menu but not yet applied; applyFilters maps 0, 1 and 2 to ALL,
     * ACTIVE and PENDING, in the order the rows are added in setFilter.
     */
    private int tempFilterByState = 0;
    /**
     * Row of the filter that was last applied; setFilter moves the menu highlight back to it when
     * an unapplied choice was left behind.
     */
    private int selectedFilterByState = 0;
    /**
     * Kept as a field so it can be removed from the view tree observer both on view detach and in
     * onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Last keyboard state that was detected, so the toolbars change only on an open/closed
     * transition and not on every layout pass.
     */
    private boolean keyboardIsOpen = false;
    /**
     * Status polling continues only while this is true. callRequest sets it; callCancelRequest and
     * onDestroyView clear it.
     */
    private boolean keepCallRequest = false;
    /**
     * Derived from the chosen row in applyFilters and read by applyFilter; null after
     * onDestroyView.
     */
    private Types.ThreeWayCallFilterType filterByType = Types.ThreeWayCallFilterType.ALL;

    private View rightActionTitleView;
    private View drawableClose;
    private CustomEditText etSearch;
    private View rightActionParentView;

    /**
     * Each service helper is kept so onDestroyView can stop its call; only the status helper is
     * also stopped by callCancelRequest.
     */
    private ServiceApiHelper serviceApiHelperList;
    private ServiceApiHelper serviceApiHelperCallRequest;
    private ServiceApiHelper serviceApiHelperCallRequestStatus;
    private ServiceApiHelper serviceApiDeleteHelper;
    /**
     * Set in onCreateView and cleared on the first onResume, so the list is fetched once per view;
     * onShowHelperList appends rather than replaces, so a second fetch would duplicate every
     * helper.
     */
    private boolean firstOnResume;
    /**
     * Read from the "TITLE" argument in onCreate and shown in the toolbar by onCreateView.
     */
    public String titleStr;

    /**
     * Stores the title under "TITLE", the same key onCreate reads back after the fragment is
     * created or recreated.
     */
    public static ThreeWayCallListFragment newInstance(String title) {
        ThreeWayCallListFragment fragment = new ThreeWayCallListFragment();

        Bundle args = new Bundle();
        args.putString("TITLE", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments titleStr stays null, and a null title is passed to changeTitleToolbar.
        if (getArguments() != null) {
            titleStr = getArguments().getString("TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // parentView is inherited from ExtFragment; the keyboard listener, applyFilter and the
        // search helpers all look views up through it.
        this.parentView = inflater.inflate(R.layout.fragment_list_three_way_call, container, false);

        // list item for filter
        this.rightActionParentView = inflater.inflate(R.layout.view_filter_three_way_call, null);

        // Paired with onReady, which runs once the helper list is shown or when a request fails
        // while the app is visible.
        this.onProgress();
        // The list fetch waits for onResume so it runs after the view and adapter here are set up.
        this.firstOnResume = true;

        View rlToolbarView = parentView.findViewById(R.id.toolbar);

        this.txtRightAction = parentView.findViewById(R.id.tv_right_action);
        this.btnEdit = parentView.findViewById(R.id.btn_action);

        RecyclerView rvListView = parentView.findViewById(R.id.rv_three_way_call);

        // fields list view
        rvListView.addItemDecoration(new MyDayDividerItemDecoration(this.activity, false));
        rvListView.setHasFixedSize(true);
        rvListView.setLayoutManager(new LinearLayoutManager(this.activity));
        // onAttach runs before onCreateView, so this.activity is already set here when the host is
        // a FragmentActivity.
        this.adapter = new ThreeWayCallListAdapter(this.activity, this, this);
        rvListView.setAdapter(this.adapter);

        this.changeTitleToolbar(this.titleStr);

        View clSubToolbar = parentView.findViewById(R.id.cl_sub_toolbar);
        // The sub toolbar is hidden, although its background is still coloured below.
        clSubToolbar.setVisibility(View.GONE);

        this.etSearch = parentView.findViewById(R.id.et_search_list);
        this.etSearch.setHint(LocStringUtil.getString(this.activity, R.string.LBL_SEARCH));

        ImageView imgSearchIcon = parentView.findViewById(R.id.img_icon_search);
        this.drawableClose = parentView.findViewById(R.id.img_icon_search_check);

        this.rightActionTitleView = parentView.findViewById(R.id.right_action);

        View layoutSearch = parentView.findViewById(R.id.layout_parent_search);

        TextView tvTitle = parentView.findViewById(R.id.tv_title_threeway);

        rlToolbarView.setBackgroundColor(Branding.appTopToolbarColor);
        this.txtRightAction.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));
        tvTitle.setText(LocStringUtil.getString(this.activity, R.string.THREEWAYCALL_LBL_TAG));

        clSubToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        this.etSearch.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));

        // Toggles search mode: closing clears the text and reapplies the filter through
        // cancelSearch before hiding the field, and the bordered background moves between the icon
        // and the whole search layout.
        imgSearchIcon.setOnClickListener(view -> {
            if (this.etSearch.getVisibility() == View.VISIBLE) {
                this.cancelSearch();
                this.etSearch.setVisibility(View.GONE);
                this.drawableClose.setVisibility(View.GONE);
                this.rightActionTitleView.setVisibility(View.VISIBLE);
                layoutSearch.setBackground(null);
                imgSearchIcon.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.background_border_search));
            } else {
                this.etSearch.setVisibility(View.VISIBLE);
                this.drawableClose.setVisibility(View.VISIBLE);
                this.rightActionTitleView.setVisibility(View.GONE);
                this.etSearch.requestFocus();
                Lib.showSoftKeyboard(this.activity, this.etSearch);
                layoutSearch.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.background_border_search));
                imgSearchIcon.setBackground(null);
            }
        });

        // right title toolbar
        txtRightAction.setText(LocStringUtil.getString(this.activity, R.string.FILTER_LBL_TAG));
        this.rightActionTitleView.setVisibility(View.VISIBLE);
        // Opens the filter menu; nothing is filtered until Apply or Clear is pressed there.
        this.rightActionTitleView.setOnClickListener(view -> this.openFilterView());

        // not found list
        TextView emptyTV = parentView.findViewById(R.id.emptyListTV);
        emptyTV.setText(LocStringUtil.getString(this.activity, R.string.NO_HELPERS_FOUND_LBL_TAG));
        emptyTV.setTextColor(ContextCompat.getColor(this.activity, R.color.ltGray2));
        emptyTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // search keyboard toolbar
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);

        btnLeft.setText(LocStringUtil.getString(this.activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(this.activity, R.string.SEARCH_LBL_TAG));

        // Close and Search on the keyboard toolbar do exactly what the clear icon and the IME
        // search action do.
        btnLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB();
            }
        });

        btnRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchSearchCB();
            }
        });

        // Only the IME search action is consumed (true); any other action returns false and gets
        // the default handling.
        this.etSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.performSearch();
                return true;
            }

            return false;
        });

        // Typing does not filter the list; it only shows the clear icon while text is present, and
        // filtering waits for a search action.
        this.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (etSearch.length() > 0) {
                    drawableClose.setVisibility(View.VISIBLE);
                } else {
                    drawableClose.setVisibility(View.GONE);
                }
            }
        });

        // Same exit from search mode as tapping the search icon while the field is visible.
        this.drawableClose.setOnClickListener(view -> {
            this.cancelSearch();
            this.etSearch.setVisibility(View.GONE);
            this.drawableClose.setVisibility(View.GONE);
            this.rightActionTitleView.setVisibility(View.VISIBLE);
            layoutSearch.setBackground(null);

            imgSearchIcon.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.background_border_search));
        });

        // detect the keyboard opening from the visible window height
        this.treeObserver = () -> {
            // The listener can still fire after onDestroyView has nulled parentView, so it returns
            // early then.
            if (parentView == null) {
                return;
            }

            Rect r = new Rect();

            // r will be populated with the coordinates of the area still visible.
            parentView.getWindowVisibleDisplayFrame(r);

            // Root height minus visible frame height, in pixels; for example a root of 2200 and a
            // visible frame of 1400 gives 800, which is over 500 and counts as the keyboard being
            // open.
            int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
            if (heightDiff > 500) {
                // if more than 500 pixels, its probably a keyboard...
                if (!this.keyboardIsOpen) {
                    shouldHideBottomToolbar(true);

                    LinearLayout rlSearchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                    if (rlSearchToolbar != null) {
                        rlSearchToolbar.setVisibility(View.VISIBLE);
                    }
                    // Set only after the toolbars have been switched, so the next layout pass with
                    // the keyboard still up changes nothing.
                    this.keyboardIsOpen = true;
                }
            } else if (this.keyboardIsOpen) {
                LinearLayout rlSearchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                if (rlSearchToolbar != null) {
                    rlSearchToolbar.setVisibility(View.GONE);
                }
                shouldHideBottomToolbar(false);
                this.keyboardIsOpen = false;
            }
        };

        // Removed again on detach or in onDestroyView, whichever comes first.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }

            @Override
            public void onViewAttachedToWindow(View view) {
            }
        });

        // action button
        this.btnEdit.setVisibility(View.VISIBLE);
        // The button label is the localised add-helper text prefixed with "+ ", tinted below with
        // the client colour.
        this.btnEdit.setText("+ " + LocStringUtil.getString(this.activity, R.string.THREEWAYCALL_ADD_HELPER_LBL_TAG));
        this.btnEdit.setOnClickListener(view -> this.addHelper());
        ViewCompat.setBackgroundTintList(this.btnEdit, ColorStateList.valueOf(Branding.clientColor));

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar images are recoloured on every resume, not only the first one.
        StartupActivity.setColorToImages(parentView.findViewById(R.id.toolbar));

        // Only the first resume after onCreateView loads the helper list.
        if (this.firstOnResume) {
            this.firstOnResume = false;
            this.getHelperList();
        }
    }

    @Override
    public void onDestroyView() {
        // stop all services; a status check still posted is dropped
        this.keepCallRequest = false;
        // Each stopCall is guarded because a service helper exists only once its request has been
        // sent.
        if (this.serviceApiHelperList != null) {
            this.serviceApiHelperList.stopCall();
        }
        if (this.serviceApiDeleteHelper != null) {
            this.serviceApiDeleteHelper.stopCall();
        }
        if (this.serviceApiHelperCallRequest != null) {
            this.serviceApiHelperCallRequest.stopCall();
        }
        if (this.serviceApiHelperCallRequestStatus != null) {
            this.serviceApiHelperCallRequestStatus.stopCall();
        }

        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }

        // clear right menu
        ((StartupActivity) this.activity).clearViewInRightMenu();

        // clear
        this.threeWayCallList = null;
        this.filteredThreeWayCallList = null;
        this.filterByType = null;

        this.rightActionTitleView = null;
        this.drawableClose = null;
        this.etSearch = null;
        this.rightActionParentView = null;
        this.txtRightAction = null;
        this.btnEdit = null;

        // list
        this.adapterFilter = null;
        this.adapter = null;

        // services
        this.serviceApiHelperList = null;
        this.serviceApiHelperCallRequest = null;
        this.serviceApiHelperCallRequestStatus = null;
        this.serviceApiDeleteHelper = null;

        this.activity = null;
        this.treeObserver = null;
        this.parentView = null;

        // super.onDestroyView runs last, after this fragment's own views and services have been
        // released.
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reads the night bits from the current resources configuration rather than from
        // newConfig, and reacts only when the mode is plainly light or night, not undefined.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // light or night
        if (currentNightMode == Configuration.UI_MODE_NIGHT_NO || currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            handleDarkMode();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back removes this fragment through FragmentUtil using the host activity.
        FragmentUtil.remove(this.activity);
    }

    // ******************************************
    // CALLBACKS
    // ******************************************
    @Override
    public void onThreeWayCallItemSelected(final ThreeWayCallItem threeWayCallItem) {
        // delete selected
        OnOneClickListener dialogCb = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // remove from list
                filteredThreeWayCallList.remove(threeWayCallItem);
                threeWayCallList.remove(threeWayCallItem);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // call api services
                List<String> list = new ArrayList<>();
                // The delete request carries only this item's distributorId; onDeleteHelper then
                // re-sorts and re-filters the lists that have already changed.
                list.add(threeWayCallItem.distributorId);
                deleteHelper(list);

                // Expects the clicked view's tag to hold the confirmation Dialog so it can be
                // cancelled here.
                Dialog dialog = (Dialog) v.getTag();
                dialog.cancel();
            }
        };

        // For example "Ana" and "Lee" give "Ana Lee"; string concatenation renders a null name
        // part as the text null.
        String fullName = threeWayCallItem.firstName + " " + threeWayCallItem.lastName;
        String msg = String.format(LocStringUtil.getString(this.activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), fullName);

        Lib.ShowAlertDialog(this.activity,
                LocStringUtil.getString(this.activity, R.string.DELETE_LBL_TAG),
                msg,
                LocStringUtil.getString(this.activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(this.activity, R.string.NO_LBL_TAG),
                dialogCb,
                null
        );
    }

    @Override
    public void onNewHelperAdded(HelperAddResponse response) {
        try {
            // Makes the filter entry in the toolbar visible again.
            this.rightActionTitleView.setVisibility(View.VISIBLE);

            this.threeWayCallList.add(response.getHelper());
            Collections.sort(this.threeWayCallList, new ThreeWayCallItemComparator());
            this.applyFilter();

            // The server's text is shown in a simple OK dialog when present; a null text shows
            // nothing.
            String txt = response.getText();
            if (txt != null) {
                Lib.ShowSimpleAlertDialog(this.activity, null, txt, LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
            }
        } catch (Exception e) {
            // Any failure, such as a malformed response, is only printed, and the list stays as it
            // was.
            e.printStackTrace();
        }
    }

    // ******************************************
    // PRIVATE
    // ******************************************
    private void handleDarkMode() {
        this.txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (this.adapterFilter != null) {
            this.adapterFilter.setEnableColorFilterDarkMode(true);
        }
    }

    private void performSearch() {
        // Finds the same search field through parentView; the keyboard is hidden before the list
        // is filtered.
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, etSearch);

        this.applyFilter();
    }

    private void cancelSearch() {
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, etSearch);
        // The text is cleared before applyFilter, so the full list returns, still narrowed by the
        // active status filter.
        etSearch.setText("");

        this.applyFilter();
    }

    private void addHelper() {
        // The new helper comes back through onNewHelperAdded, because this fragment registers
        // itself as the listener.
        ThreeWayCallAddHelperFragment addHelperFragment = ThreeWayCallAddHelperFragment.newInstance(this.distributorLbl);
        addHelperFragment.setListener(this);
        FragmentUtil.add(this.activity, addHelperFragment, true);
    }

    /**
     * Tags the first helper whose distributorId matches with the request id, then schedules one
     * status check after Globals.helperCallStatusDelay seconds; a null distributorId schedules
     * nothing, which ends the polling.
     */
    private void initRequestCall(String distributorId, int requestId) {
        if (distributorId != null) {
            for (ThreeWayCallItem threeWayCallItem : this.threeWayCallList) {
                if (threeWayCallItem.distributorId.equals(distributorId)) {
                    threeWayCallItem.requestId = requestId;
                    break;
                }
            }

            // wait to get status; a cancel in the meantime drops the check
            Handler handler = new Handler();
            // keepCallRequest is read when the runnable runs, not when it is posted, so a cancel
            // or onDestroyView during the wait drops the check.
            Runnable r = () -> {
                if (this.keepCallRequest) {
                    this.callRequestStatus(requestId);
                }
            };

            // Seconds converted to milliseconds; for example a delay of 5 posts the check 5000 ms
            // later.
            handler.postDelayed(r, Globals.helperCallStatusDelay * 1000); // n seconds
        }
    }

    /**
     * Marks the first helper holding this request id with status 1 and the server text, then
     * redraws the list; when no helper matches, nothing changes.
     */
    private void successRequestCall(int requestId, String text) {
        for (ThreeWayCallItem threeWayCallItem : this.threeWayCallList) {
            if (threeWayCallItem.requestId == requestId) {
                threeWayCallItem.requestStatus = 1;
                threeWayCallItem.requestStatusStr = text;

                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }

    private void applyFilter() {
        // Cleared first because both branches below only add items.
        this.filteredThreeWayCallList.clear();

        View emptyView = parentView.findViewById(R.id.empty_view);
        // Hidden up front and shown again at the end only if nothing survives the search and the
        // filter.
        emptyView.setVisibility(View.GONE);

        EditText searchEt = parentView.findViewById(R.id.et_search_list);

        // search
        String searchString = searchEt.getText().toString().trim().toUpperCase();
        if (searchString.length() > 0) {
            for (ThreeWayCallItem threeWayCallItem : this.threeWayCallList) {
                // The else-if adds each helper at most once, even when both the first and the last
                // name match, and the sorted order of the full list is kept.
                if (threeWayCallItem.firstName != null && threeWayCallItem.firstName.toUpperCase().contains(searchString)) {
                    this.filteredThreeWayCallList.add(threeWayCallItem);
                } else if (threeWayCallItem.lastName != null && threeWayCallItem.lastName.toUpperCase().contains(searchString)) {
                    this.filteredThreeWayCallList.add(threeWayCallItem);
                }
            }
        } else {
            this.filteredThreeWayCallList.addAll(this.threeWayCallList);
        }

        // filter
        if (this.filterByType != Types.ThreeWayCallFilterType.ALL) {
            // Removals are collected and applied after the loop, because removing from a list
            // while iterating over it with for-each throws ConcurrentModificationException.
            ArrayList<ThreeWayCallItem> removeList = new ArrayList<>();

            for (ThreeWayCallItem threeWayCallItem : this.filteredThreeWayCallList) {
                switch (this.filterByType) {
                    case ACTIVE: {
                        if (threeWayCallItem.getStatus() != Types.HelperStatusType.ACCEPTED) {
                            removeList.add(threeWayCallItem);
                        }

                        break;
                    }

                    case PENDING: {
                        if (threeWayCallItem.getStatus() != Types.HelperStatusType.PENDING) {
                            removeList.add(threeWayCallItem);
                        }

                        break;
                    }
                }
            }

            this.filteredThreeWayCallList.removeAll(removeList);
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (this.filteredThreeWayCallList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    //*********************************************
    // SEARCH KEYBOARD TOOLBAR
    //*********************************************
    private void keyboardToolbarSearchSearchCB() {
        this.performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        this.cancelSearch();
    }

    //*********************************************
    // SERVICE CALLS
    //*********************************************
    private void getHelperList() {
        // Helper list request with message code 13; the list and delete requests pass true for the
        // enqueue flag, and the call and status requests pass false.
        RequestObject requestObject = new RequestObject(ThreeWayCallMessage.create(), 13);
        this.serviceApiHelperList = ServiceApiHelper.getInstance(this.activity);
        // A successful reply fills the list; a message or HTTP failure goes to onFailure.
        this.serviceApiHelperList.enqueue(requestObject, true, new ServiceApiHelper.CallBack<HelperListResponse>() {
            @Override
            public void onMsgReceive(HelperListResponse helperListResponse) {
                onShowHelperList(helperListResponse);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void deleteHelper(List<String> list) {
        // Delete request with message code 15; the JSON reply body is ignored.
        RequestObject requestObject = new RequestObject(HelperDeleteMessage.create(list), 15);
        this.serviceApiDeleteHelper = ServiceApiHelper.getInstance(this.activity);
        this.serviceApiDeleteHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject json) {
                onDeleteHelper();
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Sets keepCallRequest before sending, so the status checks that follow this reply are allowed
     * to run; the adapter is refreshed right after the request is queued.
     */
    public void callRequest(ThreeWayCallItem threeWayCallItem) {
        this.keepCallRequest = true;

        // Call request with message code 16; its reply leads to onCallRequest and then the first
        // scheduled status check.
        RequestObject requestObject = new RequestObject(HelperRequestMessage.create(threeWayCallItem), 16);
        this.serviceApiHelperCallRequest = ServiceApiHelper.getInstance(this.activity);
        this.serviceApiHelperCallRequest.enqueue(requestObject, false, new ServiceApiHelper.CallBack<HelperRequestResponse>() {
            @Override
            public void onMsgReceive(HelperRequestResponse helperRequestResponse) {
                onCallRequest(helperRequestResponse);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops only the status polling; a call request still in flight still reaches onCallRequest,
     * but the check it schedules is dropped because keepCallRequest is now false.
     */
    public void callCancelRequest() {
        this.keepCallRequest = false;

        if (this.serviceApiHelperCallRequestStatus != null) {
            this.serviceApiHelperCallRequestStatus.stopCall();
            this.serviceApiHelperCallRequestStatus = null;
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Status request with message code 18; each poll replaces the stored helper, so a cancel stops
     * the most recent one.
     */
    private void callRequestStatus(int requestId) {
        RequestObject requestObject = new RequestObject(HelperRequestStatusMessage.create(requestId), 18);
        this.serviceApiHelperCallRequestStatus = ServiceApiHelper.getInstance(this.activity);
        this.serviceApiHelperCallRequestStatus.enqueue(requestObject, false, new ServiceApiHelper.CallBack<HelperRequestStatusResponse>() {
            @Override
            public void onMsgReceive(HelperRequestStatusResponse helperRequestStatusResponse) {
                onCallRequestStatus(helperRequestStatusResponse);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    //*********************************************
    // SERVICE CALLS CALLBACKS
    //*********************************************
    private void onShowHelperList(HelperListResponse response) {
        // Stores the distributor label, appends the helpers, sorts them, filters them and ends the
        // progress state; if any step throws, the error is only printed and onReady is not
        // reached.
        try {
            this.distributorLbl = response.getDistributionLBL();

            this.threeWayCallList.addAll(response.getHelpers());
            Collections.sort(this.threeWayCallList, new ThreeWayCallItemComparator());
            this.applyFilter();
            onReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteHelper() {
        try {
            Collections.sort(this.threeWayCallList, new ThreeWayCallItemComparator());
            this.applyFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the polling cycle for the helper named in the reply.
     */
    private void onCallRequest(HelperRequestResponse response) {
        try {
            String distributorId = response.getDistributorId();
            // A negative request id is normalised to -1; for example -5 becomes -1.
            int requestId = response.getRequestId() >= 0 ? response.getRequestId() : -1;
            // Stored globally, so this delay also applies to every later status check in the
            // cycle.
            Globals.helperCallStatusDelay = response.getStatusRequestDelay();
            this.initRequestCall(distributorId, requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether to poll again or to finish the request.
     */
    private void onCallRequestStatus(HelperRequestStatusResponse response) {
        try {
            int requestId = response.getRequestId() >= 0 ? response.getRequestId() : -1;
            String distributorId = response.getDistributorId();
            // A negative status is normalised to -1, which is non-zero and so ends the polling
            // below.
            int requestStatus = response.getRequestStatus() >= 0 ? response.getRequestStatus() : -1;
            String text = response.getText();

            // Status 0 schedules another check through initRequestCall; any other value marks the
            // helper as done through successRequestCall, which always writes status 1 with the
            // reply's text.
            if (requestStatus == 0) {
                // keep checking while the request is not cancelled
                if (this.keepCallRequest) {
                    this.initRequestCall(distributorId, requestId);
                }
            } else {
                this.successRequestCall(requestId, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every request failure: while the app is visible it ends both progress states and
     * shows a generic error dialog; otherwise it only sets the inherited pendingPop flag.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) { // test if app was minimized during request
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(this.activity, null, false);
            } else {
                this.pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*********************************************
    // RIGHT MENU BAR
    //*********************************************
    private void setFilter() {
        if (this.adapterFilter == null) {
            ArrayList<String> filtersList = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> iconsList = new ArrayList<>();

            // add items
            filtersList.add(LocStringUtil.getString(this.activity, R.string.ALL_LBL_TAG));
            filtersList.add(LocStringUtil.getString(this.activity, R.string.ACTIVE_LBL_TAG));
            filtersList.add(LocStringUtil.getString(this.activity, R.string.PENDING_LBL_TAG));

            iconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_all, ContextCompat.getColor(this.activity, R.color.color_state_1)));
            iconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_active, ContextCompat.getColor(this.activity, R.color.color_state_2)));
            iconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_pending, ContextCompat.getColor(this.activity, R.color.color_state_3)));

            // fields list view
            RecyclerView recyclerView = this.rightActionParentView.findViewById(R.id.rv_filter);
            TextView filterTitleTV = this.rightActionParentView.findViewById(R.id.tv_filter_title);
            filterTitleTV.setText(LocStringUtil.getString(this.activity, R.string.FILTER_BY_LBL_TAG));

            DividerItemDecoration itemDecorationUpdate = new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL);
            Drawable dividerDrawableUpdate = ContextCompat.getDrawable(this.activity, R.drawable.background_recycler_divider_transparent);
            if (dividerDrawableUpdate != null) {
                itemDecorationUpdate.setDrawable(dividerDrawableUpdate);
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
            this.adapterFilter = new SelectableListAdapter(filtersList, null, iconsList, 0);
            // A tap only moves the highlight and records the pending choice; the visible list
            // changes only when Apply runs applyFilters.
            this.adapterFilter.setListener((stateType, pos) -> {
                this.adapterFilter.setSelectedPos(pos);

                this.tempFilterByState = stateType;
            });
            recyclerView.addItemDecoration(itemDecorationUpdate);
            recyclerView.setAdapter(this.adapterFilter);

            ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        } else {
            // Discards a selection left in the menu without Apply by moving the highlight and the
            // pending choice back to the applied filter.
            if (this.tempFilterByState != this.selectedFilterByState) {
                this.adapterFilter.setSelectedPos(this.selectedFilterByState);
                this.tempFilterByState = this.selectedFilterByState;
            }
        }

        // Enabled on every opening, the first one included.
        this.adapterFilter.setEnableColorFilterDarkMode(true);
    }

    /**
     * Prepares or resets the filter menu, gives it to the activity's right menu with the Apply and
     * Clear callbacks, opens it and hides the search keyboard.
     */
    private void openFilterView() {
        this.setFilter();

        View.OnClickListener applyCb = v -> this.applyFilters();
        View.OnClickListener clearCb = v -> this.clearFilters();

        StartupActivity activity = (StartupActivity) this.activity;
        activity.setViewInRightMenu(this.rightActionParentView, applyCb, clearCb);
        activity.openRightMenu();

        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, etSearch);
    }

    /**
     * Commits the pending choice and maps it to a filter type; a value outside 0 to 2 leaves
     * filterByType unchanged, though selectedFilterByState still takes it.
     */
    private void applyFilters() {
        // set main filter states
        this.selectedFilterByState = this.tempFilterByState;

        if (this.tempFilterByState == 0) {
            this.filterByType = Types.ThreeWayCallFilterType.ALL;
        } else if (this.tempFilterByState == 1) {
            this.filterByType = Types.ThreeWayCallFilterType.ACTIVE;
        } else if (this.tempFilterByState == 2) {
            this.filterByType = Types.ThreeWayCallFilterType.PENDING;
        }

        // The current search text stays in effect; only the status filter changes here.
        this.applyFilter();

        this.closeFilterView();
    }

    /**
     * Resets both the pending and the applied choice to 0 and the type to ALL, then refilters and
     * closes the menu.
     */
    private void clearFilters() {
        this.selectedFilterByState = 0;
        this.tempFilterByState = 0;
        this.filterByType = Types.ThreeWayCallFilterType.ALL;

        this.applyFilter();

        this.closeFilterView();
    }

    /**
     * Closes the right menu; when the keyboard is open it is hidden first and the menu closes 120
     * ms later instead of at once.
     */
    private void closeFilterView() {
        StartupActivity activity = (StartupActivity) this.activity;

        if (this.keyboardIsOpen) {
            Lib.hideSoftKeyboard(this.activity, this.parentView);
            Handler handler = new Handler();
            Runnable r = activity::closeRightMenu;
            handler.postDelayed(r, 120);
        } else {
            activity.closeRightMenu();
        }
    }
}
