/*
 * Screens extend this and call onProgress and onReady around their requests; while loading is true
 * the back key is ignored. backBtnCB pops one back-stack entry, and onResume runs it when
 * pendingPop was set. The title and bottom-toolbar helpers look their views up and do nothing when
 * a view is missing.
 */
package com.pridalor.nm.view;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridalor.nm.R;
import com.pridalor.nm.util.FragmentUtil;

/**
 * Base of the app's screens, which StartupActivity stacks: back handling, the screen's toolbar
 * title, and a failure that came while the app was hidden (pendingPop) leaves the screen when
 * the app is back.
 */
public class ExtFragment extends Fragment {

    /**
     * Set by subclasses to their inflated root. changeTitleToolbar searches inside it and does
     * nothing while it is null.
     */
    protected View parentView;
    protected boolean pendingPop;
    /**
     * True from onProgress until onReady, and onBackPressed does nothing during that time.
     */
    protected boolean loading;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingPop) {
            pendingPop = false;
            // The flag is cleared first, so the pending pop runs only once.
            backBtnCB();
        }
    }

    public void disableNavigation() {
        if (getActivity() instanceof StartupActivity) {
            ((StartupActivity) getActivity()).closeRightMenu();
        }
    }

    public void onProgress() {
        loading = true;
    }

    public void onReady() {
        loading = false;
    }

    public void onBackPressed() {
        if (!loading) {
            backBtnCB();
        }
    }

    public void backBtnCB() {
        // getActivity is null once the fragment is detached, and then there is no stack to pop.
        if (getActivity() != null) {
            FragmentUtil.remove(getActivity());
        }
    }

    /**
     * Redraws the screen in the brand's current colours; screens with such colours override it.
     */
    public void updateBranding() {
    }

    public void changeTitleToolbar(String title) {
        TextView titleView = parentView == null ? null : parentView.findViewById(R.id.tv_toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void shouldHideBottomToolbar(boolean hide) {
        View bottom = getActivity() == null ? null : getActivity().findViewById(R.id.bottom_toolbar);
        if (bottom != null) {
            bottom.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}
