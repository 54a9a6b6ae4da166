/*
 * Hands a ViewPager2 the fragments it is given, one page each, in list order.
 */
package com.pridalor.nm.view.mychallenge.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * The pages of a challenge's detail: the given fragments, in order.
 */
public class PagerMyChallengeViewAdapter extends FragmentStateAdapter {

    private final ArrayList<Fragment> list;

    /**
     * The list is kept by reference, so later changes to it change the pages the adapter reports.
     */
    public PagerMyChallengeViewAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, ArrayList<Fragment> list) {
        super(fragmentManager, lifecycle);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance itself rather than building a new one.
        return(list.get(position));
    }

    @Override
    public int getItemCount() {
        return(list.size());
    }
}
