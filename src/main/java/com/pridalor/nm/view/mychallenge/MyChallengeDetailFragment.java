/*
 * Shows the detail of one challenge. newInstance packs a ChallengesItem and GeneralCards into the
 * arguments, and onCreateView reads them back. initViews then binds the badge, title, description,
 * a progress bar or an earned or expiration date, and a pager with a tasks page and a history
 * page. onAttach must already have stored the host FragmentActivity, because colors, strings and
 * the share chooser all go through it. The post button queues a post report to the server and
 * opens a share chooser for the challenge's message and URL, and a refresh request from the tasks
 * page is passed on to the listener set with setListener.
 */
package com.pridalor.nm.view.mychallenge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.model.message.ChallengePostMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.mychallenge.adapters.PagerMyChallengeViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyChallengeDetailFragment extends ExtFragment implements MyChallengeDetailTabFragment.MyChallengeDetailTabFragmentListener {
    /**
     * Set in onAttach only when the context is a FragmentActivity, and cleared in onDestroy;
     * initViews, callPost and callPostMessage all read it.
     */
    private FragmentActivity activity;
    /**
     * Pages handed to the pager adapter; configViewPager clears and refills it on every view
     * creation.
     */
    private final ArrayList<Fragment> listFragments = new ArrayList<>();
    private ChallengesItem challengesItem;
    private GeneralCards generalCards;

    /**
     * Receives refreshChallangeList when the tasks page calls onbackRefresh; assigned through
     * setListener and cleared in onDestroy.
     */
    private MyChallengeDetailFragmentListener listener;

    /**
     * Both objects travel as Parcelables under the keys onCreateView reads back, so they survive
     * the framework re-creating the fragment through the empty constructor.
     */
    public static MyChallengeDetailFragment newInstance(ChallengesItem challengesItem, GeneralCards generalCards) {
        MyChallengeDetailFragment fragment = new MyChallengeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("challengesItem", challengesItem);
        args.putParcelable("generalCards", generalCards);
        fragment.setArguments(args);

        return fragment;
    }


    public void setListener(MyChallengeDetailFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The framework needs this public no-argument constructor to re-create the fragment; all data
     * comes from the arguments instead.
     */
    public MyChallengeDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parentView is the field inherited from ExtFragment; it must hold the inflated layout
        // before initViews looks up children in it.
        parentView = inflater.inflate(R.layout.fragment_my_challenge_detail, container, false);
        onReady();

        // The arguments are unpacked before initViews, which reads challengesItem and generalCards
        // throughout.
        if (getArguments() != null) {
            challengesItem = getArguments().getParcelable("challengesItem");
            generalCards = getArguments().getParcelable("generalCards");
        }

        View ivBackToList = parentView.findViewById(R.id.iv_back_detail);
        // The back arrow takes the same route as onBackPressed.
        ivBackToList.setOnClickListener(view -> onBackPressed());

        initViews();

        return parentView;
    }

    /**
     * inicia as crianças do layout
     */
    private void initViews() {
        ImageView img_badge = parentView.findViewById(R.id.img_badge);
        RelativeLayout rel_progress_or_date = parentView.findViewById(R.id.rel_progress_or_date);
        View view_progress_container = parentView.findViewById(R.id.view_progress_container);
        View view_progress = parentView.findViewById(R.id.view_progress);
        View view_percent = parentView.findViewById(R.id.view_percent);
        TextView tv_earned_date = parentView.findViewById(R.id.tv_earned_date);
        TextView tv_title = parentView.findViewById(R.id.tv_title);
        TextView tv_details = parentView.findViewById(R.id.tv_details);
        TextView tv_expiration_date = parentView.findViewById(R.id.tv_expiration_date);
        View ll_post_share_parent = parentView.findViewById(R.id.ll_post_share_parent);
        View rl_share = parentView.findViewById(R.id.rl_share);
        View rl_post = parentView.findViewById(R.id.rl_post);
        View rl_copy = parentView.findViewById(R.id.rl_copy);
        ImageView iv_share = parentView.findViewById(R.id.iv_share);
        ImageView iv_post = parentView.findViewById(R.id.iv_post);
        ImageView iv_copy = parentView.findViewById(R.id.iv_copy);
        // All three action icons get the blackNight tint. Copy and share are then hidden, leaving
        // post as the only action, and its left margin is zeroed on the existing params object.
        ImageViewCompat.setImageTintList(iv_share, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blackNight)));
        ImageViewCompat.setImageTintList(iv_post, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blackNight)));
        ImageViewCompat.setImageTintList(iv_copy, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blackNight)));
        rl_copy.setVisibility(View.GONE);
        rl_share.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_post.getLayoutParams();
        params.leftMargin = 0;

        TabLayout tabLayout = parentView.findViewById(R.id.tab_task_history);
        ViewPager2 viewPager = parentView.findViewById(R.id.vp_task_history);
        TextView tv_tab_layout = parentView.findViewById(R.id.tv_tab_layout);

        // The pager is filled before the visibility rules below run, so it gets an adapter even
        // when both lists are empty and it is hidden.
        configViewPager(tabLayout, viewPager);

        // Exactly one branch matches: with neither list the whole section is hidden, with both the
        // tab strip shows, and with only one the tabs are hidden and a plain label names that
        // list.
        if (challengesItem.getHistory().isEmpty() && challengesItem.getTasks().isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tv_tab_layout.setVisibility(View.GONE);
        } else if (!challengesItem.getHistory().isEmpty() && !challengesItem.getTasks().isEmpty()) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tv_tab_layout.setVisibility(View.GONE);
        } else if (!challengesItem.getHistory().isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tv_tab_layout.setVisibility(View.VISIBLE);
            tv_tab_layout.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));
        } else if (!challengesItem.getTasks().isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tv_tab_layout.setVisibility(View.VISIBLE);
            tv_tab_layout.setText(LocStringUtil.getString(activity, R.string.TASKS_LBL_TAG));
        }

        // The system resources give the full display width, and the badge box is 40% of it: a
        // screen 1080 px wide gives a viewWidth of 432.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int viewWidth = displayMetrics.widthPixels * 40 / 100;

        // Scales the thumbnail's aspect ratio to viewWidth. For example, a height of "300" and a
        // width of "400" with a viewWidth of 432 give 0.75 * 432 = 324. Both sides of the badge
        // take this value, so the badge is drawn square, and non-numeric strings make
        // Float.parseFloat throw.
        int percentResizeHeight = (int) (Float.parseFloat(challengesItem.getThumbnailHeight()) / Float.parseFloat(challengesItem.getThumbnailWidth()) * viewWidth);

        img_badge.getLayoutParams().width = percentResizeHeight;
        img_badge.getLayoutParams().height = percentResizeHeight;

        Lib.loadImage(img_badge, challengesItem.getThumbnailUrl());
        tv_title.setText(challengesItem.getName());
        tv_details.setText(challengesItem.getDescription());

        // Hidden by default; only an earned date or at least one completed task makes it visible
        // again.
        rel_progress_or_date.setVisibility(View.GONE);

        // Counts as done when the completed flag is 1 or when every task is complete. The > 0
        // check keeps a challenge with 0 of 0 tasks out, while 3 of 3 gets in. Only the flag
        // itself shows the post row, so all tasks done without the flag gives a full-opacity badge
        // but no post action.
        if (challengesItem.getChallengeCompleted() == 1 || (challengesItem.getCompletedTasks() > 0 && challengesItem.getCompletedTasks() == challengesItem.getTotalTasks())) {

            img_badge.setAlpha(1f);
            view_progress_container.setVisibility(View.GONE);
            if (challengesItem.getChallengeCompleted() == 1) {
                ll_post_share_parent.setVisibility(View.VISIBLE);
            }
            tv_expiration_date.setVisibility(View.GONE);
            tv_earned_date.setVisibility(View.GONE);
            // When the earned date is non-empty, it takes the place of the progress bar inside the
            // shared row.
            if (challengesItem.getEarnedOnDate() != null && !challengesItem.getEarnedOnDate().isEmpty()) {
                rel_progress_or_date.setVisibility(View.VISIBLE);
                tv_earned_date.setVisibility(View.VISIBLE);
                tv_earned_date.setText(String.format("%s %s", LocStringUtil.getString(activity, R.string.EARNED_LBL), Lib.DateTimeStringToLocalPrintable2(challengesItem.getEarnedOnDate())));
            }
        } else {
            view_progress_container.setVisibility(View.VISIBLE);
            ll_post_share_parent.setVisibility(View.GONE);
            tv_expiration_date.setVisibility(View.GONE);
            tv_earned_date.setVisibility(View.GONE);

            if (challengesItem.getExpirationDate() != null && !challengesItem.getExpirationDate().isEmpty()) {
                tv_expiration_date.setVisibility(View.VISIBLE);
                tv_expiration_date.setText(String.format("%s %s", LocStringUtil.getString(activity, R.string.EXPIRED_LBL_TAG), Lib.DateTimeStringToLocalPrintable2(challengesItem.getExpirationDate())));
            }

            if (challengesItem.getCompletedTasks() > 0) {

                rel_progress_or_date.setVisibility(View.VISIBLE);
                // progressOpacity is a percentage: 40 dims the badge to an alpha of 0.4.
                img_badge.setAlpha(generalCards.getProgressOpacity() / 100f);
                // The filled part is a rounded rectangle in the client brand color, with 12 dp
                // corners.
                GradientDrawable pendingShape = new GradientDrawable();
                pendingShape.setColor(Branding.clientColor);
                pendingShape.setShape(GradientDrawable.RECTANGLE);
                pendingShape.setCornerRadius(Lib.convertDpToPixel(activity, 12));
                view_percent.setBackground(pendingShape);

                // The track matches the badge width, and the fill's full length is 4 dp shorter.
                // Multiplying before dividing keeps integer precision: a progressWidth of 200 with
                // 2 of 5 tasks gives 2 * 200 / 5 = 80 px, where dividing first would give 0.
                view_progress.getLayoutParams().width = percentResizeHeight;
                int progressWidth = (percentResizeHeight - Lib.convertDpToPixel(activity, 4));
                view_percent.getLayoutParams().width = challengesItem.getCompletedTasks() * progressWidth / challengesItem.getTotalTasks();
            } else {
                // With no completed task, both bars collapse to zero width and the row stays
                // hidden from earlier.
                view_progress.getLayoutParams().width = 0;
                view_percent.getLayoutParams().width = 0;
                img_badge.setAlpha(generalCards.getProgressOpacity() / 100f);
            }
        }

        // The listener is always set, but the post button's row is visible only when the completed
        // flag is 1.
        rl_post.setOnClickListener(view -> callPost(challengesItem));
    }

    /**
     * configura o view pager2
     *
     * @param tabLayout TabLayout
     * @param viewPager ViewPager2
     */
    private void configViewPager(TabLayout tabLayout, ViewPager2 viewPager) {

        // Tasks are always added before history. The tab titles below rely on that: position 0 is
        // Tasks whenever both exist. With a single list the tabs are hidden. A recreated view
        // starts from an empty list.
        listFragments.clear();
        if (!challengesItem.getTasks().isEmpty()) {
            MyChallengeDetailTabFragment myChallengeDetailFragmentTabFragment = MyChallengeDetailTabFragment.newTasksInstance(challengesItem.getTasks(), generalCards);
            // Only the tasks page gets this fragment as its listener, so only that page can
            // trigger onbackRefresh.
            myChallengeDetailFragmentTabFragment.setListener(this);
            listFragments.add(myChallengeDetailFragmentTabFragment); //Tasks
        }
        if (!challengesItem.getHistory().isEmpty()) {
            listFragments.add(MyChallengeDetailTabFragment.newHistoryInstance(challengesItem.getHistory())); //History
        }
        // The child fragment manager and this fragment's lifecycle make the pages belong to this
        // fragment rather than to the activity.
        PagerMyChallengeViewAdapter pagerMyChallengeViewAdapter = new PagerMyChallengeViewAdapter(getChildFragmentManager(), getLifecycle(), listFragments);
        viewPager.setAdapter(pagerMyChallengeViewAdapter);

        // Swiping is turned off, so the page changes only when a tab is tapped.
        viewPager.setUserInputEnabled(false);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText(LocStringUtil.getString(activity, R.string.TASKS_LBL_TAG));
            } else {
                tab.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));
            }
        });
        tabLayoutMediator.attach();

        // A null ripple color removes the touch ripple from the tabs.
        tabLayout.setTabRippleColor(null);
    }

    @Override
    public void onBackPressed() {
        // Removal is left to FragmentUtil, which is given the host activity.
        FragmentUtil.remove(activity);
    }

    @Override
    public void onDestroy() {
        // Drops the references to the activity, the data and the listener once the fragment is
        // destroyed.
        activity = null;
        challengesItem = null;
        generalCards = null;
        listener = null;

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other context leaves activity null, yet initViews needs it for colors and strings.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Shares the challenge's post text through a chooser. Nothing happens unless the post message
     * or the URL is non-null, and any exception is printed and swallowed.
     */
    private void callPost(final ChallengesItem challengesItem) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");

            if (challengesItem.getPostMessage() != null || challengesItem.getPostUrl() != null) {
                // The subject is the message, or "" when it is null. The body is the URL, preceded
                // by the message and a newline when the message is non-empty: "Done!" and "u" give
                // "Done!", a newline, then "u". With a null URL the body is "" even when a message
                // exists.
                String subject = (challengesItem.getPostMessage() != null) ? challengesItem.getPostMessage() : "";
                String messageBody = (challengesItem.getPostUrl() != null) ? ((challengesItem.getPostMessage() != null && !challengesItem.getPostMessage().isEmpty()) ? challengesItem.getPostMessage() + "\n" : "") + challengesItem.getPostUrl() : "";

                share.putExtra(Intent.EXTRA_TEXT, messageBody);
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                share.putExtra(Intent.EXTRA_TITLE, subject);
                // The flag is raised and the report is queued before the chooser opens, so the
                // report happens whether or not the user then picks an app.
                Globals.isOtherActivityInFront = true;
                callPostMessage(challengesItem.getChallengeId());
                // No exclusion list is passed, so no target is left out.
                Intent chooserIntent = customChooserIntent(activity, share, null, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));

                activity.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 7.0 and later, returns the system chooser with handlers hidden whose package name
     * contains any excluded entry; older versions build the target list by hand.
     */
    private Intent customChooserIntent(Context context, Intent originalIntent, ArrayList<String> excludedApps, String title) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent chooserIntent = Intent.createChooser(originalIntent, title);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(originalIntent, 0);
            // With no handler at all there is nothing to exclude, so the plain chooser is
            // returned.
            if (resolveInfos.isEmpty()) {
                return chooserIntent;
            }

            List<ComponentName> excludedComponentsList = new ArrayList<>();

            // Matching is by substring of the package name, and the break adds each matching
            // component only once even when several entries match.
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (excludedApps != null) {
                    for (String exApp : excludedApps) {
                        if (resolveInfo.activityInfo.packageName.contains(exApp)) {
                            excludedComponentsList.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                            break;
                        }
                    }
                }
            }

            // A null excludedApps still attaches this extra, as an empty array.
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponentsList.toArray(new Parcelable[0]));
            return chooserIntent;
        } else {
            // we are on old device
            return customChooserIntentLegacy(context, originalIntent, excludedApps, title);
        }
    }

    /**
     * Builds one explicit intent per handler, sorted by label. The last one becomes the chooser's
     * main target and the rest go in as initial intents: sorted A, B, C gives C as the main target
     * and A and B as extras.
     */
    private Intent customChooserIntentLegacy(Context context, Intent originalIntent, List<String> excludedApps, String title) {
        List<Intent> targetIntents = new ArrayList<>();
        List<HashMap<String, String>> appInfos = new ArrayList<>();
        // Handlers are looked up with only the action and the type, without the original extras,
        // and a package is skipped only on an exact match with excludedApps.
        Intent preferredIntent = new Intent(originalIntent.getAction());
        Intent intent;
        PackageManager pm = context.getPackageManager();

        preferredIntent.setType(originalIntent.getType());

        List<ResolveInfo> activities = pm.queryIntentActivities(preferredIntent, 0);
        // The plain chooser is the fallback both when no handler exists and when every handler was
        // excluded.
        if (activities.isEmpty()) {
            //no possible targets found - do nothing
            return Intent.createChooser(originalIntent, title);
        }
        for (ResolveInfo info : activities) {
            if (info.activityInfo != null) {
                if (excludedApps != null && excludedApps.contains(info.activityInfo.packageName)) {
                    continue;
                }
                HashMap<String, String> targetInfoWithLabel = new HashMap<>();
                targetInfoWithLabel.put("packageName", info.activityInfo.packageName);
                targetInfoWithLabel.put("className", info.activityInfo.name);
                targetInfoWithLabel.put("simpleName", String.valueOf(info.activityInfo.loadLabel(pm)));
                appInfos.add(targetInfoWithLabel);
            }
        }
        if (appInfos.isEmpty()) {
            return Intent.createChooser(originalIntent, title);
        }

        // Labels are ordered with String.compareTo, so uppercase sorts before lowercase; a null
        // label on either side returns -1.
        Collections.sort(appInfos, (appInfo1, appInfo2) -> { //sorting
            String simpleName = appInfo1.get("simpleName");
            String simpleName2 = appInfo2.get("simpleName");
            return ((simpleName == null || simpleName2 == null) ? -1 : simpleName.compareTo(simpleName2));
        });

        for (HashMap<String, String> appInfo : appInfos) {
            // Each target is a clone of the original, so it keeps the shared text and subject. It
            // is then pinned to one package and, when both names are present, to one class.
            intent = (Intent) originalIntent.clone();

            intent.setPackage(appInfo.get("packageName"));
            String packageName = appInfo.get("packageName");
            String className = appInfo.get("className");
            if (packageName != null && className != null) {
                intent.setClassName(packageName, className);
            }
            targetIntents.add(intent);
        }
        // Removing the last intent makes it the chooser target and also keeps it out of
        // EXTRA_INITIAL_INTENTS, so no app appears twice.
        Intent chooserIntent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
        return chooserIntent;
    }


    /**
     * Queues a ChallengePostMessage for challengeId. A successful reply is ignored, and both
     * failure callbacks only log under the MyChallengeDetail tag, the HTTP one naming the
     * challenge id.
     */
    private void callPostMessage(int challengeId) {
        ServiceApiHelper.getInstance(activity).enqueue(new RequestObject(ChallengePostMessage.create(challengeId), 161), false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
            }

            @Override
            public void onMsgFailure(String message) {
                LogU.e("MyChallengeDetail", message);
            }

            @Override
            public void onHttpFailure() {
                LogU.e("MyChallengeDetail", "post of " + challengeId + " not reported");
            }
        });
    }

    /**
     * Implemented by whoever shows this detail, so it can reload its challenge list when asked.
     */
    public interface MyChallengeDetailFragmentListener {
        void refreshChallangeList();
    }

    @Override
    public void onbackRefresh() {
        // Passes the tasks page's refresh request on to the listener given through setListener.
        listener.refreshChallangeList();
    }
}
