/*
 * Shows a paged list of members fetched from the server, with a search field, a filter-and-sort
 * panel placed in the host activity's right menu, and per-row actions: details, share sheet,
 * reminder, state change and delete. Every list request is built from one shared LazyModel;
 * applyFilter, the scroll listener, pull-to-refresh, branding updates and the share callback set
 * its search, filter, sort and start index before a fetch. Each response is appended to memberList
 * by showMembersList and handed to MemberListAdapter. Edits and deletions go to the server first;
 * on success they patch memberList locally, broadcast MSG_CONTENT_CHANGED and redraw without a new
 * fetch. A member id given at creation makes the first load open that member's details, fetching
 * that member alone when it is not on the loaded page.
 */
package com.pridalor.nm.view.prospects;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.prospects.adapter.MemberListAdapter;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.MemberDetailsFragmentListener;
import com.pridalor.nm.view.prospects.listener.MemberListAdapterListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the adapter's MemberListAdapterListener, so every row action arrives through
 * onMember. Several methods cast the activity to StartupActivity, so the host must be one.
 */
public class MemberListFragment extends ExtFragment implements MemberListAdapterListener {
    /**
     * Set in onAttach only when the context is a FragmentActivity, and cleared in onDestroyView.
     * onAttach runs before onCreateView, so the adapter built there receives a non-null activity.
     */
    private FragmentActivity activity;
    public String titleStr;

    /**
     * Request state shared by every list fetch: search text, filter value, sort and page start
     * index. It is created anew in onCreateView, so rebuilding the view starts again from an empty
     * model.
     */
    private LazyModel lazyModel;

    private CustomEditText etSearch;
    /**
     * rightActions holds the filter button and is hidden while the search field is open;
     * drawableClose is the close icon shown beside the field.
     */
    private View rightActions, drawableClose;
    private View filterView;

    /**
     * Filter-and-sort panel; it is inflated here but displayed inside the activity's right menu.
     */
    private View rightActionParentView;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MemberListAdapter adapter;
    private LinearLayoutManager containerLayoutManager;
    /**
     * Each of these three helpers keeps the last helper used for its kind of request, so
     * onDestroyView can stop those calls.
     */
    private ServiceApiHelper serviceApiHelperGetMembersList;
    private ServiceApiHelper serviceApiHelperDeleteMembers;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    /**
     * Keyboard-detection listener. It is kept in a field so the same instance can be removed on
     * detach and in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Set in showShareDialog just before show(), so the sheet's click handlers can dismiss it.
     */
    private CustomBottomSheetGenericView bottomSheetDialog;

    /**
     * All pages loaded so far, in server order. Pages are appended, so each path that resets the
     * start index to 0 clears this list first; without that, page 0 would repeat below the old
     * rows.
     */
    private ArrayList<MemberItem> memberList = new ArrayList<>();
    /**
     * These lists and the flag URL come from the last list response and are passed unchanged to
     * each MemberDetailsFragment.
     */
    private ArrayList<HistoryItemAdd> addHistories = null;
    private ArrayList<Language> languagesArray;
    private ArrayList<Countries> countriesArray;
    private String flagBaseUrl;
    /**
     * True only when the last response reported the value 1 for prospect transparency.
     */
    private boolean showProspectTransparency;
    private MemberItem detailMember;

    /**
     * Staged filter and sort picks in the panel. They take effect only when copied to
     * filterByState and sortBy on submit.
     */
    private ProspectState tempFilterByState = null;
    private int tempSortBy = 0;
    /**
     * Id of a member whose details should open once loaded; -1 means none. It comes from the
     * MEMBER_ID argument and is cleared by refresh, applyFilter and showMemberDetail.
     */
    private int memberId = -1;
    /**
     * Total member count reported by the last response. Paging stops once memberList.size()
     * reaches it.
     */
    private int totalItems = 0;
    /**
     * In-flight guard for list requests. It is false from the moment a page or refresh is
     * requested until the response or a failure arrives. While false, both scroll paging and
     * pull-to-refresh are ignored.
     */
    private boolean loadMoreItems = true;
    /**
     * Makes the first onResume after each view creation fetch the list. Later onResume calls send
     * nothing.
     */
    private boolean firstOnResume;
    /**
     * Remembers the last detected keyboard state, so the toolbars are toggled once per change and
     * not on every layout pass.
     */
    private boolean keyboardIsOpen;
    /**
     * True once a search has been submitted. Cancelling then refetches only if the list had
     * actually been narrowed by search text.
     */
    private boolean isSearching = false;

    /**
     * Committed filter; null means no filter. Applied to lazyModel by applyFilter.
     */
    private ProspectState filterByState = null;
    /**
     * Committed sort. lazyModel receives its value plus one in updateList.
     */
    private Types.MemberSortType sortBy = Types.MemberSortType.MEMBER_SORT_LAST_NAME;

    /**
     * Built once per view on the first panel open. They are reused afterwards and only their
     * highlighted row is resynced.
     */
    private SelectableListAdapter adapterFilter;
    private SelectableListAdapter adapterSort;

    public static MemberListFragment newInstance() {
        return new MemberListFragment();
    }

    /**
     * Passes a member id whose details open automatically after the first list load.
     */
    public static MemberListFragment newInstance(int memberId) {
        MemberListFragment fragment = new MemberListFragment();
        Bundle args = new Bundle();
        args.putInt("MEMBER_ID", memberId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads MEMBER_ID, defaulting to -1 (no member to open) when the arguments are absent or lack
     * the key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            memberId = args.getInt("MEMBER_ID", -1);
        }
    }

    /**
     * Builds the list, search and keyboard handling. No request is sent here; the first fetch
     * happens in onResume because firstOnResume is set.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_list_member, container, false);
        // Inflated without a parent because it is later handed to the activity's right menu, not
        // to this layout.
        rightActionParentView = inflater.inflate(R.layout.view_filter_prospects, null);

        onProgress();
        // Safe to call before adapter and lazyModel exist: the refresh lambda reads them only when
        // the user pulls.
        initPullRefresh();
        adapter = new MemberListAdapter(activity, this, false);
        lazyModel = new LazyModel();
        // Arms the one-time fetch for the next onResume.
        firstOnResume = true;

        rightActions = parentView.findViewById(R.id.rl_right_actions);
        View rightAction = parentView.findViewById(R.id.right_action);
        filterView = parentView.findViewById(R.id.ll_filter);
        TextView tvActionRight = parentView.findViewById(R.id.tv_right_action);
        recyclerView = parentView.findViewById(R.id.rv_prospects);

        tvActionRight.setText(LocStringUtil.getString(activity, R.string.FILTER_AND_SORT));

        final View rlParentSearch = parentView.findViewById(R.id.layout_parent_search);

        //handle recyclerview here
        recyclerView.setHasFixedSize(true);
        // The layout manager is kept in a field because the scroll listener asks it for the last
        // visible position and the item count.
        containerLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(containerLayoutManager);
        recyclerView.setAdapter(adapter);

        //infinite scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A page is requested only when scrolling changes state while the final adapter
                // row is visible. Example: totalItems 45, 20 rows loaded, row 19 visible, no
                // request in flight; the start index goes from 0 to 1 and one page is asked for.
                int lastVisiblePos = containerLayoutManager.findLastVisibleItemPosition();
                int adapterLastItem = containerLayoutManager.getItemCount() - 1;

                if (memberList.size() < totalItems && lastVisiblePos == adapterLastItem && loadMoreItems) {
                    loadMoreItems = false;
                    // The start index advances by one per request, and back by one when it fails.
                    // Refresh, applyFilter, sharing and branding reset it to 0.
                    lazyModel.setStartIndex(lazyModel.getStartIndex() + 1);
                    // applyFilter true forces a request past the firstOnResume check, and loadMore
                    // true skips the blocking progress dialog while the next page loads.
                    updateList(true, true);
                }
            }
        });
        // End infinite scroll

        etSearch = parentView.findViewById(R.id.et_search_list);
        ImageView drawableSearch = parentView.findViewById(R.id.img_icon_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);

        filterView.setVisibility(View.VISIBLE);
        rightAction.setVisibility(View.VISIBLE);
        // The title is kept public in titleStr as well as shown in the toolbar.
        titleStr = LocStringUtil.getString(activity, R.string.PROSPECTS_TAG);
        changeTitleToolbar(titleStr);

        Button btnParentSearch = parentView.findViewById(R.id.btn_left);
        btnParentSearch.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        // Close button of the keyboard search toolbar. It cancels the search and collapses the
        // field back to the search icon. The search icon and the close icon below run the same
        // sequence, so the three must stay in step.
        btnParentSearch.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            }
        });

        Button btnSearch = parentView.findViewById(R.id.btn_right);
        btnSearch.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
        btnSearch.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Empty text is ignored, so an empty search never clears a previous filter from
                // here.
                if (!etSearch.getText().toString().isEmpty()) {
                    keyboardToolbarSearchSearchCB();
                }
            }
        });

        // Toggles the search field. Closing cancels the search just like the close button; opening
        // only shows the field and hides the filter button, without sending a request.
        drawableSearch.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                keyboardToolbarSearchCloseCB();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rightActions.setVisibility(View.GONE);
                rlParentSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                drawableSearch.setBackground(null);
            }
        });

        filterView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openFilterSortMenu();
            }
        });

        // The keyboard's search action submits non-empty text. The action is consumed even when
        // the text is empty.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!etSearch.getText().toString().isEmpty()) {
                    performSearch();
                }
                return true;
            }
            return false;
        });

        // The back key inside the search field cancels the search instead of leaving the screen.
        etSearch.setBackKeyI(() -> cancelSearch());

        drawableClose.setOnClickListener(v -> {
            keyboardToolbarSearchCloseCB();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            rlParentSearch.setBackground(null);
            drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // Treats the keyboard as open when the root view is more than 500 pixels taller than the
        // visible window frame. Example: root 2000, visible frame 0 to 1200, difference 800, so it
        // is open; the bottom toolbar hides and the search toolbar appears.
        treeObserver = () -> {
            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top); // SOFT KEYBOARD HEIGHT
                if (heightDiff > 500) { // KEYBOARD OPEN/CLOSED
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        parentView.findViewById(R.id.rl_search_toolbar).setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                    }
                } else {
                    if (keyboardIsOpen) {
                        parentView.findViewById(R.id.rl_search_toolbar).setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // The layout listener is removed when the view leaves the window, so it does not outlive
        // this view.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    private void initPullRefresh() {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        // The spinner is coloured with the current brand colour; initBranding repeats this when
        // the branding changes.
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull while a fetch is in flight does nothing. The spinner is stopped right away in
            // both cases, and updateList shows a blocking progress dialog instead.
            if (loadMoreItems) {
                // Refresh forgets any member waiting to open, so the reload does not open details
                // again.
                memberId = -1;
                loadMoreItems = false;
                lazyModel.setStartIndex(0);
                memberList.clear();
                updateList(true, false);
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Fetches only on the first resume after view creation; returning from a child fragment leaves
     * the loaded list and scroll position as they are.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList(false, false);
    }

    /**
     * Recolours the toolbar on every call, but sends a list request only on the first run after
     * view creation or when applyFilter is true. The sort is sent as the sort type value plus one:
     * a value of 2 is sent as 3.
     */
    private void updateList(boolean applyFilter, boolean loadMore) {
        ViewGroup viewGroupTool = parentView.findViewById(R.id.toolbar);
        StartupActivity.setColorToImages(viewGroupTool);

        if (firstOnResume || applyFilter) {
            firstOnResume = false;

            lazyModel.setSort(sortBy.getValue() + 1);

            boolean progressShown = false;
            // A blocking progress dialog is shown for filter, refresh and pending-member loads,
            // but not for paging. Example: the first open with memberId 12 sets progressShown to
            // true and shows the dialog; the first open without an id shows none.
            if (applyFilter || memberId != -1) {
                progressShown = true;
                if (!loadMore) {
                    Lib.ShowProgress(activity);
                }
            }

            // getMembersMessage passes the inverse of this flag to enqueue.
            getMembersMessage(applyFilter || progressShown, lazyModel);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity null, and most methods here would then fail.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Stops the three request helpers, asks the host to clear its right-menu view, and drops
     * references to views, data and the activity before the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }
        if (serviceApiHelperGetMembersList != null) {
            serviceApiHelperGetMembersList.stopCall();
        }
        if (serviceApiHelperDeleteMembers != null) {
            serviceApiHelperDeleteMembers.stopCall();
        }
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        ((StartupActivity) activity).clearViewInRightMenu();
        memberList = null;
        addHistories = null;
        languagesArray = null;
        countriesArray = null;
        drawableClose = null;
        etSearch = null;
        rightActionParentView = null;
        recyclerView = null;
        flagBaseUrl = null;
        detailMember = null;

        tempFilterByState = null;

        filterByState = null;
        sortBy = null;
        adapterFilter = null;
        adapterSort = null;

        adapter = null;
        serviceApiHelperGetMembersList = null;
        serviceApiHelperDeleteMembers = null;
        serviceApiHelperModifyMembers = null;

        activity = null;
        treeObserver = null;
        bottomSheetDialog = null;
        parentView = null;
        super.onDestroyView();
    }

    /**
     * Refreshes the rows before asking FragmentUtil to remove this fragment from the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        FragmentUtil.remove(activity);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reads the night-mode bits from the resources' current configuration, not from newConfig.
        // A defined day or night value triggers a recolour before the superclass handles the
        // change.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES || nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            handleDarkMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Single entry point for row actions from MemberListAdapter. Each action goes to one handler,
     * and an action not listed here is ignored.
     */
    @Override
    public void onMember(MemberItem member, int position, MemberActions action) {
        if (action == MemberActions.DELETE_MEMBER) {
            deleteMember(member);
        } else if (action == MemberActions.SHOW_DETAILS) {
            showMemberDetail(member);
        } else if (action == MemberActions.SHOW_SHARE) {
            showShareDialog(member);
        } else if (action == MemberActions.CHECK) {
            setMemberChecked(member, position);
        } else if (action == MemberActions.SET_FOLLOW_UP) {
            showDateTimeSliderDialog(member);
        } else if (action == MemberActions.CHANGE_STATE) {
            showProspectStateDialog(member, position);
        } else if (action == MemberActions.CHANGED_SELECTED_POS) {
            changeSelectedPos(position);
        }
    }

    /**
     * Recolours the toolbar images and redraws both the member list and the sort list in the
     * current theme.
     */
    private void handleDarkMode() {
        ViewGroup viewGroupTool = parentView.findViewById(R.id.toolbar);
        StartupActivity.setColorToImages(viewGroupTool);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapterSort != null) {
            adapterSort.notifyDataSetChanged();
        }
        setDarkModeColors();
    }

    /**
     * Hides the keyboard before refetching page 0 with the field's text as the search.
     */
    private void performSearch() {
        isSearching = true;
        Lib.hideSoftKeyboard(activity, etSearch);
        applyFilter();
    }

    /**
     * Clears the text and re-enables the filter button. It refetches only when a search had been
     * applied, so closing an unused search field sends no request.
     */
    private void cancelSearch() {
        etSearch.setText("");
        enableSearch(false);
        if (isSearching) {
            applyFilter();
        }
        isSearching = false;
    }

    /**
     * Filter and sort picks are staged in tempFilterByState and tempSortBy and are copied to the
     * live fields only on submit; closing discards them. setFilter and setSort resync the
     * highlighted rows and the staged picks on each open.
     */
    private void openFilterSortMenu() {
        // Both methods must run before the panel is handed to the activity: on the first open they
        // build the two lists, and on later opens they reset the highlight to the committed
        // choices.
        setFilter();
        setSort();

        // Submit commits both staged picks and reloads from page 0, because a new filter or sort
        // changes which members belong on each page.
        View.OnClickListener onSubmitCb = v -> {
            filterByState = tempFilterByState;
            sortBy = Types.MemberSortType.of(tempSortBy);
            applyFilter();
            closeFilterSortMenu();
        };

        // Closing leaves filterByState and sortBy unchanged; setFilter and setSort restore the
        // staged values on the next open.
        View.OnClickListener onCloseCb = v -> closeFilterSortMenu();

        StartupActivity act = (StartupActivity) activity;
        // The right menu's clear button is relabelled Cancel; the final true argument passed to
        // setViewInRightMenu comes from this screen.
        act.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        act.setViewInRightMenu(rightActionParentView, onSubmitCb, onCloseCb, true);
        act.openRightMenu();

        // Hides any open keyboard, since the search field may still have focus behind the menu.
        Lib.hideSoftKeyboard(activity, etSearch);
    }

    private void closeFilterSortMenu() {
        ((StartupActivity) activity).closeRightMenu();
    }

    /**
     * Stores the row's changed item at its adapter position. This works because the adapter is
     * given memberList itself, so positions match list indexes.
     */
    private void setMemberChecked(MemberItem memberItem, int pos) {
        memberList.set(pos, memberItem);
    }

    /**
     * Builds the request from the current controls and restarts at page 0. The search text is
     * trimmed and upper-cased, so "  ann " becomes "ANN". The filter is the committed state's
     * value as a string, or "" for no filter.
     */
    private void applyFilter() {
        // Clears any pending member so the reloaded pages do not open its details.
        memberId = -1;

        String searchStr = etSearch.getText().toString().trim().toUpperCase();
        lazyModel.setSearch(searchStr);

        // Pull-to-refresh is disabled while search text is present and enabled again when the text
        // is empty.
        if (searchStr.length() > 0) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setEnabled(true);
        }

        if (filterByState != null) {
            lazyModel.setFilter(String.valueOf(filterByState.getValue()));
        } else {
            lazyModel.setFilter("");
        }

        lazyModel.setStartIndex(0);
        memberList.clear();

        // applyFilter true forces the request; loadMore false shows the blocking progress dialog.
        updateList(true, false);
    }

    /**
     * Redraws from memberList without contacting the server. It hands the list to the adapter and
     * shows the empty card, with its no-prospects message, only when the list has no rows.
     */
    private void applyFilterWithoutRequestToServer() {
        adapter.setMemberList(memberList);
        View empty_Card = parentView.findViewById(R.id.rl_card_empty);

        TextView tvMsgEmptyCard = parentView.findViewById(R.id.tv_message_empty_Card);
        TextView tvMsgGetContentCard = parentView.findViewById(R.id.tv_message_get_content_card);
        tvMsgGetContentCard.setVisibility(View.GONE);

        if (memberList.size() > 0) {
            empty_Card.setVisibility(View.GONE);
        } else {
            empty_Card.setVisibility(View.VISIBLE);
            tvMsgEmptyCard.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);
        }
    }

    private void keyboardToolbarSearchSearchCB() {
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        cancelSearch();
    }

    private void showProspectStateDialog(MemberItem memberItem, int position) {
        showChangeProspectStateDialog(memberItem, position);
    }

    private void changeSelectedPos(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Only false is passed in this class: it hides the keyboard and makes the filter button
     * clickable again.
     */
    private void enableSearch(boolean enable) {
        if (enable) {
            filterView.setClickable(false);
        } else {
            Lib.hideSoftKeyboard(activity, etSearch);
            filterView.setClickable(true);
        }
    }

    /**
     * Builds the filter list on the first open: row 0 means no filter, and each later row maps to
     * availableStates[row - 1]. Example: states A, B, C; tapping row 2 stages B. The states are
     * read once, so later responses that re-initialise ProspectStateHelper do not change these
     * rows.
     */
    private void setFilter() {
        if (adapterFilter == null) {
            ArrayList<String> filterList = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();

            filterList.add(LocStringUtil.getString(activity, R.string.NO_FILTER_LBL_TAG).toUpperCase());
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_close, ContextCompat.getColor(activity, R.color.black_common)));

            ProspectStateHelper prospectStateHelper = ProspectStateHelper.getInstance();
            ArrayList<ProspectState> availableStates = prospectStateHelper.getAvailableStates();

            for (int i = 0; i < availableStates.size(); i++) {
                ProspectState state = availableStates.get(i);
                filterList.add(state.getLabel());
                // A remote image is preferred; the drawable resource is used when there is no
                // image, and -1 means the state has no drawable.
                if (state.getImage() != null) {
                    icons.add(new SelectableListAdapter.ListItemIcons(state.getImage()));
                } else if (state.getImageDrawable() != -1) {
                    icons.add(new SelectableListAdapter.ListItemIcons(state.getImageDrawable(), false));
                }
            }

            adapterFilter = new SelectableListAdapter(filterList, null, icons, 0);

            // NEW COLORS - DARK MODE
            adapterFilter.setNewColors(
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor,

                    -1,
                    -1,

                    Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor
            );

            // CLICKS LISTENER
            adapterFilter.setListener((pos, sel) -> {
                // Only the highlight and the staged pick change on tap; nothing is sent until
                // submit.
                adapterFilter.setSelectedPos(sel);
                if (pos == 0) {
                    tempFilterByState = null;
                } else {
                    tempFilterByState = availableStates.get(pos - 1);
                }
            });

            // set recyclerview here
            RecyclerView rvFilter = rightActionParentView.findViewById(R.id.rv_filter);
            rvFilter.setHasFixedSize(true);
            rvFilter.setLayoutManager(new LinearLayoutManager(activity));
            rvFilter.setAdapter(adapterFilter);
            ViewCompat.setNestedScrollingEnabled(rvFilter, false);

        } else {
            // On reopen after an uncommitted pick, the highlight and the staged pick move back to
            // the committed filter.
            if (tempFilterByState != filterByState) {
                // Runs only when the staged pick differs from the committed one, meaning the panel
                // was last closed without submitting.
                if (filterByState == null) {
                    adapterFilter.setSelectedPos(0);
                } else {
                    adapterFilter.setSelectedPos(filterByState.getValue());
                }
                tempFilterByState = filterByState;
            }
        }
    }

    /**
     * Labels are reset on every open. The sort rows run from type value 0 up to, but not
     * including, MEMBER_SORT_MAX_VALUE, so a row index equals its sort type value. That index is
     * what tempSortBy stores and what Types.MemberSortType.of reads on submit.
     */
    private void setSort() {
        CustomClientTextView tvSortBy = rightActionParentView.findViewById(R.id.tv_sort_by_label);
        tvSortBy.setText(LocStringUtil.getString(activity, R.string.SORT_BY_LBL_TAG));

        CustomClientTextView tvFilterBy = rightActionParentView.findViewById(R.id.tv_filter_by_label);
        tvFilterBy.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));

        if (adapterSort == null) {
            ArrayList<String> sortList = new ArrayList<>();
            // Example: if MEMBER_SORT_MAX_VALUE has value 3, the rows are types 0, 1 and 2,
            // labelled from each type's localized string.
            for (int i = 0; i < Types.MemberSortType.MEMBER_SORT_MAX_VALUE.getValue(); i++) {
                sortList.add(Types.MemberSortType.of(i).getString(activity));
            }

            // set recyclerview here
            RecyclerView rvSort = rightActionParentView.findViewById(R.id.rv_sort);
            rvSort.setHasFixedSize(true);
            rvSort.setLayoutManager(new LinearLayoutManager(activity));
            adapterSort = new SelectableListAdapter(sortList, null, null, 0);
            // Sort labels are shown in capitals; the filter labels were upper-cased as strings
            // only for the no-filter row.
            adapterSort.setAllCaps(true); // APPLY CAPS

            // NEW COLORS - DARK MODE
            adapterSort.setNewColors(
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor,

                    -1,
                    -1,

                    Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor
            );

            // CLICKS LISTENER
            adapterSort.setListener((pos, sel) -> {
                // The staged sort is the tapped row index, converted back to a sort type only on
                // submit.
                adapterSort.setSelectedPos(sel);
                tempSortBy = pos;
            });

            rvSort.setAdapter(adapterSort);
            ViewCompat.setNestedScrollingEnabled(rvSort, false);

        } else if (tempSortBy != sortBy.getValue()) {
            // On reopen after an uncommitted pick, the committed sort is highlighted and staged again.
            adapterSort.setSelectedPos(sortBy.getValue());
            tempSortBy = sortBy.getValue();
        }
    }

    /**
     * Opens the media grid for sharing content with this member. The parameter shadows the
     * detailMember field.
     */
    private void viewMemberShare(MemberItem detailMember) {
        MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance("1", null, LocStringUtil.getString(activity, R.string.SHARE_LBL_TAG), LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), detailMember, true);
        // After sharing, the list starts over from the first page with the list's own lazyModel
        // (pages are appended, so the loaded ones are cleared first).
        mediaGridFragment.setListener(() -> {
            // This reload sends its request directly, bypassing updateList, so no toolbar recolour
            // or blocking dialog comes from it.
            lazyModel.setStartIndex(0);
            memberList.clear();
            getMembersMessage(true, lazyModel);
        });
        FragmentUtil.add(activity, mediaGridFragment, true);
    }

    /**
     * Opens the member's details with the country, language, history and flag data cached from the
     * last list response. Edits, reminder changes and deletion made there come back through the
     * listener and patch memberList.
     */
    private void showMemberDetail(MemberItem memberItem) {
        // Stored so the open member stays reachable from this fragment.
        detailMember = memberItem;
        // Once open, the member is no longer waiting: later pages must not open it again.
        memberId = -1;
        MemberDetailsFragment memberDetailsFragment = MemberDetailsFragment.newInstance(detailMember, addHistories, languagesArray, countriesArray, flagBaseUrl, showProspectTransparency);
        memberDetailsFragment.setListener(new MemberDetailsFragmentListener() {
            @Override
            public void onMemberUpdated(MemberItem memberItem) {
                onMemberChanged(memberItem);
            }

            @Override
            public void onMemberUpdatedReminder(int memberId, Calendar reminder) {
                onMemberChangedReminder(memberId, reminder);
            }

            @Override
            public void onMemberDeleted(MemberItem deletedMember) {
                onDeletedMember(deletedMember);
            }
        });
        FragmentUtil.add(activity, memberDetailsFragment, true);
    }

    /**
     * Shown only while the first-state-change flag read from Globals is false; setting that flag
     * is left to the fragment or helper.
     */
    private void showCongratulationsFirstChangeStatusProspect(MemberItem memberItem) {
        if (!Globals.getFirstChangeStateProspect(activity)) {
            detailMember = memberItem;
            CongratulationProspectFragment congratulationProspectFragment = CongratulationProspectFragment.newInstance(detailMember);
            FragmentUtil.add(activity, congratulationProspectFragment, true);
        }
    }

    /**
     * Builds the per-member bottom sheet. Call and text buttons get handlers only when the member
     * has a telephone, and email only when it has an address; without them the rows are greyed
     * with the default colour and get no handler here.
     */
    private void showShareDialog(MemberItem memberItem) {
        int defaultColor = ContextCompat.getColor(activity, R.color.color_state_1);
        int green1Color = ContextCompat.getColor(activity, R.color.green1);
        int green2Color = ContextCompat.getColor(activity, R.color.green2);
        int blueColor = ContextCompat.getColor(activity, R.color.blue);

        LayoutInflater li = LayoutInflater.from(activity);

        @SuppressLint("InflateParams") View shareView = li.inflate(R.layout.view_member_popup_menu, null);
        Button callButton = shareView.findViewById(R.id.memberListMoreCallB);
        Button textButton = shareView.findViewById(R.id.memberListMoreTextB);
        Button emailButton = shareView.findViewById(R.id.memberListMoreEmailB);

        ImageView imageShare = shareView.findViewById(R.id.memberListMoreShareIV);
        ImageViewCompat.setImageTintList(imageShare, ColorStateList.valueOf(Branding.clientColor));

        ImageView imageDetail = shareView.findViewById(R.id.memberListMoreDetailIV);
        ImageViewCompat.setImageTintList(imageDetail, ColorStateList.valueOf(Branding.clientColor));

        ImageView imageReminder = shareView.findViewById(R.id.memberListMoreReminderIV);
        ImageViewCompat.setImageTintList(imageReminder, ColorStateList.valueOf(Branding.clientColor));

        ImageView imageDelete = shareView.findViewById(R.id.memberListMoreDeleteIV);
        ImageViewCompat.setImageTintList(imageDelete, ColorStateList.valueOf(Branding.clientColor));

        // A phone number must be non-null and non-empty before the call and text actions are
        // enabled.
        if (memberItem.getTelephone() != null && memberItem.getTelephone().length() > 0) { // ALLOW CALL
            ImageView imageCall = shareView.findViewById(R.id.memberDetailHeaderCallIV);
            TextView tvText = shareView.findViewById(R.id.memberDetailHeaderTextTV);
            tvText.setText(LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG));
            ImageViewCompat.setImageTintList(imageCall, ColorStateList.valueOf(green1Color));
            tvText.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            ImageView imageText = shareView.findViewById(R.id.memberDetailHeaderTextIV);
            TextView tvCall = shareView.findViewById(R.id.memberDetailHeaderCallTV);
            tvCall.setText(LocStringUtil.getString(activity, R.string.CALL_LBL));
            ImageViewCompat.setImageTintList(imageText, ColorStateList.valueOf(green2Color));
            tvCall.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            callButton.setOnClickListener(v -> {
                Lib.callPhoneIntent(activity, memberItem.getTelephone());
                // bottomSheetDialog is assigned at the end of this method, before show(), so it is
                // set by the time any button can be pressed.
                bottomSheetDialog.dismiss();
            });

            textButton.setOnClickListener(v -> {
                Lib.sendTextIntent(activity, memberItem.getTelephone());
                bottomSheetDialog.dismiss();
            });
        } else { // NO TELEPHONE NUMBER
            ImageView imageCall = shareView.findViewById(R.id.memberDetailHeaderCallIV);
            TextView tvText = shareView.findViewById(R.id.memberDetailHeaderTextTV);
            tvText.setText(LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG));
            ImageViewCompat.setImageTintList(imageCall, ColorStateList.valueOf(defaultColor));
            tvText.setTextColor(defaultColor);

            ImageView imageText = shareView.findViewById(R.id.memberDetailHeaderTextIV);
            TextView tvCall = shareView.findViewById(R.id.memberDetailHeaderCallTV);
            tvCall.setText(LocStringUtil.getString(activity, R.string.CALL_LBL));
            ImageViewCompat.setImageTintList(imageText, ColorStateList.valueOf(defaultColor));
            tvCall.setTextColor(defaultColor);
        }

        if (memberItem.getEmail() != null && memberItem.getEmail().length() > 0) { // ALLOW EMAIL
            ImageView imageEmail = shareView.findViewById(R.id.memberDetailHeaderEmailIV);
            TextView tvEmail = shareView.findViewById(R.id.memberDetailHeaderEmailTV);
            tvEmail.setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
            ImageViewCompat.setImageTintList(imageEmail, ColorStateList.valueOf(blueColor));
            tvEmail.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            emailButton.setOnClickListener(v -> {
                Lib.sendEmailIntent(activity, memberItem.getEmail());
                bottomSheetDialog.dismiss();
            });
        } else { // NO EMAIL
            ImageView imageEmail = shareView.findViewById(R.id.memberDetailHeaderEmailIV);
            TextView tvEmail = shareView.findViewById(R.id.memberDetailHeaderEmailTV);
            tvEmail.setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
            ImageViewCompat.setImageTintList(imageEmail, ColorStateList.valueOf(defaultColor));
            tvEmail.setTextColor(defaultColor);
        }

        RelativeLayout memberShareRL = shareView.findViewById(R.id.memberListMoreShareRL);
        TextView memberShareTV = shareView.findViewById(R.id.memberListMoreShareTV);
        memberShareTV.setText(LocStringUtil.getString(activity, R.string.SHARE_CONTENT_LBL));

        Lib.setDarkModeBackgroundColor(activity, memberShareRL);
        Lib.setDarkModeTextColor(activity, memberShareTV);

        // Sharing and the remaining actions close the sheet after starting their own screen or
        // dialog.
        memberShareRL.setOnClickListener(v -> {
            viewMemberShare(memberItem);
            bottomSheetDialog.dismiss();
        });

        // The share row is shown only when Globals.displayShareInMembers is true; the other rows
        // are always shown.
        if (Globals.displayShareInMembers) {
            memberShareRL.setVisibility(View.VISIBLE);
        } else {
            memberShareRL.setVisibility(View.GONE);
        }

        RelativeLayout memberDetailRL = shareView.findViewById(R.id.memberListMoreDetailRL);
        TextView memberDetailTV = shareView.findViewById(R.id.memberListMoreDetailTV);
        memberDetailTV.setText(LocStringUtil.getString(activity, R.string.PROSPECT_DETAILS_LBL));

        Lib.setDarkModeBackgroundColor(activity, memberDetailRL);
        Lib.setDarkModeTextColor(activity, memberDetailTV);

        memberDetailRL.setOnClickListener(v -> {
            showMemberDetail(memberItem);
            bottomSheetDialog.dismiss();
        });

        RelativeLayout memberReminderRL = shareView.findViewById(R.id.memberListMoreReminderRL);
        TextView memberReminderTV = shareView.findViewById(R.id.memberListMoreReminderTV);
        memberReminderTV.setText(LocStringUtil.getString(activity, R.string.SET_REMINDER_LBL));

        Lib.setDarkModeBackgroundColor(activity, memberReminderRL);
        Lib.setDarkModeTextColor(activity, memberReminderTV);

        memberReminderRL.setOnClickListener(v -> {
            showDateTimeSliderDialog(memberItem);
            bottomSheetDialog.dismiss();
        });

        RelativeLayout memberDeleteRL = shareView.findViewById(R.id.memberListMoreDeleteRL);
        TextView memberDeleteTV = shareView.findViewById(R.id.memberListMoreDeleteTV);
        memberDeleteTV.setText(LocStringUtil.getString(activity, R.string.DELETE_PROSPECT_LBL));

        Lib.setDarkModeBackgroundColor(activity, memberDeleteRL);
        Lib.setDarkModeTextColor(activity, memberDeleteTV);

        memberDeleteRL.setOnClickListener(v -> {
            deleteMember(memberItem);
            bottomSheetDialog.dismiss();
        });

        // Recolours the sheet's images as well, after the per-row tints above have been set.
        StartupActivity.setColorToImages((ViewGroup) shareView);

        // The sheet's title is first and last name joined by a space.
        String name = memberItem.getFirstName() + " " + memberItem.getLastName();
        bottomSheetDialog = new CustomBottomSheetGenericView(activity, name, shareView);
        bottomSheetDialog.show();
    }

    /**
     * Merges one page of the response into the fragment's state and then redraws. The total count
     * is narrowed from the response's value with an int cast.
     */
    private void showMembersList(MembersResponse membersResponse) {
        totalItems = (int) membersResponse.getTotalMembers();
        // Appended, not replaced: each caller clears memberList beforehand when it starts from
        // page 0.
        memberList.addAll(membersResponse.getMembers());

        showProspectTransparency = false;
        if (membersResponse.getShowProspectTransparency() == 1) {
            showProspectTransparency = true;
        }

        flagBaseUrl = membersResponse.getFlagBaseUrl();

        ArrayList<ProspectState> prospectStates = membersResponse.getProspectStates();
        // Prospect states are replaced only when the response carries a non-empty list; otherwise
        // the previous states stay in ProspectStateHelper.
        if (prospectStates != null && prospectStates.size() > 0) {
            ProspectStateHelper.init(prospectStates);
        }

        // Any exception from a getter leaves the matching cache null instead of failing the whole
        // page.
        try {
            countriesArray = membersResponse.getCountries();
        } catch (Exception e) {
            countriesArray = null;
        }

        try {
            languagesArray = membersResponse.getLanguages();
        } catch (Exception e) {
            languagesArray = null;
        }

        addHistories = null;
        try {
            // A null history list makes the ArrayList constructor throw a NullPointerException,
            // which the catch turns into null. The copy is sorted ascending by sequence: 3, 1, 2
            // becomes 1, 2, 3.
            addHistories = new ArrayList<>(membersResponse.getAddHistories());
            Collections.sort(addHistories, (add, t1) -> add.sequence - t1.sequence);
        } catch (Exception e) {
            addHistories = null;
        }

        // A pending member is looked for before the redraw; with none pending this only removes
        // the progress dialog and marks the fragment ready.
        displayMemberDetails(memberId);
        applyFilterWithoutRequestToServer();
    }

    /**
     * Opens the member with this id if it is on a loaded page. Otherwise it asks the server for
     * that member alone, and the request's callback opens it. For -1 it only removes the progress
     * dialog and calls onReady.
     */
    public void displayMemberDetails(int memberId) {
        if (memberId != -1) {
            this.memberId = memberId;
            detailMember = null;
            // Stops at the first matching id; detailMember stays null when no loaded row matches.
            for (MemberItem item : memberList) {
                if (item.getMemberId() == memberId) {
                    detailMember = item;
                    break;
                }
            }
            Lib.RemoveProgress();
            if (detailMember != null) {
                showMemberDetail(detailMember);
                Lib.RemoveProgress();
                onReady();
            } else {
                getMemberByIdMessage(false, memberId);
            }
        } else {
            Lib.RemoveProgress();
            onReady();
        }
    }

    /**
     * Handles the response to getMemberByIdMessage. The response's members go into a local list
     * that shadows the field, so the visible list is not changed by this fetch.
     */
    public void displayMemberDetailsInCustomListById(MembersResponse membersResponse, int memberId) {

        ArrayList<MemberItem> memberList = new ArrayList<>(membersResponse.getMembers());

        if (memberId != -1) {
            this.memberId = memberId;

            for (MemberItem item : memberList) {
                if (item.getMemberId() == memberId) {
                    detailMember = item;
                    break;
                }
            }

            Lib.RemoveProgress();
            // When detailMember is null nothing is opened here and onReady is not called.
            if (detailMember != null) {
                showMemberDetail(detailMember);
                Lib.RemoveProgress();
                onReady();
            }
        } else {
            Lib.RemoveProgress();
            onReady();
        }
    }

    /**
     * Offers a date-time picker for the member's follow-up reminder. Only future picks are saved,
     * through modifyMember.
     */
    private void showDateTimeSliderDialog(MemberItem memberItem) {
        Calendar defaultCalendar = Calendar.getInstance();
        if (memberItem.getReminderScheduleDateTime() != null) {
            // The member's own Calendar object is given to the picker as its starting value.
            defaultCalendar = memberItem.getReminderScheduleDateTime();
        } else {
            // next full hour
            defaultCalendar.add(Calendar.HOUR, 1);
            // With no reminder the picker starts at the next full hour: at 14:37 it adds one hour,
            // giving 15:37, then zeroes minutes, seconds and milliseconds to give 15:00.
            defaultCalendar.set(Calendar.MINUTE, 0);
            defaultCalendar.set(Calendar.SECOND, 0);
            defaultCalendar.set(Calendar.MILLISECOND, 0);
        }

        Lib.showDateTimePicker(activity, defaultCalendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selected) {
                try {
                    // A pick earlier than the current instant is rejected with an alert and
                    // changes nothing.
                    if (selected.before(Calendar.getInstance())) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        String selectedTime = Lib.DateTimeCalendarToLocalPrintable3(selected) + " " + Lib.DateTimeCalendarToLocalTime2(selected);

                        // The member is changed locally before the request; on success
                        // onMemberChanged broadcasts and redraws the list.
                        memberItem.setReminderScheduleDateTime(selected);
                        memberItem.setReminderScheduleDateTimeStr(selectedTime);
                        modifyMember(memberItem);
                    }
                } catch (Exception e) {
                    // Any exception shows the generic error dialog, whose OK or dismiss goes back
                    // via backBtnCB.
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Lists the available prospect states for the member and highlights its current one.
     */
    private void showChangeProspectStateDialog(MemberItem memberItem, int position) {
        ArrayList<String> optionList = new ArrayList<>();
        ArrayList<SelectableListAdapter.ListItemIcons> listItemIcons = new ArrayList<>();

        ProspectStateHelper prospectStateHelper = ProspectStateHelper.getInstance();
        ArrayList<ProspectState> availableStates = prospectStateHelper.getAvailableStates();

        // Starts from the row position passed in and is replaced by the index of the state whose
        // value equals the member's state. Example: state values 1, 2, 3 and member state 2 give
        // selected 1.
        int selected = position;
        for (int i = 0; i < availableStates.size(); i++) {
            ProspectState state = availableStates.get(i);
            optionList.add(state.getLabel());
            if (state.getImage() != null) {
                listItemIcons.add(new SelectableListAdapter.ListItemIcons(state.getImage()));
            } else if (state.getImageDrawable() != -1) {
                listItemIcons.add(new SelectableListAdapter.ListItemIcons(state.getImageDrawable(), false));
            }
            if (memberItem.getState() == state.getValue()) {
                selected = i;
            }
        }

        ChangeStatusProspectDialog dialog = new ChangeStatusProspectDialog();
        dialog.setListener(pos -> {
            ProspectState state = availableStates.get(pos);
            // Picking the member's current state does nothing; any other state changes the member,
            // sends the modify request and may show the congratulations screen.
            if (memberItem.getState() != state.getValue()) {
                memberItem.setState(state.getValue());
                modifyMember(memberItem);
                showCongratulationsFirstChangeStatusProspect(memberItem);
            }
        });

        dialog.setProspectStates(optionList, listItemIcons, selected);
        dialog.show(getChildFragmentManager(), ChangeStatusProspectDialog.class.getSimpleName());
    }

    /**
     * Called after a confirmed server update or an edit in the details screen. It broadcasts
     * MSG_CONTENT_CHANGED locally, replaces the first row with the same member id, and redraws. An
     * id not in the list changes no row.
     */
    private void onMemberChanged(MemberItem member) {
        // SEND MSG
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        //UPDATE MEMBER LIST
        for (int i = 0; i < memberList.size(); i++) {
            if (memberList.get(i).getMemberId() == member.getMemberId()) {
                memberList.set(i, member);
                break;
            }
        }
        applyFilterWithoutRequestToServer();
    }

    /**
     * Applies a reminder change reported by the details screen to the loaded row with this id. A
     * null reminder clears both the date and its printable text.
     */
    public void onMemberChangedReminder(int memberId, Calendar reminder) {
        // SEND MSG
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        //UPDATE MEMBER LIST
        for (int i = 0; i < memberList.size(); i++) {
            if (memberList.get(i).getMemberId() == memberId) {
                MemberItem member = memberList.get(i);
                member.setReminderScheduleDateTime(reminder);
                // The printable text is the local date and local time joined by a space, the same
                // format showDateTimeSliderDialog stores.
                member.setReminderScheduleDateTimeStr(reminder == null ? null : Lib.DateTimeCalendarToLocalPrintable3(reminder) + " " + Lib.DateTimeCalendarToLocalTime2(reminder));
                memberList.set(i, member);
                break;
            }
        }
        applyFilterWithoutRequestToServer();
    }

    /**
     * Removes the member by equals() after a delete from the details screen, then removes
     * fragments back down to this list.
     */
    private void onDeletedMember(MemberItem memberItem) {
        // SEND MSG
        Intent i = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);

        //UPDATE MEMBER LIST
        memberList.remove(memberItem);
        applyFilterWithoutRequestToServer();
        FragmentUtil.removeUntilClassName(activity, MemberListFragment.class.getSimpleName());
    }

    /**
     * Removes each deleted member by equals(), broadcasts the change and redraws without a new
     * fetch.
     */
    private void onDeletedMembers(ArrayList<MemberItem> memberItems) {
        // SEND MSG
        Intent i = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);

        //UPDATE MEMBER LIST
        for (MemberItem member : memberItems) {
            memberList.remove(member);
        }
        applyFilterWithoutRequestToServer();
    }

    /**
     * Shows the error dialog only while the app's activity is visible. Otherwise it sets the
     * inherited pendingPop flag instead. Exceptions thrown while handling the failure are only
     * printed.
     */
    private void onFailureResponse() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic error dialog; both OK and dismiss lead back via backBtnCB.
     */
    private void onError() {
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ((Dialog) v.getTag()).cancel();
                backBtnCB();
            }
        }, dialog -> backBtnCB());
    }

    /* SERVICE API METHODS --------------------------------------------------------------------- */
    private void getMembersMessage(boolean progressShown, LazyModel lazyModel) {
        // Sends one list page built from the given model, which is the lazyModel field at every
        // call site. A success appends the page; a failure shows the error and steps the start
        // index back.
        JSONObject membersMessage = MembersMessage.create(lazyModel);
        RequestObject requestObject = new RequestObject(membersMessage, 9);

        // The helper in use is stored so onDestroyView can stop its call.
        serviceApiHelperGetMembersList = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetMembersList.enqueue(requestObject, !progressShown, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse membersResponse) {
                showMembersList(membersResponse);
                // Reopens paging and pull-to-refresh only after the page has been merged, so a
                // scroll during the merge cannot ask for the same page twice.
                loadMoreItems = true;
                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailureResponse();
                // Paging is reopened even after a failure, so the next scroll to the end retries.
                loadMoreItems = true;
                // Only a next page is asked above index 0: the failed one is asked again at the
                // next scroll.
                if (lazyModel.getStartIndex() > 0) {
                    lazyModel.setStartIndex(lazyModel.getStartIndex() - 1);
                }
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
                loadMoreItems = true;
                if (lazyModel.getStartIndex() > 0) {
                    lazyModel.setStartIndex(lazyModel.getStartIndex() - 1);
                }
            }
        });
    }

    /**
     * Fetches one member by id with a fresh LazyModel, so the list's search, filter, sort and page
     * index are left as they are. It reuses the list-request helper field.
     */
    private void getMemberByIdMessage(boolean progressShown, int memberId) {
        LazyModel lazyModelTemp = new LazyModel();
        lazyModelTemp.setId(memberId);

        JSONObject membersMessage = MembersMessage.create(lazyModelTemp);
        RequestObject requestObject = new RequestObject(membersMessage, 9);

        serviceApiHelperGetMembersList = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetMembersList.enqueue(requestObject, !progressShown, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse membersResponse) {
                displayMemberDetailsInCustomListById(membersResponse, memberId);
                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailureResponse();
                loadMoreItems = true;
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
                loadMoreItems = true;
            }
        });
    }

    /**
     * Sends the ids of all given members in one delete request; local rows are removed only after
     * the server accepts it.
     */
    private void deleteMembers(ArrayList<MemberItem> memberItems) {
        List<Integer> membersArray = new ArrayList<>();
        for (MemberItem item : memberItems) {
            membersArray.add(item.getMemberId());
        }

        // Request codes 9, 63 and 42 are passed as given to RequestObject alongside each message.
        RequestObject msg = new RequestObject(MemberDeleteMessage.create(membersArray), 63);

        serviceApiHelperDeleteMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMembers.enqueue(msg, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onDeletedMembers(memberItems);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Sends the already changed member to the server. On success it runs the same local update as
     * an edit from the details screen; on failure only the error path runs.
     */
    private void modifyMember(final MemberItem memberItem) {

        RequestObject msg = new RequestObject(MemberModifyMessage.create(memberItem), 42);

        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(msg, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onMemberChanged(memberItem);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /* DATA INPUT METHODS ---------------------------------------------------------------------- */
    private void deleteMember(MemberItem memberItem) {
        // Asks for confirmation with the member's full name inserted into the localized delete
        // message.
        String name = memberItem.getFirstName() + " " + memberItem.getLastName();
        String message = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), name);

        // Yes sends a delete for a one-element list and cancels the dialog, which is reached
        // through the view's tag; No has no handler here.
        Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG), message, LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), v -> {
            ArrayList<MemberItem> memberArray = new ArrayList<>();
            memberArray.add(memberItem);
            deleteMembers(memberArray);
            ((Dialog) v.getTag()).cancel();
        }, null);
    }
    /* DATA INPUT METHODS ---------------------------------------------------------------------- */

    /* GENERAL UI METHODS ---------------------------------------------------------------------- */
    @Override
    public void updateBranding() {
        // Runs the superclass branding update first, then recolours the spinner and reloads this
        // list.
        super.updateBranding();
        initBranding();
    }

    /**
     * Recolours the refresh spinner and requests the list again from the first page.
     */
    private void initBranding() {
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        // memberList is cleared together with the index reset, so the reloaded first page is not
        // appended to the old rows.
        lazyModel.setStartIndex(0);
        memberList.clear();
        updateList(true, false);
    }

    private void setDarkModeColors() {

    }
}
