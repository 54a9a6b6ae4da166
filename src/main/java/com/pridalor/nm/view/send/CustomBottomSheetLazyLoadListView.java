/*
 * Shows a bottom sheet with a paged list of members, or of an event's invitees when the send type
 * is EVENT, and reports the member the user taps to the listener. The constructor inflates and
 * wires the views, and show() opens the dialog and requests the first page through
 * ServiceApiHelper. Each reply is converted into MemberSendItems, appended to members, and the
 * label, icon and sub-label lists are rebuilt from all loaded members and handed to the adapter.
 * Scrolling to the last row requests the next page, while a search or a filter/sort choice goes
 * through applyFilter, which resets paging, clears members and reloads. The reloads counter and
 * the nulled rootView after onDestroyView make late replies drop themselves.
 */
package com.pridalor.nm.view.send;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventInviteesMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableLazyLoadListAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.BottomDialog;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.send.listener.OnCustomBottomSheetListDialogFragmentListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A custom bottom sheet list dialog class that has typically a sheet with list of items in view
 * list view can be displayed with search bar above and title bar highlighted on top
 * and also a view to replace the top view (may be a chartView for e.g)
 */

public class CustomBottomSheetLazyLoadListView {

    // custom list and its view components
    private WeakReference<FragmentActivity> context;
    /**
     * Filled by recycleAdapter; its layout manager is containerLayoutManager, which the scroll
     * listener reads to decide when to load the next page.
     */
    private RecyclerView listView;
    /**
     * Created in initRecyclerView; its click callback uses the reported id as an index into
     * members, which matches because the labels are built from members in the same order.
     */
    private SelectableLazyLoadListAdapter recycleAdapter;
    private TextView titleView;
    private CustomEditText etSearch;
    /**
     * Clicking it clears and collapses the search box; the search field's back key performs the
     * same click.
     */
    private View drawableClose;
    private ImageView drawableSearch;
    private View rlParentSearch;
    private View searchParent;
    /**
     * When not null, it is placed into replaceableTopView each time the list views are refreshed.
     */
    private View topView;
    private FrameLayout replaceableTopView;
    private View closeView;
    private View rootView;
    /**
     * Inflated once and reused as the content of every filter/sort dialog; Apply and Cancel detach
     * it from its parent so the next dialog can add it again.
     */
    private View rightActionParentView;
    /**
     * Stays null if the constructor failed and is set to null by onDestroyView, so show() and
     * dismiss() do nothing then.
     */
    private BottomDialog bottomDialog;

    // custom list and its variables
    private String title;
    private View filterView;
    /**
     * Rebuilt from all loaded members on each reply; itemIcons and itemSubLabels are kept the same
     * length so the three lists line up by index.
     */
    private ArrayList<String> itemLabels;
    private ArrayList<SelectableLazyLoadListAdapter.ListItemIcons> itemIcons;
    private ArrayList<SelectableLazyLoadListAdapter.ListItemSubLabel> itemSubLabels;
    /**
     * Used only when it lies in [0, itemLabels.size()); any other value, or null, means no row is
     * highlighted.
     */
    private Integer defaultPos;
    private Boolean isSearchable;
    private Boolean shouldCloseAfterSelection;
    private Boolean isDividerVisible = false;
    /**
     * Holds the handler of the latest delayed step, either the delayed selection callback or the
     * delayed dismissal after hiding the keyboard.
     */
    private Handler delayHandler;
    /**
     * Built on the first opening of the filter/sort dialog and reused afterwards, so later
     * openings only re-sync its selected row.
     */
    private SelectableListAdapter adapterFilter;
    private SelectableListAdapter adapterSort;

    /**
     * Sort index picked in the dialog but not yet applied; Apply turns it into sortBy through
     * MemberSortType.of.
     */
    private int tempSortBy = 0;
    // listener receiving the callback events from this list
    private OnCustomBottomSheetListDialogFragmentListener bottomSheetListener;

    /**
     * Read by the scroll listener to compare the last visible position with the last index.
     */
    LinearLayoutManager containerLayoutManager;
    /**
     * Carries the search text, filter, sort and start index sent with every request; the start
     * index goes up by one for each further page and back to 0 in applyFilter.
     */
    private LazyModel lazyModel;
    /**
     * Total reported by the server; further pages are requested only while members.size() is below
     * it, and it starts at 0 so no scroll loads anything before the first reply.
     */
    private int totalItems = 0;
    /**
     * Lets only one scroll-triggered page request run at a time: it is cleared when that request
     * starts and set back to true on a reply or any failure.
     */
    private boolean loadMoreItems = true;
    /**
     * True once a search has been submitted, so cancelSearch reloads the unfiltered list only if a
     * search was actually applied.
     */
    private boolean isSearching = false;
    /**
     * Counts the reloads from the first page, so a reply to a request sent before the latest
     * reload is dropped.
     */
    private int reloads = 0;
    // members loaded so far
    private ArrayList<MemberSendItem> members = new ArrayList<>();
    /**
     * When set, the loaded member with the same id is marked checked in onGetMembersList.
     */
    private MemberSendItem selectedExistingProspect = null;

    /**
     * Sent only with the event invitees request.
     */
    private String eventId;
    private Types.SendType sendType;
    /**
     * Applied filter; null means no filter and is sent as an empty filter string.
     */
    private ProspectState filterByState = null;
    /**
     * Pending filter picked in the dialog; copied into filterByState only on Apply.
     */
    private ProspectState tempFilterByState = null;
    /**
     * Applied sort; applyFilter sends its value plus one.
     */
    private Types.MemberSortType sortBy = Types.MemberSortType.MEMBER_SORT_LAST_NAME;

    /**
     * Public constructor for CustomBottomSheetLazyLoadListView
     *
     * @param context                   The parent activity context
     * @param viewToReplaceTitleView    A valid android view object to replace the title view
     * @param title                     The title to display to custom list dialog
     * @param sendType                  The send type; events load their invitees, otherwise members are loaded
     * @param eventId                   The event whose invitees are loaded
     * @param searchable                Should searchable or not (illustrates if the list should support search or not, toggle mode)
     * @param shouldCloseAfterSelection If true, the item callback and dismissal are delayed briefly after a selection
     * @param isDividerVisible          Should display divider (defines if you need dividers on the recycler view or not)
     * @param defaultPos                The default position to be highlighted; can be -1 incase you don't need to show any default highlighted values.
     * @param listener                  The listener that listens the callback events from this custom dialog list
     */
    public CustomBottomSheetLazyLoadListView(FragmentActivity context,
                                             View viewToReplaceTitleView,
                                             String title,
                                             Types.SendType sendType,
                                             String eventId,
                                             boolean searchable,
                                             boolean shouldCloseAfterSelection,
                                             boolean isDividerVisible,
                                             Integer defaultPos,
                                             OnCustomBottomSheetListDialogFragmentListener listener) {

        // All setup runs in one try block; if anything throws, the trace is printed and
        // bottomDialog stays null, so show() and dismiss() have no effect.
        try {
            // Only a weak reference to the activity is held; every use reads it through
            // context.get().
            this.context = new WeakReference<>(context);
            this.topView = viewToReplaceTitleView;
            this.title = title;
            this.sendType = sendType;
            this.eventId = eventId;
            this.bottomSheetListener = listener;
            this.isSearchable = searchable;
            this.shouldCloseAfterSelection = shouldCloseAfterSelection;
            this.isDividerVisible = isDividerVisible;
            this.defaultPos = defaultPos;
            // A fresh model gives the first request its default paging, search, filter and sort.
            this.lazyModel = new LazyModel();

            // provide the bottom sheet view
            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_lazy_loaddialog, null);
            // Inflated without a parent because it is added into the filter/sort dialog later.
            rightActionParentView = View.inflate(this.context.get(), R.layout.view_filter_dialog_prospects, null);
            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            searchParent = rootView.findViewById(R.id.rl_search);
            etSearch = rootView.findViewById(R.id.et_search_list);
            replaceableTopView = rootView.findViewById(R.id.fl_replaceable_top_view);
            listView = rootView.findViewById(R.id.list_view);
            titleView = rootView.findViewById(R.id.tv_title);
            drawableClose = rootView.findViewById(R.id.img_icon_search_check);
            rlParentSearch = rootView.findViewById(R.id.layout_parent_search);
            drawableSearch = rootView.findViewById(R.id.img_icon_search);
            View rightAction = rootView.findViewById(R.id.right_action);
            filterView = rootView.findViewById(R.id.ll_filter);
            filterView.setVisibility(View.VISIBLE);
            rightAction.setVisibility(View.VISIBLE);
            View rightActions = rootView.findViewById(R.id.rl_right_actions);
            TextView filterViewText = rootView.findViewById(R.id.tv_right_action);
            // Events get a sort-only label because openFilterSortMenu hides the filter list for
            // them.
            String right = sendType != Types.SendType.EVENT
                    ? LocStringUtil.getString(this.context.get(), R.string.FILTER_AND_SORT)
                    : LocStringUtil.getString(this.context.get(), R.string.SORT_BY_LBL_TAG);
            filterViewText.setText(right);
            rightActions.setVisibility(View.VISIBLE);
            // Creates the adapter and containerLayoutManager, which the scroll listener set up
            // next relies on.
            initRecyclerView();
            // connect listeners to view

            setRecyclerListener();
            rightActions.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {

                    openFilterSortMenu();
                }
            });
            // set bottom sheet view
            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setIsSearchable(searchable)
                    .setListener(this::dismiss)
                    .setCancelable(true)
                    .build();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void initRecyclerView() {
        // make sure the adapter to listview is of type SelectableLazyLoadListAdapter
        recycleAdapter = new SelectableLazyLoadListAdapter();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context.get(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable;
        if (isDividerVisible)
            dividerDrawable = ContextCompat.getDrawable(context.get(), R.drawable.background_recycler_divider);
        else
            dividerDrawable = ContextCompat.getDrawable(context.get(), R.drawable.background_recycler_divider_transparent);
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
        }
        listView.setHasFixedSize(true);
        listView.addItemDecoration(dividerItemDecoration);
        containerLayoutManager = new LinearLayoutManager(context.get(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(containerLayoutManager);
        listView.setAdapter(recycleAdapter);

        // pos sets the highlighted row and id picks the member from members; every path reports
        // the member and then dismisses the sheet.
        recycleAdapter.setListener((pos, id) -> {
            try {
                recycleAdapter.setSelectedPos(pos);

                // With this flag the callback and dismissal wait 200 ms, so the new highlight is
                // on screen before the sheet closes.
                if (shouldCloseAfterSelection) {
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        if (bottomSheetListener != null) {
                            bottomSheetListener.onItemClicked(members.get(id));
                        }
                        dismiss();
                    }, 200);
                } else {
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onItemClicked(members.get(id));
                    }
                    dismiss();
                }
            } catch (Exception e) {
                // An id outside members makes get throw; it is caught here and printed, and the
                // sheet stays open.
                e.printStackTrace();
            }
        });

    }

    /**
     * Has an effect only when construction succeeded and the sheet has not been destroyed; the
     * first page is requested with the progress indicator.
     */
    public void show() {

        if (bottomDialog != null) {
            bottomDialog.show();
            requestMemberList(true);
        }
    }

    /**
     * Picks the request type from the send type and sends the current lazyModel, so the page,
     * search, filter and sort all come from that model.
     */
    private void requestMemberList(boolean showProgress) {

        RequestObject requestObject;

        if (sendType == Types.SendType.EVENT) {

            // message type 33: event invitees
            requestObject =
                    new RequestObject(EventInviteesMessage.create(eventId, lazyModel), 33);
        } else {

            // message type 9: members
            requestObject =
                    new RequestObject(MembersMessage.create(lazyModel), 9);
        }

        // Snapshot of the reload counter at send time; applyFilter increments the field, so a
        // reply to an older request no longer matches and is ignored.
        final int reload = reloads;
        ServiceApiHelper.getInstance(context.get()).enqueue(requestObject
                , showProgress, new ServiceApiHelper.CallBack<MembersResponse>() {
                    @Override
                    public void onMsgReceive(MembersResponse response) {
                        // The sheet was closed (onDestroyView), or the list reloaded, after this
                        // request was sent.
                        if (rootView == null || reload != reloads)
                            return;
                        // The prospect states from the reply are loaded before the member list is
                        // built, because the icons are looked up from them.
                        if (null != response.getProspectStates())
                            ProspectStateHelper.init(response.getProspectStates());
                        // The server's total is cast to int for the comparison with members.size()
                        // in the scroll listener.
                        totalItems = (int) response.getTotalMembers();
                        // The request's own message type decides whether the members come from the
                        // event inside the reply or from the reply itself.
                        if (requestObject.getMessageType() == 33) {
                            onGetMembersList(response.getEvent().getMembers());
                        } else if (requestObject.getMessageType() == 9) {
                            onGetMembersList(response.getMembers());
                        }
                        loadMoreItems = true;
                    }

                    @Override
                    public void onMsgFailure(String errorMsg) {
                        // On failure an error alert may show and loading is allowed again; members
                        // stay as they were.
                        onFailure();
                        loadMoreItems = true;
                    }

                    @Override
                    public void onHttpFailure() {
                        onFailure();
                        loadMoreItems = true;
                    }
                });
    }

    /**
     * Reacts to scroll state changes, not to every scrolled pixel, so a check happens when a fling
     * or drag starts or ends.
     */
    private void setRecyclerListener() {
        // connect lazy load listener
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The last visible position is compared against the last index, which is
                // itemCount - 1.
                int lastVisiblePosition = containerLayoutManager.findLastVisibleItemPosition();
                int lastItemPosition = containerLayoutManager.getItemCount() - 1;
                // Three gates must all pass: more members exist on the server, the last row is
                // visible, and no page request is running. Example: totalItems 45, 20 members and
                // last visible 19 equal to itemCount minus 1, so the start index goes from 0 to 1
                // and the next page is requested without the progress indicator.
                if (members.size() < totalItems) {
                    if (lastVisiblePosition == lastItemPosition) {
                        if (loadMoreItems) {
                            loadMoreItems = false;
                            lazyModel.setStartIndex(lazyModel.getStartIndex() + 1);
                            // The listener receives the paging model before the request is sent.
                            bottomSheetListener.onFilter(lazyModel);
                            requestMemberList(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * If an EditText holds focus, the keyboard is hidden first and the dialog closes 500 ms later;
     * in both paths onDestroyView then drops the view references.
     */
    public void dismiss() {
        if (bottomDialog != null) {
            try {
                if (rootView.findFocus() instanceof EditText) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                rootView.findFocus().getWindowToken(), 0);
                    }
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        // Re-checked because the reference can be cleared by another dismissal
                        // during the 500 ms wait.
                        if (bottomDialog != null)
                            bottomDialog.dismiss();
                        onDestroyView();
                    }, 500);
                } else {
                    if (bottomDialog != null)
                        bottomDialog.dismiss();
                    onDestroyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops view, listener and dialog references; rootView turning null makes pending replies
     * return early, and bottomDialog turning null turns show() and dismiss() into no-ops. Members,
     * lazyModel and the filter and sort state are not reset.
     */
    public void onDestroyView() {
        closeView = null;
        etSearch = null;
        rlParentSearch = null;
        drawableSearch = null;
        searchParent = null;
        replaceableTopView = null;
        listView = null;
        titleView = null;
        rootView = null;
        recycleAdapter = null;
        context = null;
        topView = null;
        drawableClose = null;
        title = null;
        itemLabels = null;
        itemSubLabels = null;
        itemIcons = null;
        bottomSheetListener = null;
        defaultPos = null;
        isSearchable = null;
        shouldCloseAfterSelection = null;
        isDividerVisible = null;
        delayHandler = null;
        bottomDialog = null;
    }

    /**
     * Sets the bottom sheet listview
     */
    private void setBottomSheetListViews() {

        // set close button listener and list dialog
        closeView.setOnClickListener(view -> dismiss());

        // Runs after every page reply, so the title and listeners below are set again each time.
        if (title != null && !title.isEmpty()) // if a title exists then
            titleView.setText(title);          // show text title
        else                                   // or its empty
            titleView.setVisibility(View.GONE);// then collapse the view

        // if you have a custom view to replace the title text view then use it
        if (topView != null) {
            // Clearing first matters because this runs once per reply, and topView cannot be added
            // while it still has a parent.
            replaceableTopView.removeAllViews();
            replaceableTopView.addView(topView);
        }

        // set the list
        if (itemLabels != null && itemLabels.size() > 0) {

            listView.setVisibility(View.VISIBLE);
            // Example: defaultPos 5 with 3 labels fails the range check, so -1 is passed and
            // nothing is highlighted.
            int pos = -1;
            if (defaultPos != null && defaultPos >= 0 && defaultPos < itemLabels.size())
                pos = defaultPos;

            // The full lists are passed each time, since members keep growing across pages.
            recycleAdapter.setItems(itemLabels, itemSubLabels, itemIcons, pos);

        } else {
            // With no labels the list is hidden; setEmptyView then shows the empty card.
            listView.setVisibility(View.GONE);
        }

        // set the search editext
        if (isSearchable) {

            searchParent.setVisibility(View.VISIBLE);

            // Only the IME search action with non-empty text reloads; an empty submit is still
            // consumed by returning true but starts no request.
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etSearch != null && etSearch.getText() != null && !etSearch.getText().toString().isEmpty()) {
                        if (recycleAdapter != null) {
                            // reload the list from the server with the search term
                            isSearching = true;
                            applyFilter();
                        }
                        Lib.hideSoftKeyboard(context.get(), etSearch);
                    }
                    return true;
                }
                return false;
            });

            // Back pressed in the search field acts like tapping the close icon.
            etSearch.setBackKeyI(drawableClose::performClick);

            // enable search mode and disable back button for icon view
            drawableClose.setOnClickListener(view -> {
                // we are about to disable the editText so first set the contents to empty
                cancelSearch();
                // cancelSearch runs before the field is hidden, so an applied search is reloaded
                // with empty text.
                Lib.hideSoftKeyboard(context.get(), etSearch);
                // reset all ui properties back to it's original values
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));

            });

            // Toggles the search box: if it is open, the close icon's click is reused; otherwise
            // it opens, takes focus and shows the keyboard.
            drawableSearch.setOnClickListener(view -> {

                // on clicking find icon, this editText should toggle it's visibility
                if (etSearch.getVisibility() == View.VISIBLE) {
                    // simulate the behavior of clearing the content of editText, when clicked on close
                    drawableClose.performClick();
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    etSearch.requestFocus();
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // SHOW_FORCED asks the input method to show even though the focus was set
                        // in code rather than by a touch.
                        inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
                    }
                    // move the border from the search icon to the search container
                    rlParentSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
                    drawableSearch.setBackground(null);

                }

            });

        } else {// editText is not required
            searchParent.setVisibility(View.GONE);
        }

    }

    /**
     * The error alert is shown only while the app reports an activity as visible; exceptions from
     * showing it are printed.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(context.get(), null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the members field, so the loop reads the reply's list and this.members
     * is the list the items are appended to. An exception in the loop is printed, and the lists
     * are still rebuilt from what was added so far.
     */
    private void onGetMembersList(ArrayList<MemberItem> members) {

        try {
            for (int i = 0; i < members.size(); i++) {
                MemberItem memberItem = members.get(i);

                MemberSendItem currentMember = new MemberSendItem();
                currentMember.setMemberId(memberItem.getMemberId());
                currentMember.setRole(memberItem.getRole());
                currentMember.setFirstName(memberItem.getFirstName());
                currentMember.setLastName(memberItem.getLastName());
                currentMember.setEmail(memberItem.getEmail());
                currentMember.setState(memberItem.getState());
                currentMember.setTelephone(memberItem.getTelephone());
                currentMember.setReminderScheduleDateTime(memberItem.getReminderScheduleDateTime());
                // Attending comes from the integer code; a null result later gives the row no
                // sub-label.
                currentMember.attending = Types.EventAttendingType.of(memberItem.getAttendingInt());

                // A member is checked only when selectedExistingProspect is set and its id equals
                // this member's id.
                if (selectedExistingProspect != null) {
                    if (selectedExistingProspect.getMemberId() == memberItem.getMemberId())
                        currentMember.checked = true;
                    else
                        currentMember.checked = false;
                } else {
                    currentMember.checked = false;
                }
                currentMember.setShippingAddress(memberItem.getShippingAddress());

                // add contact item to list
                this.members.add(currentMember);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // intialize default empty values for values to set
        itemLabels = new ArrayList<>();
        itemIcons = new ArrayList<>();
        itemSubLabels = new ArrayList<>();

        // initialize the values for labels etc across each contact item
        for (MemberSendItem item : this.members) {
            // The label is first and last name joined by a space.
            itemLabels.add(item.getFirstName() + " " + item.getLastName());
            ProspectState state;
            // An icon is added only for members with a known state other than -1 whose state has
            // an image or drawable. A sub-label is added only when attending is set. Otherwise a
            // null entry (shown as none) keeps both lists aligned with itemLabels.
            if (item.getState() != -1) {
                state = ProspectStateHelper.getInstance().getProspectStateByValue(item.getState());
                if (state != null && state.getImage() != null)
                    itemIcons.add(new SelectableLazyLoadListAdapter.ListItemIcons(state.getImage()));
                else if (state != null && state.getImageDrawable() != -1)
                    itemIcons.add(new SelectableLazyLoadListAdapter.ListItemIcons(state.getImageDrawable(), false));
            }
            // Pads with null when no icon was added, e.g. a member with state -1 or a state with
            // neither image nor drawable, so itemIcons stays aligned with itemLabels.
            if (itemIcons.size() < itemLabels.size())
                itemIcons.add(null);
            if (item.attending != null) {
                // Both the sub-label text and its color come from the attending value.
                SelectableLazyLoadListAdapter.ListItemSubLabel subLabel = new SelectableLazyLoadListAdapter.ListItemSubLabel(item.attending.toString(context.get()), item.attending.getColor(context.get()));
                itemSubLabels.add(subLabel);
            } else {
                itemSubLabels.add(null);
            }
        }

        // after setting the values for varibales for labels, set it onto the view
        Lib.RemoveProgress();
        // The views are refreshed only after all three lists are complete, so the adapter gets
        // lists of equal length.
        setBottomSheetListViews();
        setEmptyView();
    }

    /**
     * Shows the empty card only when no member is loaded; the retry message is hidden in every
     * case.
     */
    private void setEmptyView() {
        View cardContent = rootView.findViewById(R.id.rl_card_empty);
        TextView messageEmptyCard = rootView.findViewById(R.id.tv_message_empty_Card);
        TextView messageRetryGetContent = rootView.findViewById(R.id.tv_message_get_content_card);

        messageRetryGetContent.setVisibility(View.GONE);
        if (members.size() > 0) {
            cardContent.setVisibility(View.GONE);
        } else {
            cardContent.setVisibility(View.VISIBLE);
            messageEmptyCard.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);
        }

    }

    /**
     * For non-event sends the filter list is synced or built; for events it is hidden and only
     * sort is offered.
     */
    private void openFilterSortMenu() {

        if (sendType != Types.SendType.EVENT) {
            setFilter();
        } else {
            RecyclerView filter = rightActionParentView.findViewById(R.id.rv_filter);
            filter.setVisibility(View.GONE);
        }
        setSort();

        // Apply commits the pending filter and sort, reloads from the first page, then detaches
        // rightActionParentView and cancels the dialog stored in the clicked view's tag.
        View.OnClickListener onApply = view -> {
            filterByState = tempFilterByState;
            sortBy = Types.MemberSortType.of(tempSortBy);
            applyFilter();
            ((ViewGroup) rightActionParentView.getParent()).removeAllViews();
            ((Dialog) (view.getTag())).cancel();

        };

        // Cancel leaves the applied filter and sort as they were. The pending values stay until
        // the next opening, where setFilter/setSort re-sync them and the adapters to the applied
        // values.
        View.OnClickListener onCancel = view -> {
            ((ViewGroup) rightActionParentView.getParent()).removeAllViews();
            ((Dialog) (view.getTag())).cancel();
        };

        // The dialog title follows the same send-type rule as the right action label.
        Lib.ShowAlertDialogToFilter(null, this.context.get(), sendType != Types.SendType.EVENT ? LocStringUtil.getString(this.context.get(), R.string.FILTER_AND_SORT) : LocStringUtil.getString(this.context.get(), R.string.SORT_BY_LBL_TAG), rightActionParentView,
                LocStringUtil.getString(this.context.get(), R.string.APPLY_LBL_TAG), LocStringUtil.getString(this.context.get(), R.string.CANCEL_LBL_TAG),
                onApply, onCancel);

    }

    /**
     * The text is cleared before applyFilter, so the reload sends an empty search.
     */
    private void cancelSearch() {
        etSearch.setText("");
        if (isSearching) {
            applyFilter();
        }
        isSearching = false;
    }

    private void applyFilter() {
        // The search text is trimmed and upper-cased before it goes into the model.
        String search = etSearch.getText().toString().trim().toUpperCase();
        lazyModel.setSearch(search);
        if (filterByState != null) {
            int filter = filterByState.getValue();
            // The filter is sent as the state's value in decimal text.
            lazyModel.setFilter(String.valueOf(filter));
        } else {
            lazyModel.setFilter("");
        }
        // The sort value is shifted by one before sending; a sort whose value is 0 is sent as 1.
        lazyModel.setSort(sortBy.getValue() + 1);
        lazyModel.setStartIndex(0);
        // Incrementing the counter makes replies to requests sent before this point be ignored.
        reloads++;
        // Clearing members first means the next reply replaces the list instead of being appended
        // to stale results.
        members.clear();
        requestMemberList(true);
    }


    /**
     * While searching, the filter view stops taking clicks; leaving search hides the keyboard and
     * makes it clickable again.
     */
    private void enableSearch(boolean enable) {
        if (enable) {
            filterView.setClickable(false);

        } else {
            Lib.hideSoftKeyboard(context.get(), etSearch);
            filterView.setClickable(true);
        }
    }

    /**
     * Row 0 is "no filter" and the following rows are the available states in order, so a chosen
     * id of 0 means null and id k means availableStates.get(k - 1); e.g. id 2 picks the second
     * state.
     */
    private void setFilter() {

        if (adapterFilter == null) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
            items.add(LocStringUtil.getString(context.get(), R.string.NO_FILTER_LBL_TAG).toUpperCase());
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.icon_close,
                    ContextCompat.getColor(context.get(), R.color.black_common)));

            ProspectState state;
            ArrayList<ProspectState> availableStates = ProspectStateHelper.getInstance().getAvailableStates();
            for (int i = 0; i < availableStates.size(); i++) {
                state = availableStates.get(i);

                items.add(state.getLabel());
                if (state.getImage() != null)
                    icons.add(new SelectableListAdapter.ListItemIcons(state.getImage()));
                else if (state.getImageDrawable() != -1)
                    icons.add(new SelectableListAdapter.ListItemIcons(state.getImageDrawable(), false));
            }

            adapterFilter = new SelectableListAdapter(items, null, icons, 0);
            adapterFilter.setNewColors(ContextCompat.getColor(context.get(), R.color.black_common),
                    Branding.clientColor, -1, -1, Branding.clientColor,
                    ContextCompat.getColor(context.get(), R.color.black_common), Branding.clientColor);
            // The choice stays pending in tempFilterByState until Apply.
            adapterFilter.setListener((id, pos) -> {
                adapterFilter.setSelectedPos(pos);
                if (id == 0) {
                    tempFilterByState = null;
                } else {
                    tempFilterByState = availableStates.get(id - 1);
                }
            });

            // initialize the list and the list adapter for filters
            RecyclerView recyclerView = rightActionParentView.findViewById(R.id.rv_filter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context.get()));
            recyclerView.setAdapter(adapterFilter);
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        } else {
            // On a later opening the adapter's row is moved back to the applied filter if a
            // cancelled choice left them apart.
            if (tempFilterByState != filterByState)
                if (filterByState == null) {
                    adapterFilter.setSelectedPos(0);
                } else {
                    // The rows follow the available states after the "no filter" row.
                    ProspectStateHelper helper = ProspectStateHelper.getInstance();
                    // The applied state's index is shifted past the "no filter" row, e.g. index 2
                    // becomes row 3; a state not in the list gives -1 plus 1, which is row 0.
                    int position = helper.getAvailableStates().indexOf(helper.getProspectStateByValue(filterByState.getValue())) + 1;
                    adapterFilter.setSelectedPos(position);
                }
            // A cancelled dialog's pending choice is dropped.
            tempFilterByState = filterByState;
        }


    }

    /**
     * For events both section labels are hidden, leaving only the sort list.
     */
    private void setSort() {
        CustomClientTextView sortByLabel = rightActionParentView.findViewById(R.id.tv_sort_by_label);
        if (sendType != Types.SendType.EVENT) {
            sortByLabel.setText(LocStringUtil.getString(context.get(), R.string.SORT_BY_LBL_TAG));
        } else {
            sortByLabel.setVisibility(View.GONE);
        }
        CustomClientTextView filterByLabel = rightActionParentView.findViewById(R.id.tv_filter_by_label);
        if (sendType != Types.SendType.EVENT) {
            filterByLabel.setText(LocStringUtil.getString(context.get(), R.string.FILTER_BY_LBL_TAG));
        } else {
            filterByLabel.setVisibility(View.GONE);
        }
        if (adapterSort == null) {
            ArrayList<String> items = new ArrayList<>();

            // Sort types from 0 up to, but not including, the max value are listed, with
            // MEMBER_SORT_ACTIVITY left out.
            for (int i = 0; i < Types.MemberSortType.MEMBER_SORT_MAX_VALUE.getValue(); i++) {
                if (!Types.MemberSortType.of(i).equals(Types.MemberSortType.MEMBER_SORT_ACTIVITY)) {
                    items.add(Types.MemberSortType.of(i).getString(context.get()));
                }
            }

            // initialize the list and the list sort adapter for sorts
            RecyclerView recyclerView = rightActionParentView.findViewById(R.id.rv_sort);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context.get()));
            adapterSort = new SelectableListAdapter(items, null, null, 0);
            adapterSort.setAllCaps(true);
            adapterSort.setNewColors(ContextCompat.getColor(context.get(), R.color.black_common),
                    Branding.clientColor, -1, -1, Branding.clientColor,
                    ContextCompat.getColor(context.get(), R.color.black_common), Branding.clientColor);
            adapterSort.setListener((id, pos) -> {
                adapterSort.setSelectedPos(pos);
                // The picked id stays pending until Apply converts it with MemberSortType.of.
                tempSortBy = id;
            });
            recyclerView.setAdapter(adapterSort);
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        } else {
            // On a later opening a cancelled pending sort is dropped: the row is reset to the
            // applied sort and the pending index re-synced.
            if (tempSortBy != sortBy.getValue()) {
                adapterSort.setSelectedPos(sortBy.getValue());
            }
            tempSortBy = sortBy.getValue();
        }
    }


    /**
     * returns the list adapter to utilize
     *
     * @return The reference to active list adapter
     */
    public SelectableLazyLoadListAdapter getAdapter() {
        // Returns null after onDestroyView.
        return recycleAdapter;
    }

}
