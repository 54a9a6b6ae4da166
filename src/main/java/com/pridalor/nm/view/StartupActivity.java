/*
 * Sets up the layout, the right menu's views and the home button, then shows ActivationFragment on
 * a fresh start. Screens reach the activity by casting getActivity(). redirectToMainView switches
 * to MainViewFragment, and the right-menu methods let a list fill, open and close the filter
 * panel. onBackPressed offers the back key to the open menu first, then to the top ExtFragment.
 */
package com.pridalor.nm.view;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.session.ActivationFragment;

import org.json.JSONObject;

/**
 * The app's only activity: hosts its screens, starting with the login, and the right-hand menu
 * that the lists use for their filters.
 */
public class StartupActivity extends AppCompatActivity {

    private View rightMenu;
    private FrameLayout rightMenuContent;
    private Button btnRightMenuClear;
    private Button btnRightMenuSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        rightMenu = findViewById(R.id.right_menu);
        rightMenuContent = findViewById(R.id.right_menu_content);
        btnRightMenuClear = findViewById(R.id.btn_right_menu_clear);
        btnRightMenuSubmit = findViewById(R.id.btn_right_menu_submit);
        // Pops every back-stack entry, leaving only the fragment placed without the back stack,
        // such as the one set by replace.
        findViewById(R.id.btn_home).setOnClickListener(v -> getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE));
        // On recreation the fragment manager restores its own fragments, so adding here again
        // would stack a second ActivationFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ActivationFragment()).commit();
        }
    }

    /**
     * Clears the whole back stack, then replaces whatever is in the container with
     * MainViewFragment and shows the bottom toolbar. commitAllowingStateLoss lets this run from a
     * reply that arrives after the state was saved.
     */
    public void redirectToMainView() {
        Lib.RemoveProgress();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainViewFragment()).commitAllowingStateLoss();
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open filter menu takes the back key first, and the key only closes the menu.
        if (rightMenu.getVisibility() == View.VISIBLE) {
            closeRightMenu();
            return;
        }
        Fragment top = FragmentUtil.getTop(this);
        // An ExtFragment decides for itself, for example ignoring the key while loading. Any other
        // fragment gets the default back handling.
        if (top instanceof ExtFragment) {
            ((ExtFragment) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tints the images of a toolbar in the brand's colour.
     */
    public static void setColorToImages(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // Walks the whole view tree. Images are tinted and groups are searched recursively, so an
        // image inside a nested layout of the toolbar is tinted too.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(Branding.clientColor));
            } else if (child instanceof ViewGroup) {
                setColorToImages((ViewGroup) child);
            }
        }
    }

    public void setTextBtnClear(int resId) {
        btnRightMenuClear.setText(LocStringUtil.getString(this, resId));
    }

    public void setViewInRightMenu(View view, View.OnClickListener submit, View.OnClickListener clear) {
        setViewInRightMenu(view, submit, clear, false);
    }

    /**
     * Puts a screen's filter view in the menu. With closeOnAction the menu closes itself after
     * either button's callback.
     */
    public void setViewInRightMenu(View view, View.OnClickListener submit, View.OnClickListener clear, boolean closeOnAction) {
        // Only one filter view is held at a time, so the previous one is removed first.
        clearViewInRightMenu();
        // A view can have only one parent, and addView throws while it still has another, such as
        // this menu from an earlier call.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        rightMenuContent.addView(view);
        // Listeners are replaced on every call, so the buttons run the latest screen's callbacks.
        // submit and clear must not be null, or a tap throws.
        btnRightMenuSubmit.setOnClickListener(v -> {
            submit.onClick(v);
            if (closeOnAction) {
                closeRightMenu();
            }
        });
        btnRightMenuClear.setOnClickListener(v -> {
            clear.onClick(v);
            if (closeOnAction) {
                closeRightMenu();
            }
        });
    }

    public void openRightMenu() {
        rightMenu.setVisibility(View.VISIBLE);
    }

    public void closeRightMenu() {
        // The null check lets this run before onCreate has found the view.
        if (rightMenu != null) {
            rightMenu.setVisibility(View.GONE);
        }
    }

    public void clearViewInRightMenu() {
        // Removes only the content view; the buttons keep their last listeners.
        rightMenuContent.removeAllViews();
    }

    /**
     * Saves a member in the background (42), as the prospect details do with their notes when
     * they close; the member may be gone by then, so a failure shows nothing.
     */
    public void modifyMember(MemberItem member) {
        // A fresh helper, so turning alerts off here affects no other request.
        ServiceApiHelper helper = ServiceApiHelper.getInstance(this);
        helper.enableErrorAlerts(false);
        // No progress is shown and alerts are off, and the empty callback ignores success, an
        // error reply and a network failure alike, so the save never shows anything on screen.
        helper.enqueue(new RequestObject(MemberModifyMessage.create(member), 42), false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
            }

            @Override
            public void onMsgFailure(String message) {
            }

            @Override
            public void onHttpFailure() {
            }
        });
    }

    /**
     * Opens the send screen for a media item: to the given prospect, or to one picked or typed in.
     */
    public void onShare(String title, String templateId, String selfieMediaId, MemberItem member, boolean b1, boolean b2, String s, boolean b3, int i, boolean b4) {
        // Added on the back stack, so back returns to the screen that started the share.
        FragmentUtil.add(this, SendFragment.newInstance(title, templateId, selfieMediaId, member), true);
    }
}
