/*
 * Wraps the support FragmentManager for the single R.id.fragment_container. add places a screen
 * whose tag and back-stack name are its simple class name; remove and removeUntilClassName pop
 * those entries; getTop and amITop report the visible screen. Because the names come from class
 * names, removeUntilClassName can only find screens added with addToBackStack true.
 */
package com.pridalor.nm.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pridalor.nm.R;

/**
 * Stacks the app's screens in StartupActivity's container; each is named by its class.
 */
public class FragmentUtil {

    public static void add(FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
        String name = fragment.getClass().getSimpleName();
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, name);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        }
        // Allowing state loss keeps an add made after onSaveInstanceState from throwing. Such a
        // change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public static void remove(FragmentActivity activity) {
        // Asynchronous: the pop runs when the manager next executes its pending transactions.
        activity.getSupportFragmentManager().popBackStack();
    }

    public static void removeUntilClassName(FragmentActivity activity, String simpleName) {
        // Flag 0 keeps the named entry, so the newest screen of that class stays on top. Only
        // entries above it are popped.
        activity.getSupportFragmentManager().popBackStack(simpleName, 0);
    }

    public static Fragment getTop(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Pending commits run first, so a screen that was just added or popped is already
        // reflected in the result.
        manager.executePendingTransactions();
        return(manager.findFragmentById(R.id.fragment_container));
    }

    public static boolean amITop(FragmentActivity activity, Fragment fragment) {
        // A null activity, for example after the fragment is detached, gives false.
        return(activity != null && getTop(activity) == fragment);
    }
}
