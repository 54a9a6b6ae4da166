/*
 * The media library screen. onCreateView builds the list, registers a local broadcast receiver for
 * downloaded PDFs and asks for the category named in the arguments. A full reply replaces
 * filteredMediaList and the display settings; the adapter gets this fragment and can read them
 * through the public fields. sendMessage with more set swaps only the medias of rows that have a
 * category with that id. The receiver is removed in onDestroyView, and the opener's listener hears
 * onClose from onDestroy.
 */
package com.pridalor.nm.view.medias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.MediasMessage;
import com.pridalor.nm.model.message.PostMediaMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.medias.adapter.MediaGridAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The media library screen: one row per category of the medias reply (148), collapsible by
 * tapping a header; a row's "more" cell loads the whole category into that row.
 */
public class MediaGridFragment extends ExtFragment {

    /** Told when the screen closes, so that its opener can refresh. */
    public interface MediaGridFragmentListener {
        void onClose();
    }

    /**
     * Optional; with none set, onDestroy tells nobody.
     */
    private MediaGridFragmentListener listener;
    private MediaGridAdapter adapter;
    private String categoryId;

    /**
     * A full reply replaces it whole; a more reply changes its rows in place.
     */
    public ArrayList<MediasItem> filteredMediaList = new ArrayList<>();
    public boolean oneColumnGrid;
    /**
     * Starts true; the header tap flips it before asking the adapter to redraw, so the adapter
     * sees the new value.
     */
    public boolean areMediasExpanded = true;
    public boolean keyboardWasOpen;
    public int subCategoryLeftOffset;
    public int cellWidth;
    /**
     * Rebuilt as a new list on every full reply, and left empty when the reply has no
     * DontPostApps.
     */
    public ArrayList<String> dontPostApps;
    public String postWarning;
    public String creditPurchaseText;
    public String creditPurchaseGotoButtonText;
    public String creditPurchaseCloseButtonText;
    public String creditPurchaseOfficeMenuValue;
    public String creditPurchaseOfficeMenuSubActionValue;
    /**
     * Taken once, when the fragment is created; the first request in onCreateView uses these two
     * values.
     */
    public String mediasDefaultCountry = Lib.getCountry();
    public String mediasDefaultLanguage = Lib.getLanguage();

    /** Opens a downloaded PDF in a viewer app. */
    private final BroadcastReceiver pdfReceiver = new BroadcastReceiver() {
        // Expects the file's location as a URI string in the "message" extra.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Read permission lets the viewer app open the URI. Any failure, such as no app
                // for PDFs or a missing extra, shows the alert instead.
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(intent.getStringExtra("message")), "application/pdf")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (Exception e) {
                Lib.ShowSimpleAlertDialog(context, LocStringUtil.getString(context, R.string.PDF_NOT_AVAILABLE));
            }
        }
    };

    /**
     * Everything goes into the arguments, so a recreated fragment can read it back; the member is
     * passed on only in share mode, by onShare.
     */
    public static MediaGridFragment newInstance(String categoryId, String parentCategoryId, String title, String subTitle, MemberItem member, boolean shareMode) {
        MediaGridFragment fragment = new MediaGridFragment();
        Bundle args = new Bundle();
        args.putString("CATEGORY_ID", categoryId);
        args.putString("PARENT_CATEGORY_ID", parentCategoryId);
        args.putString("TITLE", title);
        args.putString("SUB_TITLE", subTitle);
        args.putParcelable("MEMBER", member);
        args.putBoolean("SHARE_MODE", shareMode);
        fragment.setArguments(args);
        return(fragment);
    }

    public void setListener(MediaGridFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_media_grid, container, false);
        // Kept in a field for getTypeAsInt.
        categoryId = getArguments().getString("CATEGORY_ID");
        changeTitleToolbar(getArguments().getString("TITLE"));
        parentView.findViewById(R.id.btn_media_grid_close).setOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = parentView.findViewById(R.id.rv_media_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MediaGridAdapter(getActivity(), this);
        // The position is ignored; one flag controls all rows, so a tap on any header expands or
        // collapses them all together.
        adapter.setListener(position -> {
            areMediasExpanded = !areMediasExpanded;
            adapter.expandCollapse();
        });
        recyclerView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so it follows the view's lifetime; a PDF
        // broadcast while no view exists is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pdfReceiver, new IntentFilter("MSG_PDF_LOCATION"));
        // First load: no search text, the device's country and language, a progress indicator, and
        // a full replace of the list.
        sendMessage(categoryId, "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
        return(parentView);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the receiver would outlive the
        // view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pdfReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment itself is destroyed, not just its view, so the opener hears it
        // once for each screen.
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Asks for the medias of a category. With more, the reply fills the row whose "more" cell
     * named that category; otherwise it replaces the whole list.
     */
    public void sendMessage(String id, String search, String country, String language, boolean showProgress, boolean more) {
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(MediasMessage.create(id, search, country, language), 148), showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // A reply that comes after the screen is gone is dropped, since its adapter and
                // activity may no longer be usable.
                if (!isAdded()) {
                    return;
                }
                // Each item of the reply is one row, with its categories and medias.
                ArrayList<MediasItem> rows = new Gson().fromJson(response.optJSONArray("Medias").toString(), new TypeToken<ArrayList<MediasItem>>() {}.getType());
                // For a more request only the reply's first row is used. It replaces mediasArray
                // in every row that has a category whose moreId matches id, and that moreId
                // becomes 0. Example: moreId 37 matches id "37"; afterwards it is 0, so a later
                // reply for "37" no longer matches.
                if (more) {
                    for (MediasItem row : filteredMediaList) {
                        for (MediaCategoryItem category : row.mediaCategories) {
                            if (String.valueOf(category.moreId).equals(id) && !rows.isEmpty()) {
                                category.moreId = 0;
                                row.mediasArray = rows.get(0).mediasArray;
                            }
                        }
                    }
                } else {
                    // Settings are read only from a full reply; a more reply keeps the current
                    // ones.
                    readSettings(response);
                    filteredMediaList = rows;
                }
                // Redraws the whole list in both cases, even when no row matched.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMsgFailure(String message) {
            }

            @Override
            public void onHttpFailure() {
                // Only HTTP failures show an alert; a failure message from the server is ignored.
                Lib.ShowSimpleAlertDialog(getActivity(), LocStringUtil.getString(getActivity(), R.string.ERROR_MSG));
            }
        });
    }

    private void readSettings(JSONObject response) {
        // Only the value 1 turns on the one-column layout; a missing key reads as 0.
        oneColumnGrid = response.optInt("OneColumnGrid") == 1;
        subCategoryLeftOffset = response.optInt("SubCategoryLeftOffset");
        // With a null fallback, a missing key leaves the field null rather than empty text.
        postWarning = response.optString("PostWarning", null);
        creditPurchaseText = response.optString("CreditPurchaseText", null);
        creditPurchaseGotoButtonText = response.optString("CreditPurchaseGotoButtonText", null);
        creditPurchaseCloseButtonText = response.optString("CreditPurchaseCloseButtonText", null);
        creditPurchaseOfficeMenuValue = response.optString("CreditPurchaseOfficeMenuValue", null);
        creditPurchaseOfficeMenuSubActionValue = response.optString("CreditPurchaseOfficeMenuSubActionValue", null);
        dontPostApps = new ArrayList<>();
        JSONArray apps = response.optJSONArray("DontPostApps");
        // The null check in the loop condition makes a missing array give an empty list.
        for (int i = 0; apps != null && i < apps.length(); i++) {
            dontPostApps.add(apps.optString(i));
        }
    }

    /**
     * "12" gives 12; a non-numeric id, or null, throws NumberFormatException and gives 0.
     */
    public int getTypeAsInt() {
        try {
            return(Integer.parseInt(categoryId));
        } catch (NumberFormatException e) {
            return(0);
        }
    }

    /** One row: its cells fill the width, one under the other. */
    public void setCellDimension(Context context) {
        // Stores the whole screen width, 1080 px on a 1080 px screen, without returning it.
        cellWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Several rows: two and a half cells show across the width. */
    public int getCellDimension(Context context) {
        // Stores the value and returns it; 1080 px gives 432 px.
        cellWidth = context.getResources().getDisplayMetrics().widthPixels * 2 / 5;
        return(cellWidth);
    }

    /** Shares a media item; in share mode with the prospect that the library was opened for. */
    public void onShare(String templateId, String selfieMediaId) {
        ((StartupActivity) getActivity()).onShare(getArguments().getString("TITLE"), templateId, selfieMediaId,
                getArguments().getBoolean("SHARE_MODE") ? getArguments().getParcelable("MEMBER") : null, false, true, null, true, 0, true);
    }

    /**
     * Reports a post of a media item to the server (149).
     */
    public void callMessagePostMedia(String mediaId) {
        // No callback and no progress indicator are given, so the reply is never read.
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(PostMediaMessage.create(mediaId), 149), false, null);
    }
}
