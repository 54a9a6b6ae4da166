/*
 * Shows a paged, filterable and searchable list of tasks fetched from a server, and lets the user
 * change task status one row at a time through adapter callbacks or in bulk through an edit
 * toolbar. getTasks sends a list request built from the page index, type filter, status filter,
 * search text and optional task id. onShowtasks appends the returned tasks to taskList, stores the
 * card settings and filter options, and initAlertList copies taskList into filteredTaskList and
 * hands it to the adapter. Each reload path (pull to refresh, search, filter confirm, status
 * change) clears taskList and resets currentIndexAll to 0 before requesting, while scrolling to
 * the last row requests the next index. The loadMoreItems flag blocks scroll paging and pull to
 * refresh while a list request is in flight, and status updates go out as separate requests that
 * reload the list on success.
 */
package com.pridalor.nm.view.myday;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.TaskFilters;
import com.pridalor.nm.model.Tasks;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertUpdateMessage;
import com.pridalor.nm.model.message.TaskListMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.myday.adapters.MyDayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's listener so the check, restore and trash buttons on a row go to
 * taskEdit, each with its own status value.
 */
public class MyDayFragment extends ExtFragment implements MyDayAdapter.MyDayListAdapterListener {


    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds every batch loaded since the last reset. Comparing its size with totalItems decides
     * whether reaching the last row asks for another page.
     */
    private ArrayList<Tasks> taskList = new ArrayList<>();
    /**
     * Rebuilt from taskList by initAlertList. It is the list the adapter shows, and the list the
     * bulk actions walk to find checked tasks.
     */
    private ArrayList<Tasks> filteredTaskList = new ArrayList<>();
    /**
     * Set only by the global layout listener, and only on an open or close transition.
     * closeFilterView reads it to decide whether to wait for the keyboard before closing the menu.
     */
    private boolean keyboardIsOpen = false;
    /**
     * True after a search is submitted. cancelSearch reloads the list only while it is set, so
     * closing an unsubmitted search does not send a request.
     */
    private boolean isSearching = false;
    /**
     * Mirrors the "all" toggle in the edit toolbar. It is reset by the toolbar's cancel button and
     * after a successful bulk update.
     */
    private boolean checkAll = false;
    private MyDayAdapter adapter;
    private String searchStr;
    private View searchView, drawableClose;
    private CustomEditText etSearch;
    private LinearLayoutManager layoutManagerList;
    private View btnEdit, rightActions, filterView, editToolbar;
    private TextView btnEditLabel, txtRightAction;
    private View rightActionParentView;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * If set before onCreateView, it is used as the title with every "-\n" removed. If it is null
     * or empty, the localized My Day label is used instead.
     */
    public String titleStr;
    /**
     * The temp values hold the choice made in the open filter menu, and the selected values hold
     * the last confirmed choice. applyFilters copies temp into selected, and reopening the menu
     * resets temp to selected if they differ, so a choice made without confirming is dropped.
     */
    private int tempFilterByState = 0, selectedFilterByState = 0, tempFilterByStatus = 0, selectedFilterByStatus = 0;
    /**
     * Page index sent in the list request. 0 is the first batch, and each scroll-triggered page
     * adds one.
     */
    private int currentIndexAll=0;
    private TextView lblFilter, lblMyDayArrow;
    private View lineFilterIndicator;
    /**
     * editModeEnabled tracks whether the edit toolbar is showing. firstOnResume makes the first
     * onResume load the first page, and updateList clears it so no second load follows.
     */
    private boolean editModeEnabled,firstOnResume;
    /**
     * Card settings from the last successful response. The edit toolbar and the empty state read
     * icons, colors and labels from it, so both need at least one loaded response.
     */
    private GeneralCards generalItems;
    private FragmentActivity activity;
    private LinearLayoutManager layoutManager;
    private View layoutEditMyday, layoutSeletedAllMyday,layoutCompleteMyday,layoutDeleteMyday,layoutCancelMyday;
    private ImageView ivSeletedAllMyday, ivCompleteMyday, ivDeleteMyday, ivCancelMyday;
    private TextView tvSeletedAllMyday, tvCompleteMyday, tvDeleteMyday, tvCancelMyday;

    /**
     * White, used as the fill or border color of the edit toolbar buttons and as the tint applied
     * when one of them is tapped.
     */
    private final String whiteString = "#FFFFFF";
    private ServiceApiHelper serviceApiHelperGetTasks;
    /**
     * totalItems comes from each response and caps scroll paging. filterByType and filterByStatus
     * are the confirmed filters that every list request sends.
     */
    private int totalItems=0,filterByType=0,filterByStatus = 0,startIndex = 0,itemsInMessage = 0,preCurrentIndexAll=0;
    /**
     * Each adapter is built once, on the first menu open that has filter data. Later opens only
     * restore the selected row.
     */
    private SelectableListAdapter adapterFilter = null, adapterFilterStatus = null;
    private AppCompatDialog updateDialog = null;
    /**
     * Both receivers reload the list through onAlertsHaveChanged. onDestroyView unregisters both.
     */
    private BroadcastReceiver  onTaskMsg, onTaskDelMsg;
    /**
     * Kept in fields so onDestroyView can stop their calls.
     */
    private ServiceApiHelper  serviceApiHelperUpdateTasks, serviceApiHelperDeleteAlert, serviceApiHelperDeleteAlerts;
    /**
     * False while a scroll page or pull-to-refresh request is in flight. Each list callback,
     * success or failure, sets it back to true.
     */
    private boolean loadMoreItems=true;

    /**
     * With no arguments, onCreate skips the bundle and tasksId stays null, so requests carry no
     * task id.
     */
    public static MyDayFragment newInstance() {

        return new MyDayFragment();
    }
    /**
     * Replaced by each successful response. setFilter and setFilterStatus build the filter menus
     * from these lists, and the selection listeners map rows back to ids through them.
     */
    private List<TaskFilters> taskCategoriesFilter = null, taskStatusFilter = null;
    /**
     * Optional task id sent with the next list request. A successful response clears it, so later
     * pages and reloads do not repeat it.
     */
    private Integer tasksId = null;

    /**
     * Stores the id under "TASKS_ID". onCreate reads -1 as "no task".
     */
    public static MyDayFragment newInstance(long tasksId) {
        MyDayFragment fragment = new MyDayFragment();
        Bundle args = new Bundle();
        args.putLong("TASKS_ID", tasksId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 leaves tasksId null. Any other value is narrowed to int, so 42 becomes 42; a value
        // outside the int range would wrap.
        if (getArguments() != null) {
            Bundle bundle=getArguments();
            if(bundle!=null) {
                long id = bundle.getLong("TASKS_ID");
                if (id == -1) {
                    tasksId = null;
                } else {
                    tasksId = ((int) id);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The right-menu content is inflated with no parent because it is later handed to the
        // activity's right menu rather than placed in this fragment's layout.
        parentView = inflater.inflate(R.layout.fragment_my_day, container, false);
        rightActionParentView = inflater.inflate(R.layout.view_filter_myday, null);
        // Must run after parentView is inflated, because it looks up the swipe layout inside it.
        initPullRefresh();//init refresh
        onProgress();
        // firstOnResume makes onResume load the first page once. searchStr starts as an empty
        // string, so initAlertList's isEmpty check works before any search.
        firstOnResume = true;
        searchStr = "";

        rightActions = parentView.findViewById(R.id.rl_right_actions);
        filterView = parentView.findViewById(R.id.ll_filter);
        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        editToolbar = parentView.findViewById(R.id.ll_edit_mode_toolbar_my_day);
        searchView = parentView.findViewById(R.id.rl_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        etSearch = parentView.findViewById(R.id.et_search_list);
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);
        View rightAction = parentView.findViewById(R.id.right_action);
        View searchLayout = parentView.findViewById(R.id.layout_parent_search);
        btnEditLabel = parentView.findViewById(R.id.tv_label);
        btnEdit = parentView.findViewById(R.id.view_action);
        final ImageView searchIcon = parentView.findViewById(R.id.img_icon_search);
        final RecyclerView recyclerView = parentView.findViewById(R.id.rv_myday);
        rightActions.setVisibility(View.VISIBLE);
        rightAction.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.VISIBLE);
        layoutEditMyday = parentView.findViewById(R.id.layout_edit_myday);
        layoutSeletedAllMyday = parentView.findViewById(R.id.layout_seleted_all_myday);
        layoutCompleteMyday = parentView.findViewById(R.id.layout_complete_myday);
        layoutDeleteMyday = parentView.findViewById(R.id.layout_delete_myday);
        layoutCancelMyday = parentView.findViewById(R.id.layout_cancel_myday);
        ivSeletedAllMyday = parentView.findViewById(R.id.iv_seleted_all_myday);
        ivCompleteMyday = parentView.findViewById(R.id.iv_complete_myday);
        ivDeleteMyday = parentView.findViewById(R.id.iv_delete_myday);
        ivCancelMyday = parentView.findViewById(R.id.iv_cancel_myday);
        tvSeletedAllMyday = parentView.findViewById(R.id.tv_seleted_all_myday);
        tvCompleteMyday = parentView.findViewById(R.id.tv_complete_myday);
        tvDeleteMyday = parentView.findViewById(R.id.tv_delete_myday);
        lineFilterIndicator=parentView.findViewById(R.id.line_filter_indicator);
        lblMyDayArrow=parentView.findViewById(R.id.lbl_my_day_arrow);
        lblFilter=parentView.findViewById(R.id.lbl_filter);
        btnEdit.setVisibility(View.VISIBLE);
        // activity was set in onAttach, which runs before onCreateView, so these lookups have a
        // context.
        btnEditLabel.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));

        txtRightAction.setText(LocStringUtil.getString(activity, R.string.FILTER_LBL_TAG));

        lblFilter.setTextColor(Branding.clientColor);

        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));

        if (titleStr == null || titleStr.isEmpty()) {
            titleStr = LocStringUtil.getString(activity, R.string.MY_DAY_LBL_TAG);
        } else {
            titleStr = titleStr.replaceAll("-\n", "");
        }

        changeTitleToolbar(titleStr);

        // The fragment is passed as the adapter's listener, so row buttons call back into
        // onClickCheckButton, onClickRestoreButton and onClickTrashButton.
        adapter = new MyDayAdapter(activity, this,this, "list", true);

        layoutManagerList = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManagerList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MyDayDividerItemDecoration(activity, true));
        // On each scroll state change, a next page is requested when fewer tasks are loaded than
        // totalItems, the last visible row is the last adapter row, and no request is in flight.
        // Example: totalItems 45, 20 loaded, and the user reaches row 19, so currentIndexAll goes
        // from 0 to 1 and paging stays blocked until the callback.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int lastPositionVisible = layoutManagerList.findLastVisibleItemPosition();
                int lastItemPosition = layoutManagerList.getItemCount() - 1;

                if (taskList.size() < totalItems) {
                    if (lastPositionVisible == lastItemPosition) {
                        if (loadMoreItems) {
                            loadMoreItems = false;
                            // getTasks recomputes preCurrentIndexAll as currentIndexAll - 1, which
                            // gives this same value after the increment.
                            preCurrentIndexAll = currentIndexAll;
                            currentIndexAll+=1;
                            applyFilterServer(true);
                        }
                    }
                }

            }
        });


        // Only the keyboard's search action submits. Returning false for other actions leaves them
        // to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        // The close icon cancels the search and collapses the search bar back to the icon, showing
        // the filter and edit actions again.
        drawableClose.setOnClickListener(v -> {
            cancelSearch();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            searchLayout.setBackground(null);
            searchIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });
        // Toggles the search bar. If the field is visible, it collapses the same way as the close
        // icon. Otherwise it expands the field, focuses it, opens the keyboard and hides the right
        // actions.
        searchIcon.setOnClickListener(v -> {

            if (etSearch.getVisibility() == View.VISIBLE) {
                cancelSearch();
                cancelSearch();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                searchLayout.setBackground(null);
                searchIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rightActions.setVisibility(View.GONE);
                etSearch.requestFocus();
                Lib.showSoftKeyboard(activity, etSearch);
                searchLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                searchIcon.setBackground(null);
            }


        });
        //toolbar buttons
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

        // Opens the right-hand filter menu.
        filterView.setOnClickListener(v -> openFilterView());

        // Each tap toggles edit mode, because openEditList switches on the current label text.
        btnEdit.setOnClickListener(v -> {
            openEditList();
        });

        // Compares the root view height with the visible window frame. A gap above 500 pixels is
        // treated as the keyboard being open. Example: root 2000 and a visible frame from 0 to
        // 1200 give 800, so the bottom toolbar hides and the search toolbar shows. Work is done
        // only on a change of state.
        treeObserver = () -> {

            if (parentView != null) {
                Rect rect = new Rect();
                parentView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = parentView.getRootView().getHeight();

                int keypadHeight = screenHeight - (rect.bottom - rect.top);

                if (keypadHeight > 500) {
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
        // Removing the listener on detach stops it from firing for a view that has left the
        // window. onDestroyView also removes it.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });


        // Both receivers do the same thing, and any exception during the reload is printed and not
        // rethrown.
        onTaskDelMsg = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    onAlertsHaveChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        onTaskMsg = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    onAlertsHaveChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page only once per view. Later resumes keep the list already loaded.
        if (firstOnResume) {
            firstOnResume = false;
            updateList(false, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity stays null if the host is not a FragmentActivity, and most of this fragment
        // passes activity as its context.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receivers and stops each helper that was created before its reference is
        // dropped.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver( onTaskDelMsg);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver( onTaskMsg);

        if (serviceApiHelperGetTasks != null) {
            serviceApiHelperGetTasks.stopCall();
        }
        if (serviceApiHelperDeleteAlert != null) {
            serviceApiHelperDeleteAlert.stopCall();
        }
        if (serviceApiHelperDeleteAlerts != null) {
            serviceApiHelperDeleteAlerts.stopCall();
        }
        if (serviceApiHelperUpdateTasks != null) {
            serviceApiHelperUpdateTasks.stopCall();
        }

        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }
        ((StartupActivity) activity).clearViewInRightMenu();

        taskList = null;
        filteredTaskList = null;
        searchStr = null;
        drawableClose = null;
        btnEditLabel = null;
        etSearch = null;
        rightActionParentView = null;
        txtRightAction = null;
        serviceApiHelperGetTasks = null;
        activity = null;
        adapterFilter = null;
        adapter = null;
        treeObserver = null;
        parentView = null;
        layoutEditMyday = null;
        layoutSeletedAllMyday = null;
        layoutCancelMyday = null;

        ivSeletedAllMyday = null;
        ivCompleteMyday = null;
        ivDeleteMyday = null;
        ivCancelMyday = null;

        tvSeletedAllMyday = null;
        tvCompleteMyday = null;
        tvDeleteMyday = null;
        tvCancelMyday = null;

        searchView = null;
        filterView = null;
        editToolbar = null;
        layoutCompleteMyday = null;
        layoutDeleteMyday = null;
        updateDialog = null;
        serviceApiHelperUpdateTasks = null;
        serviceApiHelperDeleteAlert = null;
        serviceApiHelperDeleteAlerts = null;
        super.onDestroyView();
    }

    @Override
    public void resize() {
        //do nothing
    }

    @Override
    public void onBackPressed() {
        // In edit mode, clicking btnEdit runs openEditList while the label shows the cancel text,
        // so it leaves edit mode instead of closing the screen.
        if (editModeEnabled) {
            btnEdit.performClick();
        }else{
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            FragmentUtil.remove(activity);
        }
    }


    @Override
    public void onClickCheckButton(String id) {
        // The row id string is parsed as an int, and a non-numeric id throws
        // NumberFormatException. The status value is passed on to taskEdit.
        int lid = Integer.parseInt(id);
        taskEdit(lid, Types.AlertStatusType.COMPLETED.getValue());
    }

    @Override
    public void onClickRestoreButton(String id) {
        // Restoring sends the UNREAD status value for the row's id.
        int lid = Integer.parseInt(id);
        taskEdit(lid, Types.AlertStatusType.UNREAD.getValue());
    }

    @Override
    public void onClickTrashButton(String id) {
        // Trashing sends the DELETED status value for the row's id.
        int lid = Integer.parseInt(id);
        taskEdit(lid, Types.AlertStatusType.DELETED.getValue());
    }


    //region ============================ REST CALLS =================================//

    private void getTasks(final AlertItem filteredItem, final boolean updateAfterReading, final boolean showProgress, final int filterByType, final String searchStr, final int filterByStatus) {

        // Both empty layouts are hidden before the request, so a stale empty state is not shown
        // while loading. initAlertList shows the right one after the response.
        View emptyLayout = parentView.findViewById(R.id.rl_card_empty);
        parentView.findViewById(R.id.rl_myday_empty).setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // currentIndexAll goes up by one per loaded batch and starts at 0. A failure rolls back to
        // the batch before this one (-1 before the first), so the next scroll asks for it again.
        preCurrentIndexAll = currentIndexAll - 1;
        // tasksId is read from the field, not from the parameters, so a pending task id goes along
        // with whatever request runs next.
        JSONObject msgObject = TaskListMessage.create(currentIndexAll, filteredItem, updateAfterReading, filterByType, searchStr, filterByStatus,tasksId);
        final RequestObject requestObject = new RequestObject(msgObject, 19);
        // The helper is stored so onDestroyView can stop this call.
        serviceApiHelperGetTasks = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetTasks.enqueue(requestObject, showProgress, new ServiceApiHelper.CallBack<AlertsResponse>() {

            @Override
            public void onMsgReceive(AlertsResponse alertsResponse) {
                // Appends and renders the batch first, then re-enables paging, then drops the
                // one-shot task id.
                onShowtasks(alertsResponse);
                loadMoreItems = true;
                tasksId = null;
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
                // Example: a request for index 2 sets preCurrentIndexAll to 1, so after this
                // rollback the next scroll increments back to 2.
                currentIndexAll = preCurrentIndexAll;
                loadMoreItems = true;
            }

            @Override
            public void onHttpFailure() {
                currentIndexAll = preCurrentIndexAll;
                onFailure();
                loadMoreItems = true;
            }
        });
    }

    private void onShowtasks(AlertsResponse alertsResponse) {
        // A non-zero status filter shows a breadcrumb: the title followed by the label of the
        // matching status option. The lookup uses the status list stored by an earlier response,
        // because this response's list is stored further down.
        if (filterByStatus != 0) {

            lineFilterIndicator.setVisibility(View.VISIBLE);
            // Example: titleStr "My Day" gives "MY DAY > ".
            lblMyDayArrow.setText(String.format("%s > ",titleStr.toUpperCase()));
            for(TaskFilters f:taskStatusFilter){
                if (f.getId()==filterByStatus){
                    lblFilter.setText(f.getLabel().getKey());
                    break;
                }
            }
        }else{
            lineFilterIndicator.setVisibility(View.GONE);

        }

        // totalItems drives the paging check in the scroll listener.
        totalItems = alertsResponse.getTotalItems();
        startIndex = alertsResponse.getStartIndex();
        itemsInMessage = alertsResponse.getItemsInMessage();
            // Any exception while reading the card, such as a missing card, is printed and leaves
            // the list unchanged. The progress is still removed below.
            try {
                List<Tasks> list = alertsResponse.getMydayCard().getTasks();
                generalItems = alertsResponse.getMydayCard().getGeneral();

                if (list != null) {
                    taskList.addAll(list);
                }
                taskCategoriesFilter = alertsResponse.getMydayCard().getTaskCategoriesFilter();
                taskStatusFilter = alertsResponse.getMydayCard().getTaskStatusFilter();
                initAlertList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        onReady();
        Lib.RemoveProgress();

    }
    //endregion

    //region ================================ FILTERS ===============================//

    private void performSearch() {
        // Marks the search as submitted before applying it, so cancelSearch later knows to reload
        // the unfiltered list.
        isSearching = true;
        Lib.hideSoftKeyboard(activity, etSearch);
        applySearch();
    }

    private void applySearch() {
        // The text is trimmed and upper-cased. Empty text changes nothing, so the current list
        // stays. For non-empty text, pull to refresh is disabled while the search results are
        // shown.
        searchStr = etSearch.getText().toString().trim().toUpperCase();
        if (searchStr != null && !searchStr.isEmpty()) {
            swipeRefreshLayout.setEnabled(false);
            taskList.clear();
            currentIndexAll = 0;
            applyFilterServer(true);
        }
    }

    private void initPullRefresh() {
        // Pull to refresh reloads from index 0 only when no request is in flight. In either case
        // the spinner is stopped at once, since the request shows its own progress.
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (loadMoreItems) {
                loadMoreItems = false;
                currentIndexAll = 0;
                taskList.clear();
                // updateList sends a null search text, so a refresh keeps the type and status
                // filters but not the search.
                updateList(false, true);
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * The flag is passed on as the showProgress argument of enqueue, not as updateAfterReading,
     * which getTasks always sends as false.
     */
    public void applyFilterServer(boolean showProgress) {
        getTasks(null, false, showProgress,  filterByType, searchStr, filterByStatus);

    }

    private void cancelSearch() {
        Lib.hideSoftKeyboard(activity, etSearch);
        // After clearing the field, searchStr becomes an empty string, which initAlertList treats
        // as no search.
        etSearch.setText("");
        searchStr = etSearch.getText().toString();
        swipeRefreshLayout.setEnabled(true);

        if (isSearching) {
            taskList.clear();
            currentIndexAll = 0;
            applyFilterServer(true);
        }
        isSearching = false;
    }

    public void alertsTask(Long tasksId){
        // Unboxing a null argument here throws NullPointerException. -1 clears the task id, and
        // any other value is narrowed to int.
        if (tasksId == -1) {
            this.tasksId = null;
        } else {
            this.tasksId = ((int) tasksId.longValue());
        }
        // Reloads from index 0 even while another list request is in flight, since loadMoreItems
        // is not checked here.
        currentIndexAll = 0;
        taskList.clear();
        updateList(false, true);

    }
    private void keyboardToolbarSearchCloseCB() {
        // Hides the keyboard and leaves the search text and the results as they are.
        Lib.hideSoftKeyboard(activity, etSearch);
    }

    private void keyboardToolbarSearchSearchCB() {
        performSearch();
    }

    private void openFilterView() {

        // Builds or restores both menus from the filter lists of the last response, so the menus
        // are empty until a response has arrived.
        setFilter();
        setFilterStatus();

        StartupActivity activity = (StartupActivity) (this.activity);
        // Confirm applies the temp choices. Close only closes the menu, and the next open restores
        // the temp values to the confirmed ones.
        View.OnClickListener onConfirm = v -> applyFilters(), onClose = v -> activity.closeRightMenu();

        activity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        activity.setViewInRightMenu(rightActionParentView, onConfirm, onClose);
        activity.openRightMenu();

        Lib.hideSoftKeyboard(this.activity, etSearch);
    }

    private void openEditList() {

        try {
            // Edit mode is toggled by comparing the label text. Entering sets it to the cancel
            // text, so the next call goes to hideEditMode. Any exception in either path shows the
            // error dialog.
            if (btnEditLabel.getText().toString().equals(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG))) {
                //activa modo edicion
                btnEditLabel.setText(LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG));

                // The label is hidden once edit mode is on; hideEditMode shows it again with the
                // edit text.
                editModeEnabled = true;
                btnEditLabel.setVisibility(View.GONE);
                View completeOrRestore = parentView.findViewById(R.id.my_day_complete_or_restore);
                View deleteButton = parentView.findViewById(R.id.my_day_delete);
                View cancelButton = parentView.findViewById(R.id.my_day_cancel);

                View allButton = parentView.findViewById(R.id.ll_all);

                final ImageView imgCompleteRestore=parentView.findViewById(R.id.img_complete_restore);
                ImageView imgDelete=parentView.findViewById(R.id.img_delete);
                View viewCompleteRestore =  parentView.findViewById(R.id.view_complete_restore) ;
                View viewDelete =  parentView.findViewById(R.id.view_delete) ;
                View viewCancel =  parentView.findViewById(R.id.view_cancel) ;

                final AutoResizeTextView tvCompleteRestore=parentView.findViewById(R.id.tv_complete_restore);
                viewCancel.setBackground(Lib.getDrawableBorder(getContext(), "#4D4D4D", "#4D4D4D"));
                imgCompleteRestore.setPadding(Lib.convertDpToPixel(getContext(),5),Lib.convertDpToPixel(getContext(),5),Lib.convertDpToPixel(getContext(),5),Lib.convertDpToPixel(getContext(),5));
                final Types.AlertStatusType actionCompleteRestore;

                // The status filter picks the toolbar layout. With 2, the delete button is hidden
                // and complete/restore takes weight 2, aligned to the end. With 5, delete stays
                // and the button restores. Any other value shows complete. Restore sends UNREAD
                // and complete sends COMPLETED.
                if (filterByStatus == 2) {


                        ((View) deleteButton.getParent()).setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) ((View) completeOrRestore.getParent().getParent()).getLayoutParams()).weight = 2;

                    ((RelativeLayout.LayoutParams) completeOrRestore.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams) completeOrRestore.getLayoutParams()).removeRule(RelativeLayout.CENTER_HORIZONTAL);

                    // Every toolbar icon, color and label comes from generalItems. A missing item
                    // or a bad color string throws, and the outer catch shows the error dialog.
                    viewCompleteRestore.setBackground(Lib.getDrawableBorder(getContext(), whiteString, generalItems.getIconRestore().getColor()));
                    Lib.loadImage(imgCompleteRestore, generalItems.getIconRestoreInRow());
                    ImageViewCompat.setImageTintList(imgCompleteRestore, ColorStateList.valueOf(Color.parseColor(generalItems.getIconRestore().getColor())));
                    tvCompleteRestore.setText(generalItems.getIconRestore().getLabel().getKey() );
                    actionCompleteRestore = Types.AlertStatusType.UNREAD;
                } else if (filterByStatus == 5) {
                    ((View) deleteButton.getParent()).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) completeOrRestore.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams) completeOrRestore.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((LinearLayout.LayoutParams) ((View) completeOrRestore.getParent().getParent()).getLayoutParams()).weight = 1;

                    viewCompleteRestore.setBackground(Lib.getDrawableBorder(getContext(), whiteString, generalItems.getIconRestore().getColor()));
                    Lib.loadImage(imgCompleteRestore, generalItems.getIconRestoreInRow());
                    ImageViewCompat.setImageTintList(imgCompleteRestore, ColorStateList.valueOf(Color.parseColor(generalItems.getIconRestore().getColor())));
                    tvCompleteRestore.setText(generalItems.getIconRestore().getLabel().getKey() );

                    actionCompleteRestore = Types.AlertStatusType.UNREAD;
                } else {
                    ((View) deleteButton.getParent()).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) completeOrRestore.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams) completeOrRestore.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((LinearLayout.LayoutParams) ((View) completeOrRestore.getParent().getParent()).getLayoutParams()).weight = 1;
                    viewCompleteRestore.setBackground(Lib.getDrawableBorder(getContext(), whiteString, generalItems.getIconComplete().getColor()));
                    Lib.loadImage(imgCompleteRestore, generalItems.getIconComplete().getIcon());
                    ImageViewCompat.setImageTintList(imgCompleteRestore, ColorStateList.valueOf(Color.parseColor(generalItems.getIconComplete().getColor())));
                    tvCompleteRestore.setText(generalItems.getIconComplete().getLabel().getKey() );

                    actionCompleteRestore = Types.AlertStatusType.COMPLETED;
                }

                // The "all" indicator is restored from checkAll, because the toolbar is set up
                // again each time edit mode opens.
                final ImageView imgAll=parentView.findViewById(R.id.img_all);
               final  AutoResizeTextView tvAll=parentView.findViewById(R.id.tv_all);
                tvAll.setText(LocStringUtil.getString(activity, R.string.ALL_LBL_TAG).toUpperCase());

                final AutoResizeTextView tvCancel=parentView.findViewById(R.id.tv_cancel);
                tvCancel.setText(LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG));

                final AutoResizeTextView tvDelete=parentView.findViewById(R.id.tv_delete);
                tvDelete.setText(generalItems.getIconDelete().getLabel().getKey() );


                viewDelete.setBackground(Lib.getDrawableBorder(getContext(), whiteString, generalItems.getIconDelete().getColor()));

                Lib.loadImage(imgDelete, generalItems.getIconDelete().getIcon());
                ImageViewCompat.setImageTintList(imgDelete, ColorStateList.valueOf(Color.parseColor(generalItems.getIconDelete().getColor())));

                // Resets checkAll and calls openEditList again. The label now shows the cancel
                // text, so that call leaves edit mode.
                cancelButton.setOnClickListener(v -> {
                    checkAll = false;
                    openEditList();
                });
                // The tap tints the button white and fills its border with the action color as
                // feedback. After 200 ms, checked tasks are gathered and stamped with the action,
                // edit mode is left, and the list is sent. Gathering must come before the click,
                // because hideEditMode clears every checked flag.
                completeOrRestore.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        try {
                            ImageViewCompat.setImageTintList(imgCompleteRestore,ColorStateList.valueOf(Color.parseColor(whiteString)));
                            if (actionCompleteRestore==Types.AlertStatusType.COMPLETED ){
                                viewCompleteRestore.setBackground(Lib.getDrawableBorder(getContext(), generalItems.getIconComplete().getColor(),whiteString));


                            }else{
                                viewCompleteRestore.setBackground(Lib.getDrawableBorder(getContext(), generalItems.getIconRestore().getColor(),whiteString));

                            }

                            // The no-argument Handler posts on the current thread's looper, here
                            // the main thread, since this runs in a click callback.
                            new Handler().postDelayed(() -> {
                                ArrayList<Tasks> taskListToUpd = new ArrayList<>();

                                for (Tasks t : filteredTaskList) {
                                    if (t.getChecked()) {
                                        t.setAction(actionCompleteRestore);
                                        taskListToUpd.add(t);
                                    }
                                }

                                parentView.findViewById(R.id.view_action).performClick();
                                updateAlertWith(taskListToUpd);
                            }, 200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onError();
                        }
                    }
                });

                // Runs after layout, so sizes and heights are measured. Every label takes the
                // smallest of the four text sizes; for example, 14, 12, 13 and 12 px all become
                // 12. If the tallest label is more than 5 px taller than the next one, all four
                // get at least two lines; for example, heights 80 and 40 qualify, since 80 is
                // greater than 45.
                tvCancel.post(() -> {
                    ArrayList<Float> listSize = new ArrayList<Float>();
                    listSize.add(tvCancel.getTextSize());
                    listSize.add(tvCompleteRestore.getTextSize());
                    listSize.add(tvAll.getTextSize());
                    listSize.add(tvDelete.getTextSize());

                    Collections.sort(listSize, (a, b) -> Float.compare(a, b));

                    float f=listSize.get(0);

                    tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
                    tvCompleteRestore.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
                    tvAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
                    tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);

                    ArrayList<Integer> listHeight = new ArrayList<Integer>();
                    listHeight.add(tvCancel.getHeight());
                    listHeight.add(tvCompleteRestore.getHeight());
                    listHeight.add(tvAll.getHeight());
                    listHeight.add(tvDelete.getHeight());
                    Collections.sort(listHeight, Collections.reverseOrder());
                    if (listHeight.get(0) > listHeight.get(1)+5){
                        tvCancel.setMinLines(2);
                        tvCompleteRestore.setMinLines(2);
                        tvAll.setMinLines(2);
                        tvDelete.setMinLines(2);
                    }

                });

                if (checkAll) {
                    imgAll.setImageResource(R.drawable.background_round_tab);
                    ImageViewCompat.setImageTintList(imgAll, ColorStateList.valueOf(Branding.clientColor));
                } else {
                    imgAll.setImageResource(0);
                    ImageViewCompat.setImageTintList(imgAll, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
                }

                // Flips checkAll, updates the indicator, and has the adapter check or uncheck
                // every row. Nothing happens if the adapter is gone.
                allButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        try {
                            if (adapter != null) {
                                checkAll = !checkAll;

                                if (checkAll) {
                                    imgAll.setImageResource(R.drawable.background_round_tab);
                                    ImageViewCompat.setImageTintList(imgAll, ColorStateList.valueOf(Branding.clientColor));
                                } else {
                                    imgAll.setImageResource(0);
                                    ImageViewCompat.setImageTintList(imgAll, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
                                }
                                adapter.checkAll(checkAll);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onError();
                        }
                    }
                });
                // Works like complete/restore, but stamps every checked task with DELETED before
                // leaving edit mode and sending the list.
                deleteButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        try {
                            ImageViewCompat.setImageTintList(imgDelete,ColorStateList.valueOf(Color.parseColor(whiteString)));
                            viewDelete.setBackground(Lib.getDrawableBorder(getContext(), generalItems.getIconDelete().getColor(),whiteString));

                            new Handler().postDelayed(() -> {
                                ArrayList<Tasks> taskListToUpd = new ArrayList<>();

                                for (Tasks t : filteredTaskList) {
                                    if (t.getChecked()) {
                                        t.setAction(Types.AlertStatusType.DELETED);
                                        taskListToUpd.add(t);
                                    }
                                }

                                parentView.findViewById(R.id.view_action).performClick();
                                updateAlertWith(taskListToUpd);
                            }, 200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onError();
                        }
                    }
                });

                // While editing, the edit toolbar replaces the filter button. hideEditMode swaps
                // them back.
                editToolbar.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);

            } else {
                hideEditMode();
            }
            // Runs after either branch, so the adapter always gets the final edit state.
            if (adapter != null) {
                adapter.enableEditMode(editModeEnabled);
            }

        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    private void updateAlertWith(ArrayList<Tasks> tasksItems) {
        // The progress is shown here because updateAlert sends its request with progress off. Each
        // task id is parsed as an int. With no checked tasks the list is empty, and a request is
        // still sent.
        Lib.ShowProgress(activity);
        ArrayList<AlertItem> alerts = new ArrayList<>();
        for (Tasks t : tasksItems) alerts.add(new AlertItem(Integer.parseInt(t.getId()), t.getAction()));
        updateAlert(AlertUpdateMessage.create(alerts));
    }

    private void updateAlert(JSONObject msgObject) {
        // Sent as request type 20 with progress off. On success, checkAll resets and
        // onAlertsHaveChanged reloads the list, and that reload's response removes the progress.
        // On failure, onFailure removes it.
        final RequestObject requestObject = new RequestObject(msgObject, 20);

        serviceApiHelperDeleteAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteAlerts.enqueue(requestObject, false, new ServiceApiHelper.CallBack<AlertsResponse>() {

            @Override
            public void onMsgReceive(AlertsResponse messageResponseBean) {
                checkAll = false;
                onAlertsHaveChanged();
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void hideEditMode() {

        // Restoring the edit text lets the next toggle in openEditList enter edit mode again.
        btnEditLabel.setVisibility(View.VISIBLE);
        btnEditLabel.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));

        editModeEnabled = false;
        etSearch.setEnabled(true);

        // Clears every check mark, so a later edit session starts with nothing selected.
        if (filteredTaskList != null && filteredTaskList.size() > 0) {
            for (Tasks tasksItem : filteredTaskList) {
                tasksItem.setChecked(false);
            }
        }
        editToolbar.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the progress here turns the request's own progress off. Clearing firstOnResume here
     * stops onResume from loading a second time.
     */
    private void updateList(boolean isProgressVisible, boolean showProgress) {
        firstOnResume =false;
        if(isProgressVisible){
            Lib.ShowProgress(activity);
            showProgress=false;
        }
        // Passes a null search text, so reloads through this path ignore any search typed earlier.
        // The confirmed type and status filters still apply.
        getTasks(null, false, showProgress, filterByType, null, filterByStatus);
    }

    private void setFilter() {
        // Built only on the first open that has category data. Row 0 is "no filter", and each
        // category adds one row. Without categories, adapterFilter stays null and the next open
        // tries again.
        TextView txtFilterBy = rightActionParentView.findViewById(R.id.tv_filter_by);
        txtFilterBy.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));

        if (adapterFilter == null) {

            ArrayList<String> data = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
            data.add(LocStringUtil.getString(activity, R.string.NO_FILTER_LBL_TAG).toUpperCase());
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_close, ContextCompat.getColor(activity, R.color.black_common)));


            if (taskCategoriesFilter != null && !taskCategoriesFilter.isEmpty()) {
                for (TaskFilters item : taskCategoriesFilter) {

                    icons.add(new SelectableListAdapter.ListItemIcons(item.getIcon()));
                    data.add(item.getLabel().getKey());

                }
                RecyclerView rvFilters = rightActionParentView.findViewById(R.id.rv_filter);
                rvFilters.setHasFixedSize(true);
                rvFilters.setLayoutManager(new LinearLayoutManager(activity));

                adapterFilter = new SelectableListAdapter(data, null, icons,0);
                adapterFilter.setAllCaps(true);
                adapterFilter.setListener((object, pos) -> {
                    adapterFilter.setSelectedPos(pos);
                    // Row 0 maps to the ALL filter value, and any other row maps to the category
                    // one above it. Example: row 3 picks taskCategoriesFilter.get(2).
                    if (object == 0) {
                        tempFilterByState = Types.AlertFilterType.ALL.getValue();
                    } else {
                        tempFilterByState = taskCategoriesFilter.get(object - 1).getId();
                    }
                });
                adapterFilter.setNewColors(-2, Branding.clientColor, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                rvFilters.setAdapter(adapterFilter);
            }
        } else {
            // Rolls back a choice that was dropped when the menu closed. Example: a confirmed
            // category with id 7 at index 1 selects row 2, and an id not in the list gives -1 + 1,
            // which is row 0.
            if (tempFilterByState != selectedFilterByState) {
                tempFilterByState = selectedFilterByState;
                // Category rows are shifted by one; "no filter" (no category, -1) is row 0.
                adapterFilter.setSelectedPos(rowOf(taskCategoriesFilter, selectedFilterByState) + 1);
            }

        }
        if (adapterFilter != null) {
            adapterFilter.setEnableColorFilterDarkMode(true);
        }

    }

    private void setFilterStatus() {
        // Unlike the category menu, this one has no "no filter" row, so rows map directly to
        // status ids.
        TextView txtFilterBy = rightActionParentView.findViewById(R.id.tv_show_my);
        LinearLayoutCompat llparent = rightActionParentView.findViewById(R.id.ll_show_me);

        txtFilterBy.setText(LocStringUtil.getString(activity, R.string.SHOW_ME_LBL_TAG));
        final TextView txtFilterbyLast = rightActionParentView.findViewById(R.id.tv_last_days);
        txtFilterbyLast.setText(LocStringUtil.getString(activity, R.string.LAST_DAYS_LBL));

        if (adapterFilterStatus == null) {

            try {
                // After the first layout that has lines, if the last line of the "last days" label
                // is ellipsized, the two labels are stacked vertically and their line limits are
                // lifted. The listener removes itself once a layout exists, so this check runs
                // once.
                txtFilterbyLast.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Layout layout = txtFilterbyLast.getLayout();
                        if (layout != null) {
                            int lines = layout.getLineCount();
                            if (lines > 0) {
                                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                if (ellipsisCount > 0) {
                                    llparent.setOrientation(LinearLayout.VERTICAL);
                                    txtFilterBy.setMaxLines(Integer.MAX_VALUE);
                                    txtFilterbyLast.setMaxLines(Integer.MAX_VALUE);
                                }
                            }
                            txtFilterbyLast.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }

            ArrayList<String> data = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();

            if (taskStatusFilter != null && !taskStatusFilter.isEmpty()) {
                for (TaskFilters item : taskStatusFilter) {
                    icons.add(new SelectableListAdapter.ListItemIcons(item.getIcon()));
                    data.add(item.getLabel().getKey());

                }
                RecyclerView rvStatusFilter = rightActionParentView.findViewById(R.id.rv_show_me);
                rvStatusFilter.setHasFixedSize(true);
                rvStatusFilter.setLayoutManager(new LinearLayoutManager(activity));

                adapterFilterStatus = new SelectableListAdapter(data, null, icons,0);
                adapterFilterStatus.setAllCaps(true);
                adapterFilterStatus.setListener((object, pos) -> {
                    adapterFilterStatus.setSelectedPos(pos);
                    // The row index is used directly, with no shift, unlike the category listener.
                    tempFilterByStatus = taskStatusFilter.get(object).getId();
                });

                adapterFilterStatus.setNewColors(ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                rvStatusFilter.setAdapter(adapterFilterStatus);
            }
        } else {
            if (tempFilterByStatus != selectedFilterByStatus) {
                tempFilterByStatus = selectedFilterByStatus;
                // No offset is added here, since status rows have no "no filter" row. An id not in
                // the list passes -1.
                adapterFilterStatus.setSelectedPos(rowOf(taskStatusFilter, selectedFilterByStatus));
            }

        }
        if (adapterFilterStatus != null) {
            adapterFilterStatus.setEnableColorFilterDarkMode(true);

        }

    }

    /**
     * The row of the filter with this id in the list, or -1.
     */
    private int rowOf(List<TaskFilters> filters, int id) {
        // Scans in order and returns the first match, so a duplicate id resolves to its earlier
        // row.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getId() == id) {
                return(i);
            }
        }
        return(-1);
    }

    private void onAlertsHaveChanged() {
        try {
            // Announces the change with two local broadcasts, then reloads from index 0 without
            // request progress. Any exception is printed and not rethrown.
            Intent intentMTC = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentMTC);

            Intent intentMAC = new Intent("MSG_ALERTS_CHANGED_RECEIVE");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentMAC);

            taskList.clear();
            filteredTaskList.clear();
            currentIndexAll = 0;
            applyFilterServer(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyFilters() {
        // Confirmed choices become the filters that getTasks reads, and the list restarts from
        // index 0 with progress shown.
        selectedFilterByState = tempFilterByState;
        selectedFilterByStatus = tempFilterByStatus;
        taskList.clear();
        filterByType = selectedFilterByState;
        filterByStatus = selectedFilterByStatus;

        currentIndexAll = 0;

        applyFilterServer(true);

        closeFilterView();
    }

    private void closeFilterView() {
        StartupActivity activity = (StartupActivity) this.activity;

        // With the keyboard open, the menu closes 120 ms after hiding the keyboard instead of at
        // once.
        if (keyboardIsOpen) {
            Lib.hideSoftKeyboard(this.activity, parentView);
            new Handler().postDelayed(activity::closeRightMenu, 120);
        } else {
            activity.closeRightMenu();
        }
    }
    //endregion

    //region ======================= ERROR CALLBACKS =====================================//
    private void onFailure() {
        try {
            // With the app visible, the screen is readied, the progress removed and an error
            // dialog shown. Otherwise only pendingPop is set.
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void onError() {
        // Both the OK button and dismissing the dialog call backBtnCB.
        Lib.ShowAlertDialog(
                activity,
                null,
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        backBtnCB();
                    }
                },
                dialog -> backBtnCB()
        );

    }



    //endregion


    private void initAlertList() {

        // Copies the whole loaded list into the displayed list before handing it to the adapter
        // together with the status filter.
        filteredTaskList.clear();
        filteredTaskList.addAll(taskList);


        View emptyLayout = parentView.findViewById(R.id.rl_myday_empty);
        View emptyCardLayout = parentView.findViewById(R.id.rl_card_empty);
        ImageView emptyIcon = parentView.findViewById(R.id.iv_empty_myday);
        TextView tvEmptyCardMessage = parentView.findViewById(R.id.tv_message_empty_Card);
        TextView tvEmptyMessage = parentView.findViewById(R.id.tv_message_empty_myday);
        adapter.setList(filteredTaskList, generalItems, filterByStatus);
        // With no tasks, only the search text and the status filter decide the layout. With
        // neither, the full empty layout shows the server's icon and text. Otherwise the card
        // layout shows the local "no tasks found" message.
        if (filteredTaskList.size()  == 0) {
            Lib.loadImage(emptyIcon, generalItems.getEmptyListIcon());
            tvEmptyMessage.setText(generalItems.getEmptyListText());
            tvEmptyCardMessage.setText(LocStringUtil.getString(activity, R.string.NO_TASKS_FOUND_MSG));

            if (searchStr.isEmpty() && filterByStatus==0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyCardLayout.setVisibility(View.VISIBLE);
            }

        } else {
            emptyCardLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Updates one task by id with the given status. The request shows the progress, and on success
     * the list reloads from the first index.
     */
    private void taskEdit(int tasksId, int actionType) {

        final RequestObject requestObject = new RequestObject(AlertUpdateMessage.create(tasksId, actionType), 20);
        serviceApiHelperUpdateTasks = ServiceApiHelper.getInstance(activity);
        serviceApiHelperUpdateTasks.enqueue(requestObject, true, new ServiceApiHelper.CallBack<AlertsResponse>() {

            @Override
            public void onMsgReceive(AlertsResponse messageResponseBean) {

                // Only the content-changed broadcast is sent here, while onAlertsHaveChanged sends
                // two.
                Intent intent = new Intent("MSG_CONTENT_CHANGED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Blocks scroll paging and pull to refresh until the reload's callback sets the
                // flag back to true.
                loadMoreItems=false;
                currentIndexAll = 0;
                taskList.clear();
                updateList(false, true);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }



}
