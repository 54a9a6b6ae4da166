/*
 * Drives a server-defined activation (login) screen. An initial activation request returns a list
 * of views, each a JSON array of field descriptions; displayView turns the current one into native
 * widgets, and its buttons move between views while the entered values collect in per-view item
 * lists. Passing the last view sends those items back through activate, optionally after trading
 * the credentials for a token at an external login URL; a Views object with redirect templates
 * shows a WebView instead, whose success redirect carries the token. Each activation reply either
 * restarts the form (Action 1) or stores the session in Globals and shared preferences and hands
 * over to the main view. Holding the version area asks for server versions for the typed user id
 * and lets the user switch host.
 */
package com.pridalor.nm.view.session;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ActivateMessage;
import com.pridalor.nm.model.message.HostChangeMessage;
import com.pridalor.nm.model.message.HostChangeMessageByUser;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FCMUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.SuccessTipsUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.session.listener.VersionServerDialogListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown by the startup activity; it also receives the choice and dismissal of the
 * server-version dialog through VersionServerDialogListener.
 */
public class ActivationFragment extends ExtFragment implements VersionServerDialogListener {

    /**
     * Host activity captured in onAttach; dialogs, preferences, progress and all created widgets
     * use it as their context.
     */
    private FragmentActivity activity;
    /**
     * Activation id from the latest reply's ActivationId; every later activate call sends it back
     * so the server can tie the steps together.
     */
    private int activationId;
    /**
     * Role from the reply's AppMode, or RoleType.NONE when absent; it is sent with each follow-up
     * activation and copied to Globals.appMode once activation completes.
     */
    private Types.RoleType appMode;
    /**
     * mEtUserId and mEtPassword are the fields flagged IsLoginIdText and IsPasswordText in the
     * view JSON; currentFocusET tracks the last focused field so the keyboard can be hidden on
     * view change.
     */
    private AppCompatEditText mEtUserId, mEtPassword, currentFocusET;
    private TextView mTvUserId, mTvPassword;
    private RelativeLayout parentRL;
    private RelativeLayout backBtnRL;
    /**
     * One list of ActivationItem per server view, indexed like views. displayView(0) rebuilds it
     * with one empty list per view, and the whole structure is what the list overload of activate
     * sends.
     */
    private List<ArrayList<ActivationItem>> viewItems;
    /**
     * Array of views from the last reply; each element is itself a JSON array of field objects.
     */
    private JSONArray views;
    /**
     * Targets array of the most recent RadioButton field drawn; button i jumps to view Targets[i].
     * It is cleared whenever a new view index is displayed.
     */
    private JSONArray currentRadioBtnTargets;
    /**
     * Index of the view being shown; button handlers overwrite it before calling displayView(int).
     */
    private int currentViewIndex;
    /**
     * Last ServiceApiHelper used for a request, kept so onDestroyView can stop its call.
     */
    private ServiceApiHelper serviceApiHelperActivate;
    /**
     * Action from the reply; 1 means redraw the form, any other value means activation is done. It
     * keeps its old value when a reply has no Action.
     */
    private int action;
    private TextView txtVersion, txtVersionSelected;
    private View parentVersion;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverMTvUserId;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverMTvPassword;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * keyboardIsOpen is the last state the layout listener detected; displayVersion says whether
     * the current view contains a password field and may show the version area.
     */
    private boolean keyboardIsOpen, displayVersion;
    /**
     * Filled from ChangeServersVersions in onActivate, cleared first so each reply replaces the
     * old list.
     */
    private ArrayList<String> listVersions = new ArrayList<>();
    private WebView webView;
    private RelativeLayout parentContentLayout;
    /**
     * Parameter descriptors (Identifier and Name) for the external login URL, taken from the view
     * field that carries LoginUrl.
     */
    private ArrayList<JSONObject> loginUrlParameters = null;
    /**
     * Patterns from SkipLoginIds; a login id fully matching any of them bypasses the external
     * login URL.
     */
    private ArrayList<String> loginUrlRegularExpressions = null;
    /**
     * Password item held back from the view's item list while a loginUrl is configured, so it is
     * added only when the external login gives no token.
     */
    private ActivationItem fieldItemPass = null;
    /**
     * External login endpoint found in the views; null means items are sent straight to activate.
     */
    private String loginUrl = null;
    /**
     * Raw prompt of the login id field, used in the error shown when the version dialog is
     * requested with an empty user id.
     */
    private String promptId = null;
    /**
     * Measured widths of the two labels; 0 means not measured yet, and verifyLargestInput acts
     * only when both are non-zero.
     */
    private int widthUserId = 0, widthPassword = 0;
    private CountDownTimer countDownTimerVersionButton;
    /**
     * PostParameters flag of the login field; 1 sends credentials as a JSON body, anything else as
     * query parameters.
     */
    private int postParameters = 0;
    /**
     * Set from UseHint in the reply; when true, field labels are hidden and prompts become hints.
     */
    private boolean useHints = false;
    /**
     * Guards against stacking several version dialogs or requests; cleared on dismissal, on
     * failure and when the server returns no versions.
     */
    private boolean isDisplayingServerDialog = false;
    /**
     * Length in seconds of the hold timer on the version area; the dialog opens on the tick where
     * one second or less remains.
     */
    private int secondsToDisplayServers = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_activation, container, false);

        // Navigation stays disabled and the progress state on until onActivate or onFailure calls
        // onReady.
        disableNavigation();
        onProgress();
        currentViewIndex = 0;
        currentFocusET = null;
        backBtnRL = null;
        // Emptied here and sized properly by displayView(0) once the views are known.
        viewItems = new ArrayList<>();
        parentRL = parentView.findViewById(R.id.activationViewRL);
        txtVersion = parentView.findViewById(R.id.txtVersion);
        txtVersionSelected = parentView.findViewById(R.id.txtVersionSelected);
        parentVersion = parentView.findViewById(R.id.rl_version);
        parentView.setBackgroundColor(Color.WHITE);

        parentContentLayout = parentView.findViewById(R.id.parent_normal);
        webView = parentView.findViewById(R.id.webView);

        // Asynchronous; the rest of this method runs before any reply, so everything the reply
        // handlers touch must be set up above.
        activate();

        Lib.loadImage(parentView.findViewById(R.id.bkg_header), Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu);

        ImageView img = parentView.findViewById(R.id.bkg_lower);
        String url = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin;
        // Avoids a double slash when joining base URL and path: base "a/" with path "/b.png"
        // becomes "a/b.png" instead of "a//b.png".
        if (Branding.backgroundImgBaseUrl.charAt(Branding.backgroundImgBaseUrl.length() - 1) == '/' && Branding.appLogoLowerBackgroundLogin.charAt(0) == '/') {
            url = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin.substring(1);
        }
        LogU.e("Images", "Lower Image: " + url);
        Lib.loadImage(img, url);

        txtVersion.setText(String.format("v%s", Globals.appVersion));

        // Press and hold on the version area starts a countdown; lifting the finger before it
        // expires cancels it, so only a long hold opens the server dialog. Returning true consumes
        // every touch event.
        parentVersion.setOnTouchListener(new View.OnTouchListener() {
            private CountDownTimer timer;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // With 4 seconds and a 1-second interval the ticks report roughly 4, 3, 2
                        // and 1 whole seconds left; the dialog opens on the tick that reports 1 or
                        // less and the timer is cancelled, so onFinish never has work to do.
                        timer = new CountDownTimer(secondsToDisplayServers * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                long seconds = millisUntilFinished / 1000;
                                if (seconds <= 1) {
                                    displayDialogServers();
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (timer != null) {
                            timer.cancel();
                        }
                        break;
                }
                return true;
            }
        });

        // Detects the soft keyboard by comparing the root view height with the visible frame; a
        // gap of more than 500 pixels counts as open. The version area is hidden while it is open
        // and shown again on close only when the current view has a password field.
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (parentView != null) {
                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                    // Keyboard is open
                    if (heightDiff > 500) {
                        // Acts only on the transition, so repeated layout passes while open do not
                        // repeat the work.
                        if (!keyboardIsOpen) {
                            //keyboard just opened
                            parentVersion.setVisibility(View.GONE);
                            keyboardIsOpen = true;
                        }
                    }
                    // else keyboard is closed
                    else if (keyboardIsOpen) {
                        if (displayVersion) {
                            parentVersion.setVisibility(View.VISIBLE);
                        }
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Removes the keyboard listener when the view leaves the window so it does not keep firing
        // for a detached hierarchy.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
    }

    @Override
    public void onDestroyView() {
        if (serviceApiHelperActivate != null) serviceApiHelperActivate.stopCall();
        try {
            mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverMTvUserId);
            mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverMTvPassword);
            if (parentView != null) {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewItems = null;
        views = null;
        currentRadioBtnTargets = null;
        serviceApiHelperActivate = null;
        appMode = null;
        mEtUserId = null;
        mEtPassword = null;
        currentFocusET = null;
        parentRL = null;
        backBtnRL = null;
        parentView = null;
        txtVersion = null;
        txtVersionSelected = null;
        parentVersion = null;
        treeObserverMTvUserId = null;
        treeObserverMTvPassword = null;
        treeObserver = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        if (FragmentUtil.amITop(activity, this)) {
            activity.finish();
        }
    }

    @Override
    public void onSelected(String label) {
        changeHost(label);
    }

    @Override
    public void onDismiss() {
        isDisplayingServerDialog = false;
    }

    /**
     * Requires a typed user id, because the server list is fetched per user; without one it shows
     * an error naming the login prompt. The flag blocks a second request while one is pending or
     * the dialog is open.
     */
    private void displayDialogServers() {
        if (!mEtUserId.getText().toString().isEmpty()) {
            if (!isDisplayingServerDialog) {
                isDisplayingServerDialog = true;
                getListServerByUser();
            }
        } else {
            Lib.ShowErrorAlertDialog(activity, LocStringUtil.getString(activity, R.string.TYPE_ID_LBL_TAG) + " " + promptId, false);
        }
    }

    /**
     * Sends the user id with request code 147 and turns off the helper's own error alerts, so a
     * failed lookup only resets the dialog flag; an HTTP failure also runs onFailure.
     */
    private void getListServerByUser() {
        RequestObject requestObject = new RequestObject(
                HostChangeMessageByUser.create(
                        mEtUserId.getText().toString()),
                147);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                processListHostByUser(response);
            }

            @Override
            public void onMsgFailure(String message) {
                isDisplayingServerDialog = false;
            }

            @Override
            public void onHttpFailure() {
                onFailure();
                isDisplayingServerDialog = false;
            }
        });
    }

    /**
     * Merges ChangeServersProdVersions before ChangeServersVersions into one list. Keys that are
     * missing or not arrays are skipped; a JSON error keeps whatever was collected before it.
     */
    private void processListHostByUser(JSONObject response) {
        ArrayList<String> listServers = new ArrayList<>();
        try {
            if (response != null && response.has("ChangeServersProdVersions") && (response.get("ChangeServersProdVersions") instanceof JSONArray)) {
                JSONArray objectsArray = response.getJSONArray("ChangeServersProdVersions");
                for (int i = 0; i < objectsArray.length(); i++) {
                    listServers.add(objectsArray.get(i).toString());
                }
            }
            if (response != null && response.has("ChangeServersVersions") && response.get("ChangeServersVersions") instanceof JSONArray) {
                JSONArray objectsArray = response.getJSONArray("ChangeServersVersions");
                for (int i = 0; i < objectsArray.length(); i++) {
                    listServers.add(objectsArray.get(i).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty list opens no dialog and clears the flag, otherwise the long press could never
        // be repeated.
        if (listServers.size() > 0) {
            VersionsServerDialog versionDialog = new VersionsServerDialog();
            versionDialog.setListenerAndList(this, listServers);
            versionDialog.show(getFragmentManager(), VersionsServerDialog.class.getSimpleName());
        } else {
            isDisplayingServerDialog = false;
        }
    }

    /**
     * Gives both labels the width of the wider one so the two fields line up. Example: user id
     * label 120 px, password label 90 px, so the password label gets min width 120.
     */
    private void verifyLargestInput() {
        if (widthUserId != 0 && widthPassword != 0 && mTvUserId != null && mTvPassword != null) {
            if (widthUserId > widthPassword) {
                mTvPassword.setMinWidth(widthUserId);
            } else {
                mTvUserId.setMinWidth(widthPassword);
            }
        }
    }

    /**
     * Moves to a view index. A valid index rebuilds that view's widgets; -1 or any index past the
     * last view means the form is finished and the collected items are submitted, directly or
     * after the external login.
     */
    public void displayView(int viewIndex) {
        currentViewIndex = viewIndex;
        currentRadioBtnTargets = null;
        // Hides the keyboard for the field that had focus in the view being left.
        if (currentFocusET != null) Lib.hideSoftKeyboard(activity, currentFocusET);
        currentFocusET = null;
        // The back button sits in the outer layout, not the view's own layout, so it must be
        // removed here or it would stay over the next view.
        if (backBtnRL != null) {
            ((RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL)).removeView(backBtnRL);
            backBtnRL = null;
        }
        // Going to view 0 restarts everything: one fresh list per view. Going to any other view
        // clears only its own list, so returning to it does not add its items twice.
        if (viewIndex == 0) {
            viewItems.clear();
            for (int i = 0; i < views.length(); i++) {
                viewItems.add(new ArrayList<ActivationItem>());
            }
        } else if (viewIndex > 0 && viewIndex < views.length()) {
            viewItems.get(viewIndex).clear();
        }
        // End of the flow. Index -1 comes from nothing in this file; past-the-end comes from a
        // Continue, Back or radio target equal to views.length() or more.
        if (viewIndex == -1 || viewIndex >= views.length()) {
            if (loginUrl != null) {
                String login = mEtUserId.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                // A login id that matches a SkipLoginIds pattern bypasses the external login and
                // sends the password item straight to activate.
                if (!matchRegularExpressions(login)) {
                    HttpUrl.Builder builder = HttpUrl.parse(loginUrl).newBuilder();
                    JSONObject parameters = new JSONObject();
                    if (loginUrlParameters != null) {
                        try {
                            for (JSONObject parameter : loginUrlParameters) {
                                if (parameter.has("Identifier") && parameter.has("Name")) {
                                    String id = parameter.getString("Identifier");
                                    String name = parameter.getString("Name");
                                    // PostParameters 1 puts the values into a JSON body keyed by
                                    // Name; otherwise they become query parameters of the URL.
                                    // Only descriptors with Identifier IsLoginIdText or
                                    // IsPasswordText contribute; the rest are ignored.
                                    if (postParameters == 1) {
                                        if (id.equals("IsLoginIdText")) {
                                            parameters.put(name, login);
                                        } else if (id.equals("IsPasswordText")) {
                                            parameters.put(name, password);
                                        }
                                    } else {
                                        if (id.equals("IsLoginIdText")) {
                                            builder.addQueryParameter(name, login);
                                        } else if (id.equals("IsPasswordText")) {
                                            builder.addQueryParameter(name, password);
                                        }
                                    }
                                }
                            }
                            String finalURL = builder.build().toString();
                            // Every outcome ends in one activate call: a JSON reply with "token"
                            // adds a Token item to view 0, while a reply without it, invalid JSON
                            // or a failed request adds the held-back password item instead.
                            HttpRequestListener listener = new HttpRequestListener() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        if (jsonObj.has("token")) {
                                            String token = jsonObj.getString("token");
                                            ActivationItem item = new ActivationItem();
                                            item.name = "Token";
                                            item.value = token;
                                            addViewItemToListAndcallActivate(item);
                                        } else {
                                            addViewItemToListAndcallActivate(fieldItemPass);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        addViewItemToListAndcallActivate(fieldItemPass);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    addViewItemToListAndcallActivate(fieldItemPass);
                                }
                            };
                            // Shows progress for the external call; the listener callbacks do not
                            // remove it, so it stays until the following activate reply is
                            // handled.
                            Lib.ShowProgress(activity);
                            if (postParameters == 1) {
                                // Always a POST; only the JSON-body mode sends a body, the other
                                // sends the parameters in the URL with no body.
                                new HttpRequest(activity, finalURL, "POST", parameters.toString(), listener).execute();
                            } else {
                                new HttpRequest(activity, finalURL, "POST", null, listener).execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            addViewItemToListAndcallActivate(fieldItemPass);
                        }
                    } else {
                        addViewItemToListAndcallActivate(fieldItemPass);
                    }
                } else {
                    addViewItemToListAndcallActivate(fieldItemPass);
                }
            } else {
                // Without an external login URL the whole per-view item list is sent as is.
                activate(appMode, activationId, viewItems, true);
            }
        } else {
            try {
                // Local variable shadows the field: it holds only this view's field array, which
                // is passed to the overload that draws it.
                JSONArray views = this.views.getJSONArray(viewIndex);
                if (views != null) displayView(views);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Items always go into view 0's list, whatever view the flow ended on, and the whole list of
     * lists is then submitted.
     */
    private void addViewItemToListAndcallActivate(ActivationItem item) {
        viewItems.get(0).add(item);
        activate(appMode, activationId, viewItems, true);
    }

    /**
     * Uses a full match, not a search: pattern "abc" accepts "abc" but not "xabc". Returns false
     * when no patterns were configured.
     */
    private boolean matchRegularExpressions(String value) {
        boolean matches = false;
        if (loginUrlRegularExpressions == null) {
            return false;
        }
        for (String regularExpression : loginUrlRegularExpressions) {
            matches = Pattern.compile(regularExpression).matcher(value).matches();
            if (matches) {
                return true;
            }
        }
        return matches;
    }

    /**
     * Replaces the native form with a WebView and watches its redirects. Each template must
     * contain '{'; only the part before it is kept as a prefix. Example: success template
     * "ok?t={T}" gives prefix "ok?t=", and a redirect "ok?t=XYZ" yields token "XYZ".
     */
    private void configWebView(final Types.RoleType appMode, String url, String urlSuccess, String urlFail) {
        final String success = urlSuccess.substring(0, urlSuccess.indexOf("{"));
        final String fail = urlFail.substring(0, urlFail.indexOf("{"));
        parentContentLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        try {
            webView.setBackgroundColor(Color.WHITE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        webView.requestFocusFromTouch();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Turns on JavaScript and DOM storage for the login page loaded below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wb, String url) {
                // Matching uses contains, but the token is cut at the prefix length, so the
                // redirect URL has to start with the prefix for the token to come out whole.
                // Returning true keeps the WebView from loading either redirect.
                if (url.contains(success)) {
                    String token = url.substring(success.length());
                    activate(appMode, activationId, token, true);
                    return true;
                } else if (url.contains(fail)) {
                    // The failure redirect shows the text after the failure prefix as the message;
                    // the WebView stays open so the user can try again.
                    Lib.ShowSimpleAlertDialog(
                            activity,
                            "",
                            url.substring(fail.length()),
                            LocStringUtil.getString(activity, R.string.OK_LBL_TAG)
                    );
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Draws one view's field array into a new vertical layout added to parentRL. Earlier views'
     * layouts stay in parentRL and are only hidden by the button that leaves them. Items are
     * appended to this view's list in field order, and radio-button tags rely on that order.
     */
    private void displayView(JSONArray viewItems) {
        final ArrayList<ActivationItem> items = this.viewItems.get(currentViewIndex);
        // The version area is hidden for every view and shown again only by a password field
        // below.
        parentVersion.setVisibility(View.GONE);
        displayVersion = false;

        LinearLayout currentVL = new LinearLayout(activity);
        currentVL.setOrientation(LinearLayout.VERTICAL);
        parentRL.addView(currentVL);
        JSONObject jsonObj;
        TableLayout tl = null;
        TableRow.LayoutParams rowTLP = null, tlpSpinner = null;
        TableLayout.LayoutParams tlpTL = null;
        for (int i = 0; i < viewItems.length(); i++) {
            try {
                // A field that fails to parse is skipped by the catch at the end of the loop; the
                // other fields still render.
                jsonObj = viewItems.getJSONObject(i);
                if (jsonObj.has("Type")) {
                    ActivationItem item;
                    int selectedPosition;

                    String type = jsonObj.getString("Type");
                    switch (type) {
                        // Label, HtmlLabel and TextView each add an empty item so indexes in the
                        // item list still follow field order. Without FontSize, size -1 is used,
                        // and a prompt containing "http" is centred.
                        case "Label":
                            CustomClientTextView labelT = new CustomClientTextView(activity, null);
                            items.add(new ActivationItem());

                            LinearLayout.LayoutParams llTextParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            llTextParams.setMargins(Lib.convertDpToPixel(activity, 20),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 20),
                                    Lib.convertDpToPixel(activity, 10));
                            labelT.setGravity(Gravity.START);
                            String prompt = jsonObj.getString("Prompt");
                            // Font sizes are relative to 16: size 16 calls neither branch and
                            // leaves the view's default, other sizes pass 16 minus size through
                            // one of the branches below.
                            if (jsonObj.has("FontSize")) {
                                int size = jsonObj.getInt("FontSize");
                                int diff = 16 - size;
                                if (size < 16) {
                                    labelT.setCustomSize(-diff);
                                } else if (size > 16) {
                                    labelT.setCustomSize(diff);
                                }
                            } else {
                                labelT.setCustomSize(-1);
                                if (prompt.contains("http")) {
                                    labelT.setGravity(Gravity.CENTER);
                                }
                            }
                            labelT.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            // Prompt is read as HTML and web URLs become links; the movement
                            // method makes those links respond to taps.
                            labelT.setText(Html.fromHtml(prompt));
                            Linkify.addLinks(labelT, Linkify.WEB_URLS);
                            labelT.setMovementMethod(LinkMovementMethod.getInstance());
                            currentVL.addView(labelT, llTextParams);
                            break;
                        case "HtmlLabel":
                            items.add(new ActivationItem());

                            LinearLayout.LayoutParams llParamsTitle = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            llParamsTitle.setMargins(Lib.convertDpToPixel(activity, 20),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 20),
                                    Lib.convertDpToPixel(activity, 10));
                            CustomClientTextView tv = new CustomClientTextView(activity, null);
                            tv.setGravity(Gravity.START);
                            String promptTitle = jsonObj.getString("Prompt");
                            if (jsonObj.has("FontSize")) {
                                int size = jsonObj.getInt("FontSize");
                                int diff = 16 - size;
                                if (size < 16) {
                                    tv.setCustomSize(-diff);
                                } else if (size > 16) {
                                    tv.setCustomSize(diff);
                                }
                            } else {
                                tv.setCustomSize(-1);
                                if (promptTitle.contains("http")) {
                                    tv.setGravity(Gravity.CENTER);
                                }
                            }
                            tv.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            tv.setText(Html.fromHtml(promptTitle));
                            Linkify.addLinks(tv, Linkify.WEB_URLS);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            currentVL.addView(tv, llParamsTitle);
                            break;
                        // Plain prompt without HTML parsing or linking, unlike Label and
                        // HtmlLabel.
                        case "TextView":
                            items.add(new ActivationItem());

                            LinearLayout.LayoutParams llParamsNormal = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            llParamsNormal.setMargins(Lib.convertDpToPixel(activity, 20),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 20),
                                    Lib.convertDpToPixel(activity, 10));
                            CustomClientTextView texview = new CustomClientTextView(activity, null);
                            texview.setGravity(Gravity.START);
                            if (jsonObj.has("FontSize")) {
                                int size = jsonObj.getInt("FontSize");
                                int diff = 16 - size;
                                if (size < 16) {
                                    texview.setCustomSize(-diff);
                                } else if (size > 16) {
                                    texview.setCustomSize(diff);
                                }
                            } else {
                                texview.setCustomSize(-1);
                            }
                            texview.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            texview.setText(jsonObj.getString("Prompt"));
                            currentVL.addView(texview, llParamsNormal);
                            break;
                        // Text and Email fields share the row layout; Email only marks the item so
                        // validation checks the format.
                        case "Text":
                        case "Email":
                            View view = View.inflate(getActivity(), R.layout.row_activation_text, null);
                            currentVL.addView(view);
                            item = new ActivationItem();
                            if (type.equals("Email")) {
                                item.isEmail = true;
                            }
                            CustomClientTextView tvLabel = view.findViewById(R.id.tv_activation_text_label);
                            tvLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            prompt = jsonObj.getString("Prompt");
                            tvLabel.setGravity(Gravity.START);
                            // Login id label gets a "prod " or "test " prefix when the current
                            // host is one of the two fixed hosts that the "*prod" and "*test"
                            // shortcuts select; promptId keeps the prefix-free text.
                            if (jsonObj.has("IsLoginIdText") && jsonObj.getInt("IsLoginIdText") == 1) {
                                promptId = prompt;
                                if (Branding.hostStr.contains("https://prod-clone.example")) {
                                    prompt = "prod " + prompt;
                                } else if (Branding.hostStr.contains("https://staging.example")) {
                                    prompt = "test " + prompt;
                                }
                            }
                            tvLabel.setText(prompt);
                            item.prompt = prompt;
                            CustomClientEditText et = view.findViewById(R.id.et_activation_text_label);
                            item.et = et;
                            et.setSingleLine();

                            // Zero width lets the row layout size the field rather than its
                            // content.
                            et.setWidth(0);

                            // isNull is also true when the key is missing, so this step and the
                            // later has check both require Readonly to be present and 1.
                            if (!jsonObj.isNull("Readonly") && jsonObj.getInt("Readonly") == 1) {
                                et.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            }
                            // Login id field is added to items here; the check near the end skips
                            // it because et then equals mEtUserId.
                            if (jsonObj.has("IsLoginIdText") && jsonObj.getInt("IsLoginIdText") == 1) {
                                mEtUserId = et;
                                mTvUserId = tvLabel;
                                et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                items.add(item);
                            }
                            if (jsonObj.has("IsPasswordText") && jsonObj.getInt("IsPasswordText") == 1) {
                                mEtPassword = et;
                                mTvPassword = tvLabel;
                                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                mEtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                // With an external login URL the password stays out of the view's
                                // items, so it is never sent with them; it is submitted later only
                                // when no token comes back.
                                if (loginUrl == null) {
                                    items.add(item);
                                } else {
                                    fieldItemPass = item;
                                }
                                parentVersion.setVisibility(View.VISIBLE);
                                displayVersion = true;
                            }
                            // Catches every field that is neither the login id nor the password,
                            // so each is added exactly once.
                            if (et != mEtUserId && et != mEtPassword) {
                                items.add(item);
                            }
                            if (jsonObj.has("Value")) {
                                et.setText(jsonObj.getString("Value"));
                            }
                            // Length filter replaces any filters the field had.
                            if (jsonObj.has("MaxLength")) {
                                int length = jsonObj.getInt("MaxLength");
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(length);
                                et.setFilters(fArray);
                            }
                            if (jsonObj.has("Readonly") && jsonObj.getInt("Readonly") == 1) {
                                et.setEnabled(false);
                            }
                            // Required defaults to false; validate reads this flag together with
                            // isEmail.
                            if (jsonObj.has("Required")) {
                                item.required = (jsonObj.getInt("Required") == 1);
                            } else {
                                item.required = false;
                            }
                            if (jsonObj.has("Name")) {
                                item.name = jsonObj.getString("Name");
                            }
                            // Runs after the password input type was set, so a KeyboardType on the
                            // password field replaces it, except "Password", which only adds a
                            // transformation. Unknown names fall into the Text branch.
                            if (jsonObj.has("KeyboardType")) {
                                String keyboardType = jsonObj.getString("KeyboardType");
                                switch (keyboardType) {
                                    case "Email":
                                        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                        break;
                                    case "Number":
                                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        break;
                                    case "Url":
                                        et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                                        break;
                                    case "Password":
                                        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                        break;
                                    case "Text":
                                    default:
                                        et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                        break;
                                }
                            }
                            // Focus tracking lets displayView(int) hide the keyboard for whichever
                            // field was last focused.
                            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        currentFocusET = (AppCompatEditText) v;
                                    }
                                }
                            });

                            if (useHints) {
                                tvLabel.setText("");
                                tvLabel.setVisibility(View.GONE);
                                et.setHint(prompt);
                            } else {
                                // Width matching starts only once both labels exist, so it runs
                                // while the second of the two fields is drawn. Each listener
                                // stores its label's width and removes itself after a positive
                                // measurement, and the second width in runs verifyLargestInput.
                                if (mTvUserId != null && mTvPassword != null) {
                                    treeObserverMTvUserId = new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                widthUserId = mTvUserId.getMeasuredWidth();
                                                if (widthUserId > 0) {
                                                    verifyLargestInput();
                                                    mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    };
                                    treeObserverMTvPassword = new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                widthPassword = mTvPassword.getMeasuredWidth();
                                                if (widthPassword > 0) {
                                                    verifyLargestInput();
                                                    mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    };
                                    mTvUserId.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverMTvUserId);
                                    mTvPassword.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverMTvPassword);
                                }
                            }
                            break;
                        case "SelectList":
                            // All SelectList fields of one view share a single table created by
                            // the first of them, along with its layout parameters; later ones add
                            // a row.
                            if (tl == null) {
                                TableLayout.LayoutParams tlpLl = new TableLayout.LayoutParams(
                                        TableLayout.LayoutParams.MATCH_PARENT,
                                        TableLayout.LayoutParams.WRAP_CONTENT);
                                tlpTL = new TableLayout.LayoutParams(
                                        TableLayout.LayoutParams.MATCH_PARENT,
                                        TableLayout.LayoutParams.WRAP_CONTENT);
                                tlpTL.setMargins(Lib.convertDpToPixel(activity, 10),
                                        Lib.convertDpToPixel(activity, 3),
                                        Lib.convertDpToPixel(activity, 10), 0);
                                rowTLP = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT);
                                rowTLP.setMargins(0, Lib.convertDpToPixel(activity, 3), 0, 0);
                                tlpSpinner = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1f);
                                tlpSpinner.setMargins(Lib.convertDpToPixel(activity, 10),
                                        Lib.convertDpToPixel(activity, 3), 0, 0);

                                tl = new TableLayout(activity);
                                tl.setLayoutParams(tlpLl);
                                currentVL.addView(tl);
                            }
                            item = new ActivationItem();
                            items.add(item);

                            TableRow tr = new TableRow(activity);
                            CustomClientTextView tv2 = new CustomClientTextView(activity, null);
                            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            tv2.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            prompt = jsonObj.getString("Prompt");
                            tv2.setText(prompt);
                            tr.addView(tv2, rowTLP);
                            item.prompt = prompt;
                            if (jsonObj.has("Name")) {
                                item.name = jsonObj.getString("Name");
                            }

                            ArrayList<String> values = new ArrayList<>();
                            try {
                                // Missing or malformed Values gives an empty spinner instead of
                                // skipping the field.
                                JSONArray spinnerLabels = jsonObj.getJSONArray("Values");
                                if (spinnerLabels != null) {
                                    values = Lib.convertJsonArrayToListString(spinnerLabels);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Missing Value selects position 0; otherwise the value's index in
                            // Values is looked up with Lib.getIndexFromArray.
                            try {
                                String selected = jsonObj.getString("Value");
                                if (selected != null) {
                                    selectedPosition = Lib.getIndexFromArray(values, selected);
                                } else {
                                    selectedPosition = 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                selectedPosition = 0;
                            }

                            Spinner spinner = new Spinner(activity);
                            item.sp = spinner;
                            // The spinner gets a fixed 500 px width here, but tlpSpinner, set when
                            // it joins the row, replaces these parameters.
                            spinner.setLayoutParams(new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, values);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            spinner.setSelection(selectedPosition);
                            tr.addView(spinner, tlpSpinner);
                            tl.addView(tr, tlpTL);
                            break;
                        // Each label becomes a full-width button; tapping one validates the view,
                        // records the chosen index on the item and jumps to the matching entry of
                        // Targets. A missing Targets key throws and skips the field through the
                        // loop's catch.
                        case "RadioButton":
                            item = new ActivationItem();
                            items.add(item);
                            item.radioBtns = new ArrayList<>();
                            JSONArray radioLabels = jsonObj.getJSONArray("Values");
                            currentRadioBtnTargets = jsonObj.getJSONArray("Targets");
                            final RelativeLayout outerRadioBtnsRL = new RelativeLayout(activity);
                            RelativeLayout.LayoutParams rlpOuter = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout radioBtnsRL = new RelativeLayout(activity);
                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            LinearLayout ll = new LinearLayout(activity);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                            for (int l = 0; l < radioLabels.length(); l++) {
                                final CustomClientButton btRadio = new CustomClientButton(activity, null);
                                item.radioBtns.add(btRadio);
                                btRadio.setText(radioLabels.getString(l));
                                btRadio.setCustomSize(2);
                                btRadio.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                                btRadio.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_oval_button));
                                btRadio.setGravity(Gravity.CENTER);
                                btRadio.setMinimumWidth(Lib.convertDpToPixel(activity, 100));
                                LinearLayout.LayoutParams llParamsButton = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        Lib.convertDpToPixel(activity, 40));
                                llParamsButton.setMargins(0, 0, 0, Lib.convertDpToPixel(activity, 10));
                                ll.addView(btRadio, llParamsButton);
                                // Tag encodes item position * 100 + button position
                                btRadio.setTag(items.indexOf(item) * 100 + l);
                                btRadio.setOnClickListener(new OnOneClickListener() {
                                    @Override
                                    public void onOneClick(View v) {
                                        if (validate(currentViewIndex)) {
                                            currentVL.setVisibility(View.INVISIBLE);
                                            // Uses currentRadioBtnTargets, which holds the targets
                                            // of the last RadioButton drawn in this view, not
                                            // necessarily of the field this button belongs to.
                                            int itemIndex = (Integer) v.getTag() / 100;
                                            int buttonIndex = ((Integer) v.getTag()) - itemIndex * 100;
                                            ActivationItem singleItem = items.get(itemIndex);
                                            singleItem.selectedIndex = buttonIndex;
                                            try {
                                                currentViewIndex = currentRadioBtnTargets.getInt(singleItem.selectedIndex);
                                            } catch (JSONException e) {
                                                // A missing target entry for this button index moves
                                                // on to the next view in order instead.
                                                currentViewIndex = currentViewIndex + 1;  //Go to next numbered view
                                            }
                                            displayView(currentViewIndex);
                                        }
                                    }
                                });
                            }
                            radioBtnsRL.addView(ll, llParams);
                            outerRadioBtnsRL.addView(radioBtnsRL, rlp);
                            currentVL.addView(outerRadioBtnsRL, rlpOuter);
                            if (jsonObj.has("Name")) {
                                item.name = jsonObj.getString("Name");
                            }
                            break;
                        case "ContinueButton":
                            RelativeLayout contRL = new RelativeLayout(activity);
                            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            CustomClientButton btCont = new CustomClientButton(activity, null);
                            btCont.setText(jsonObj.getString("Prompt"));
                            btCont.setCustomSize(2);
                            btCont.setGravity(Gravity.CENTER);
                            btCont.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_oval_button));
                            ViewCompat.setBackgroundTintList(btCont, ColorStateList.valueOf(Color.BLACK));
                            RelativeLayout.LayoutParams rlpBT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Lib.convertDpToPixel(activity, 40));
                            rlpBT.setMargins(Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10));
                            rlpBT.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            contRL.addView(btCont, rlpBT);
                            currentVL.addView(contRL, rlp2);
                            // Continue goes to the next view unless Target says otherwise; the
                            // destination is fixed now and kept in the tag.
                            int nextViewIndex = currentViewIndex + 1;
                            if (jsonObj.has("Target")) {
                                nextViewIndex = jsonObj.getInt("Target");
                            }
                            btCont.setTag(nextViewIndex);
                            btCont.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Only on views with both login fields: user id "*prod" or
                                    // "*test" with an empty password switches host, saves it and
                                    // the branding to preferences and reruns the basic activation
                                    // instead of submitting.
                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                    if (mEtUserId != null && mEtPassword != null) {
                                        String sUserId = mEtUserId.getText().toString(), sPassword = mEtPassword.getText().toString();

                                        // Switching host also resets Branding.apiHostRelease, so
                                        // the activate call right after goes to the new host.
                                        if (sUserId.trim().equals("*prod") && sPassword.trim().equals("")) {
                                            Branding.hostStr = "https://prod-clone.example";
                                            Branding.apiHostRelease = "https://prod-clone.example";
                                            prefsEditor.putString("ServerUrl", Branding.hostStr);
                                            prefsEditor.apply();
                                            activate();
                                            mEtUserId.setText("");
                                            mEtPassword.setText("");
                                            currentVL.setVisibility(View.GONE);

                                            final Map<String, Object> propsMap = Branding.toMap();
                                            prefsEditor.putString("SharedPreferenceBranding", new Gson().toJson(propsMap));
                                            prefsEditor.commit();
                                        } else if (sUserId.trim().equals("*test") && sPassword.trim().equals("")) {
                                            Branding.hostStr = "https://staging.example";
                                            Branding.apiHostRelease = "https://staging.example";
                                            prefsEditor.putString("ServerUrl", Branding.hostStr);
                                            prefsEditor.commit();
                                            activate();
                                            mEtUserId.setText("");
                                            mEtPassword.setText("");
                                            currentVL.setVisibility(View.GONE);

                                            final Map<String, Object> propsMap = Branding.toMap();
                                            prefsEditor.putString("SharedPreferenceBranding", new Gson().toJson(propsMap));
                                            prefsEditor.apply();
                                        } else {
                                            if (validate(currentViewIndex)) {
                                                if ((loginUrl != null && validate(fieldItemPass)) || (loginUrl == null)) {
                                                    ActivationItem item = new ActivationItem();
                                                    items.add(item);
                                                    item.name = "ContinueButton";
                                                    currentViewIndex = (int) v.getTag();
                                                    currentVL.setVisibility(View.GONE);
                                                    displayView(currentViewIndex);
                                                }
                                            }
                                        }
                                    } else {
                                        // Views without both login fields skip the host shortcuts
                                        // and the separate password check.
                                        if (validate(currentViewIndex)) {
                                            ActivationItem item = new ActivationItem();
                                            items.add(item);
                                            item.name = "ContinueButton";
                                            currentViewIndex = (int) v.getTag();
                                            currentVL.setVisibility(View.GONE);
                                            displayView(currentViewIndex);
                                        }
                                    }
                                }
                            });
                            break;
                        // The back button is added to the outer layout, aligned to the bottom, so
                        // displayView(int) has to remove it on every view change.
                        case "BackButton":
                            backBtnRL = new RelativeLayout(activity);
                            RelativeLayout.LayoutParams rlpbackBtnRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rlpbackBtnRL.setMargins(
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 35));
                            rlpbackBtnRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            CustomClientButton btBack = new CustomClientButton(activity, null);
                            btBack.setText(jsonObj.getString("Prompt"));
                            btBack.setCustomSize(2);
                            btBack.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_oval_button));
                            btBack.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            btBack.setMinimumWidth(Lib.convertDpToPixel(activity, 100));
                            RelativeLayout.LayoutParams rlpBB = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    Lib.convertDpToPixel(activity, 40));
                            rlpBB.setMargins(Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 10),
                                    Lib.convertDpToPixel(activity, 10));
                            rlpbackBtnRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            backBtnRL.addView(btBack, rlpBB);
                            ((RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL)).addView(backBtnRL, rlpbackBtnRL);
                            // Back goes to the previous view unless Target is given. Target 0
                            // resets every view's item list, because displayView(0) rebuilds them
                            // all.
                            nextViewIndex = currentViewIndex - 1;
                            if (!jsonObj.isNull("Target")) {
                                nextViewIndex = jsonObj.getInt("Target");
                            }
                            btBack.setTag(nextViewIndex);
                            btBack.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // A BackButton marker item is added to the view being left
                                    // before the jump.
                                    ActivationItem item = new ActivationItem();
                                    items.add(item);
                                    item.name = "BackButton";
                                    currentViewIndex = (int) v.getTag();
                                    currentVL.setVisibility(View.INVISIBLE);
                                    displayView(currentViewIndex);
                                }
                            });
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the given view's items in order and stops at the first problem, with one dialog: an
     * empty required field, or a required Email field whose text fails Lib.IsEmailValid. Items
     * without a text field are ignored, the email check applies only to required fields, and any
     * exception counts as valid.
     */
    public boolean validate(int viewIndex) {
        try {
            ArrayList<ActivationItem> items = viewItems.get(viewIndex);
            for (ActivationItem item : items) {
                if (item.et != null && item.required) {
                    if (item.et.getText().toString().trim().length() == 0) {
                        String message = item.prompt + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG);
                        Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                        return false;
                    } else if (item.isEmail && !Lib.IsEmailValid(item.et.getText().toString().trim())) {
                        String message = item.prompt + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG);
                        Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same checks as the view overload for a single item, used for the held-back password item; an
     * empty required field stops it first.
     */
    public boolean validate(ActivationItem item) {
        try {
            if (item.et != null && item.required) {
                if (item.et.getText().toString().trim().length() == 0) {
                    String message = item.prompt + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG);
                    Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                    return false;
                } else if (item.isEmail && !Lib.IsEmailValid(item.et.getText().toString().trim())) {
                    String message = item.prompt + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG);
                    Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Applies a host-change reply: Url becomes the API and host for the following requests, and
     * the chosen label is shown under the version. A reply without Url changes nothing.
     */
    private void onChangeHost(JSONObject data, final String label) {
        try {
            if (data.has("Url")) {
                Globals.setServerApiHostRelease116(activity, data.getString("Url"));
                Branding.apiHostRelease = Globals.serverApiHostRelease116;
                Branding.hostStr = Globals.serverApiHostRelease116;
                txtVersionSelected.setText(label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry starting with "{" carries its own Url and Label and is applied locally; otherwise
     * the server is asked (request code 116) for the host of that label and the typed user id.
     * Example: Url "h/api" is stored as "h/api/".
     */
    private void changeHost(final String label) {
        if (label.startsWith("{")) {
            try {
                JSONObject data = new JSONObject(label);
                String url = data.getString("Url");
                String selected = data.getString("Label");
                if (!url.endsWith("/")) {
                    url = url + "/";
                    data.put("Url", url);
                }
                onChangeHost(data, selected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            RequestObject requestObject = new RequestObject(HostChangeMessage.create(mEtUserId.getText().toString(), label), 116);
            serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
            serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
                @Override
                public void onMsgReceive(JSONObject response) {
                    onChangeHost(response, label);
                }

                @Override
                public void onMsgFailure(String message) {
                    onFailure();
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });
        }
    }

    /**
     * Basic activation with no arguments, sent at start and after a host switch. Error alerts keep
     * the helper's setting, and any failure goes to onFailure.
     */
    private void activate() {
        //When no parameters sent, basic activation is process
        RequestObject requestObject = new RequestObject(ActivateMessage.create(), 1);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onActivate(response);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Sends the token from the web login. Message failures show the server text and restart the
     * form, transport failures use the generic error.
     */
    private void activate(Types.RoleType appMode, int activationId, String token, boolean progress) {
        //Send token and activation id
        RequestObject requestObject = new RequestObject(ActivateMessage.create(appMode, activationId, token), 1);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, progress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onActivate(response);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureActivate(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Sends everything gathered in viewItems. Error alerts are turned off so onFailureActivate
     * alone reports message failures.
     */
    private void activate(Types.RoleType appMode, int activationId, List<ArrayList<ActivationItem>> list, boolean progress) {
        //Send list of keys and values user has entered and activation id to log user in
        RequestObject requestObject = new RequestObject(ActivateMessage.create(appMode, activationId, list), 1);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, progress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onActivate(response);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureActivate(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Shows the server message and, when it is dismissed, restarts the form at view 0 so the user
     * can enter it again. If the activity is hidden, only pendingPop is set; exceptions are
     * swallowed.
     */
    private void onFailureActivate(String message) {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        displayView(0);
                    }
                });
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Generic error for transport failures: re-enables the screen, removes progress and shows the
     * default error dialog; when the activity is hidden, pendingPop is set instead.
     */
    public void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles every activation reply. Settings kept in both cases are stored first; then Action
     * decides between redrawing the form and completing the login, and the Views shape decides
     * whether the WebView or the native form is visible.
     */
    private void onActivate(JSONObject response) {
        try {
            // Set auto login time for how long a user is logged in without supplying a password
            if (response.has("REQUIRE_LOGIN_DAYS")) {
                // Example: 30 stores the current time plus 30 days; 0, a negative value or no key
                // clears the auto-login date.
                int specifiedDays = response.getInt("REQUIRE_LOGIN_DAYS");
                if (specifiedDays > 0) {
                    // Add the specified number of days to the current date/Time
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, specifiedDays);
                    // Set this value to be tested later on
                    Globals.setAutoLoginUntilDate(activity, cal);
                } else {
                    // Reset the auto login date
                    Globals.setAutoLoginUntilDate(activity, null);
                }
            } else {
                // Reset the auto login date
                Globals.setAutoLoginUntilDate(activity, null);
            }
            // Check if a list of versions were returned
            if (response.has("ChangeServersVersions") && response.get("ChangeServersVersions") instanceof JSONArray) {
                // Save these versions in the instance var
                listVersions.clear();
                JSONArray objectsArray = response.getJSONArray("ChangeServersVersions");
                for (int i = 0; i < objectsArray.length(); i++) {
                    listVersions.add(objectsArray.get(i).toString());
                }
            }
            // A chat app id is stored and the chat client started right away, during activation.
            if (response.has("ChatAppId")) {
                Globals.setChatAppId(activity, response.getString("ChatAppId"));
                NmApplication.initializeSendBird(activity);
            }
            // Check if required login text was returned
            if (response.has("REQUIRE_LOGIN_TEXT")) {
                Globals.setRequiredLoginText(activity, response.getString("REQUIRE_LOGIN_TEXT"));
            } else {
                Globals.setRequiredLoginText(activity, "");
            }
            if (response.has("Action")) {
                action = response.getInt("Action");
            }
            try {
                if (response.has("IsTester")) {
                    Globals.setIsTester(activity, response.getInt("IsTester"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response.has("VendotiShareVideoTemplateId")) {
                Globals.setVendotiShareVideoTemplateId(activity, response.getString("VendotiShareVideoTemplateId"));
            }
            if (response.has("VendotiShareCollectionTemplateId")) {
                Globals.setVendotiShareCollectionTemplateId(activity, response.getString("VendotiShareCollectionTemplateId"));
            }
            if (response.has("VendotiShareProductSubscriptionTemplateId")) {
                Globals.setVendotiShareProductSubscriptionTemplateId(activity, response.getString("VendotiShareProductSubscriptionTemplateId"));
            }
            if (response.has("VendotiShareProductNoSubscriptionTemplateId")) {
                Globals.setVendotiShareProductNoSubscriptionTemplateId(activity, response.getString("VendotiShareProductNoSubscriptionTemplateId"));
            }
            if (response.has("VendotiShareShopGroupTemplateId")) {
                Globals.setVendotiShareShopGroupTemplateId(activity, response.getString("VendotiShareShopGroupTemplateId"));
            }
            if (response.has("VendotiShareShopNoGroupTemplateId")) {
                Globals.setVendotiShareShopNoGroupTemplateId(activity, response.getString("VendotiShareShopNoGroupTemplateId"));
            }
            // Only an array of views sets the form; a Views object instead leads to the WebView
            // below.
            if (response.has("Views") && (response.get("Views") instanceof JSONArray)) {
                views = response.getJSONArray("Views");
                for (int i = 0; i < views.length(); i++) {
                    JSONArray viewFields = views.getJSONArray(i);
                    JSONObject jsonObj;
                    for (int j = 0; j < viewFields.length(); j++) {
                        jsonObj = viewFields.getJSONObject(j);
                        // Only the first field with LoginUrl in each view is read; the break
                        // leaves the inner loop only, so a later view's LoginUrl overwrites an
                        // earlier one. SkipLoginIds and Parameters replace their lists when
                        // present and otherwise keep the old values.
                        if (jsonObj.has("LoginUrl")) {
                            loginUrl = jsonObj.getString("LoginUrl");
                            if (jsonObj.has("SkipLoginIds")) {
                                loginUrlRegularExpressions = new ArrayList<>();
                                JSONArray regularExpressions = jsonObj.getJSONArray("SkipLoginIds");
                                for (int k = 0; k < regularExpressions.length(); k++) {
                                    String expression = regularExpressions.getString(k);
                                    loginUrlRegularExpressions.add(expression);
                                }
                            }
                            if (jsonObj.has("Parameters")) {
                                loginUrlParameters = new ArrayList<>();
                                JSONArray parameters = jsonObj.getJSONArray("Parameters");
                                for (int k = 0; k < parameters.length(); k++) {
                                    JSONObject parameter = parameters.getJSONObject(k);
                                    loginUrlParameters.add(parameter);
                                }
                            }
                            if (jsonObj.has("PostParameters")) {
                                postParameters = jsonObj.getInt("PostParameters");
                            } else {
                                postParameters = 0;
                            }
                            break;
                        }
                    }
                }
            }
            // UseHint is read as a string and must equal "1".
            if (response.has("UseHint") && response.getString("UseHint").equals("1")) {
                useHints = true;
            } else {
                useHints = false;
            }
            if (response.has("ActivationId")) {
                activationId = response.getInt("ActivationId");
            }
            if (response.has("AppMode")) {
                appMode = Types.RoleType.of(response.getInt("AppMode"));
            } else {
                appMode = Types.RoleType.NONE;
            }
            // The views stay null when the reply carries the Views object rather than an array,
            // and then nothing is drawn.
            if (action == 1) {//restart activation process
                Lib.RemoveProgress();
                // A web login (Views as an object) has no form to draw
                if (views != null) displayView(0);
                onReady();
            } else {
                // Completed activation: session values go to Globals first and are then written to
                // preferences below, so later screens can restore them.
                Globals.appMode = appMode;
                if (response.has("UserName")) {
                    Globals.userName = response.getString("UserName");
                }
                if (response.has("SessionId")) {
                    Globals.sessionId = response.getString("SessionId");
                }
                if (response.has("UserId")) {
                    Globals.userId = response.getInt("UserId");
                }
                if (response.has("UserSignature")) {
                    Globals.userSignature = response.getString("UserSignature");
                }
                if (response.has("QuickVideoId")) {
                    Globals.quickVideoId = response.getString("QuickVideoId");
                }
                if (response.has("QuickVideoVideoId")) {
                    Globals.quickVideoVideoId = response.getInt("QuickVideoVideoId");
                }
                if (response.has("LoginId")) {
                    Globals.loginId = response.getString("LoginId");
                }
                // The reply must contain a Branding object; if it is missing, getJSONObject throws
                // and the catch at the end skips all remaining steps, including saving and the
                // redirect.
                if (response.getJSONObject("Branding").has("StartUp")) {
                    Globals.starUpActionTemp = response.getJSONObject("Branding").getString("StartUp");
                }
                if (response.has("HideInfoPage")) {
                    Globals.hideInfoPage = response.getInt("HideInfoPage") > 0;
                } else {
                    Globals.hideInfoPage = false;
                }

                if (response.has("BrandChanges")) {
                    JSONArray brandChangesArray = response.getJSONArray("BrandChanges");
                    Globals.brandChanges = new Gson().fromJson(String.valueOf(brandChangesArray), new TypeToken<List<String>>() {
                    }.getType());
                    // The brand changes are sorted before they are saved as one comma-joined
                    // string.
                    Collections.sort(Globals.brandChanges);
                }

                if (response.has("AvailableLanguages")) {
                    JSONArray availableLanguagesArray = response.getJSONArray("AvailableLanguages");
                    Globals.availableLanguages = new Gson().fromJson(String.valueOf(availableLanguagesArray), new TypeToken<List<String>>() {
                    }.getType());
                }

                if (response.has("ChatSoundNo")) {
                    Globals.chatSoundNo = response.getBoolean("ChatSoundNo");
                }

                if (response.has("InitialAction")) {
                    Globals.initialAction = response.getString("InitialAction");
                }
                JSONArray medias = null;
                if (response.has("MediasCountries")) {
                    medias = response.getJSONArray("MediasCountries");
                }
                if (response.has("ChallengeCountries")) {
                    Globals.challengesCountries = response.getJSONObject("ChallengeCountries");
                }

                // Set before the editor writes ActivationComplete, so the stored flag is true.
                Globals.activationComplete = true;
                SharedPreferences preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = preferences.edit();

                if (response.has("EmailSubscribe")) {
                    Globals.emailSubscribe = response.getInt("EmailSubscribe");
                    prefsEditor.putInt("EmailSubscribe", Globals.emailSubscribe);
                }
                if (response.has("PushNotificationSubscribe")) {
                    Globals.pushNotificationSubscribe = response.getInt("PushNotificationSubscribe");
                    prefsEditor.putInt("PushNotificationSubscribe", Globals.pushNotificationSubscribe);
                }

                prefsEditor.putInt("AppMode", Globals.appMode.getValue());
                prefsEditor.putString("SessionId", Globals.sessionId);
                prefsEditor.putInt("UserId", Globals.userId);
                prefsEditor.putString("UserSignature", Globals.userSignature);
                prefsEditor.putString("UserName", Globals.userName);
                prefsEditor.putBoolean("ActivationComplete", Globals.activationComplete);
                prefsEditor.putBoolean("HideInfoPage", Globals.hideInfoPage);
                prefsEditor.putString("QuickVideoId", Globals.quickVideoId);
                prefsEditor.putInt("QuickVideoVideoId", Globals.quickVideoVideoId);
                prefsEditor.putString("LoginId", Globals.loginId);
                prefsEditor.putBoolean("SharedPreferenceChatSoundNo", Globals.chatSoundNo);
                if (medias != null) {
                    Globals.mediasCountries = new HashMap<>();
                    Globals.viewTypesList = new ArrayList<>();
                    for (int i = 0; i < medias.length(); i++) {
                        JSONObject mediasCountries = medias.getJSONObject(i);
                        // Non-digits are removed from ViewType before it is used as a key:
                        // "Type12" becomes "12". An entry without MediasCountries is skipped, but
                        // the other entries are still stored.
                        String viewType = mediasCountries.getString("ViewType").replaceAll("[^0-9]", "");
                        try {
                            JSONObject cacheJson = mediasCountries.getJSONObject("MediasCountries");
                            prefsEditor.putString("SharedPreferencesMediasCountries_" + viewType, cacheJson.toString());
                            Globals.mediasCountries.put(viewType, cacheJson);
                            Globals.viewTypesList.add(viewType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    prefsEditor.putString("SharedPreferencesMediasCountriesList", new Gson().toJson(Globals.viewTypesList));
                }

                if (Globals.challengesCountries != null) {
                    prefsEditor.putString("SharedPreferencesChallengesCountries", Globals.challengesCountries.toString());
                }
                if (Globals.initialAction != null) {
                    prefsEditor.putString("InitialAction", Globals.initialAction);
                }
                if (Globals.brandChanges != null && Globals.brandChanges.toArray() != null) {
                    prefsEditor.putString("BrandChanges", TextUtils.join(",", Globals.brandChanges.toArray()));
                }
                if (Globals.availableLanguages != null && Globals.availableLanguages.toArray() != null) {
                    prefsEditor.putString("AvailableLanguages", TextUtils.join(",", Globals.availableLanguages.toArray()));
                }
                //Add server user was connected to to shared preferences
                if (response.has("ServerUrl")) {
                    prefsEditor.putString("ServerUrl", Branding.hostStr);
                }
                prefsEditor.apply();

                // Pre-fetched message replies are written to the cache so later screens need not
                // request them again.
                if (response.has("MsgCache") && (response.get("MsgCache") instanceof JSONObject)) {
                    saveInCache(response.getJSONObject("MsgCache"));
                }

                SuccessTipsUtil.tipHasBeenDisplayed(activity);

                // Progress is shown before the push token request and the redirect, and stays up
                // for the next screen to remove.
                Lib.ShowProgress(activity);
                FCMUtil.getToken(activity.getApplicationContext(), null);
                removeView();
            }
            // Web login applies only when Views is an object with all three keys; every other
            // reply shows the native form and hides the WebView. This runs after the Action
            // branch, so a completed login still reaches it.
            if (response.has("Views") && response.get("Views") instanceof JSONObject && response.getJSONObject("Views").has("LoginUrl2") && response.getJSONObject("Views").has("LoginUrlRedirectSuccess") && response.getJSONObject("Views").has("LoginUrlRedirectFailure")) {
                JSONObject views = response.getJSONObject("Views");
                configWebView(appMode, views.getString("LoginUrl2"), views.getString("LoginUrlRedirectSuccess"), views.getString("LoginUrlRedirectFailure"));
            } else {
                webView.setVisibility(View.GONE);
                parentContentLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keys of MsgCache are message ids, each holding a reply wrapped as pridaLorApi.Response. Id
     * "72" with a nested "1" is unwrapped first and cached under key index "1"; other ids use a
     * null key index. A malformed entry is skipped silently.
     */
    private void saveInCache(JSONObject cache) {
        Iterator<String> msgIdIterator = cache.keys();

        while (msgIdIterator.hasNext()) {
            String msgId = msgIdIterator.next();

            try {
                JSONObject responseContainer = cache.getJSONObject(msgId);
                String keyIndex = null;

                if (msgId.equals("72") && responseContainer.has("1")) {
                    keyIndex = "1";
                    responseContainer = responseContainer.getJSONObject(keyIndex);
                }

                JSONObject response = responseContainer.getJSONObject("pridaLorApi").getJSONObject("Response");

                CacheHelper cacheHelper = CacheHelper.getInstance(activity.getApplicationContext());
                cacheHelper.saveJsonToCache(response, msgId, keyIndex);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Leaves activation only when hosted by StartupActivity; any other host keeps this fragment
     * shown.
     */
    private void removeView() {
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).redirectToMainView();
        }
    }

    /**
     * Result callback for HttpRequest, called on the main thread from onPostExecute.
     */
    public interface HttpRequestListener {
        void onSuccess(String response);

        void onFailure(String error);
    }

    /**
     * Static so it does not hold the fragment; runs one blocking HTTP call off the main thread and
     * gives the result to the listener.
     */
    static class HttpRequest extends AsyncTask<Void, Void, Void> {
        private String url;
        private String jsonParams;
        private HttpRequestListener listener;
        private String response;
        private String requestMethod;
        private String error;
        private final WeakReference<FragmentActivity> weakActivity;

        HttpRequest(FragmentActivity activity, String url, String requestMethod, String jsonParams, HttpRequestListener listener) {
            this.url = url;
            this.listener = listener;
            this.requestMethod = requestMethod;
            this.jsonParams = jsonParams;
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection con = null;
            try {
                URL url = new URL(this.url);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod(this.requestMethod);

                // Query parameters and body may carry credentials, so they are not logged
                String loggedUrl = this.url.split("\\?")[0];

                // Monitor
                ArrayList<String> requestHeaders = new ArrayList<>();

                // Headers
                con.setRequestProperty("Accept", "application/json");
                requestHeaders.add("Accept: " + "application/json");

                // Post
                if (this.jsonParams != null) {
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);
                    requestHeaders.add("Content-Type: " + "application/json");
                    byte[] outputBytes = this.jsonParams.getBytes("UTF-8");
                    con.getOutputStream().write(outputBytes);
                    con.getOutputStream().close();
                } else {
                    con.setRequestProperty("Content-Type", "text/plain");
                    requestHeaders.add("Content-Type: " + "text/plain");
                    con.setRequestProperty("charset", "UTF-8");
                    requestHeaders.add("charset: " + "UTF-8");
                }

                int responseCode = con.getResponseCode();
                LogU.d("Http", "--> " + this.requestMethod + " " + loggedUrl);
                for (String key : requestHeaders) {
                    LogU.d("Http", key);
                }
                LogU.d("Http", "--> END " + this.requestMethod);
                LogU.d("Http", "--> " + responseCode + " " + loggedUrl);
                // Every response header is logged, but the response body is not.
                for (String key : con.getHeaderFields().keySet()) {
                    LogU.d("Http", key + ": " + con.getHeaderField(key));
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    int cp;
                    // Reads one char at a time until -1, so line breaks in the body are kept.
                    while ((cp = br.read()) >= 0) {
                        sb.append((char) cp);
                    }
                    br.close();
                    this.response = sb.toString();
                    this.error = null;
                } else {
                    this.response = null;
                    this.error = "";
                }
                LogU.d("Http", "--> END HTTP");
            } catch (Exception e) {
                this.response = null;
                this.error = e.getMessage();
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        /**
         * Reads the stream line by line and joins the lines without separators, so line breaks are
         * dropped.
         */
        private String readStream(InputStream is) {
            StringBuffer b = new StringBuffer();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = r.readLine()) != null) {
                    b.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (r != null) {
                    try {
                        r.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return b.toString();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (listener != null) {
                if (response != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(error);
                }
            }
        }
    }
}
