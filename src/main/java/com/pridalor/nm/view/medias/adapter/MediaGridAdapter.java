/*
 * Shows a vertical list of media category rows. Each row holds a nested RecyclerView driven by a
 * MediaGridRowAdapter for the same position in the fragment's filteredMediaList. The fragment is
 * the shared state: its filtered list supplies row count and content, and its areMediasExpanded
 * flag, cell dimension calls and subcategory offset drive layout. Row adapters report selfie add,
 * edit, delete and reorder actions back through MediaGridRowAdapterListener. Each action is sent
 * as a request through ServiceApiHelper. On success a handler changes the fragment's list in place
 * and refreshes either the stored row adapter or the whole grid; every failure ends in one shared
 * error dialog.
 */
package com.pridalor.nm.view.medias.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.message.SelfieVideoDeleteMessage;
import com.pridalor.nm.model.message.SelfieVideoEditMessage;
import com.pridalor.nm.model.message.SelfieVideoNewMessage;
import com.pridalor.nm.model.message.SelfieVideoOrderMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.MarginItemDecoration;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.listener.MediaGridAdapterListener;
import com.pridalor.nm.view.medias.listener.MediaGridRowAdapterListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the outer adapter and as the listener for every row adapter it creates, so selfie
 * callbacks from any row arrive here with that row's position.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.CustomViewHolder> implements MediaGridRowAdapterListener {

    /**
     * Row adapters keyed by row position and filled in onBindViewHolder. The success handlers look
     * a row up here to refresh only that row, and fall back to notifyDataSetChanged when no entry
     * exists. Rebinding a position replaces its entry.
     */
    private final HashMap<Integer, MediaGridRowAdapter> mediaGridRowAdapterM;
    private final FragmentActivity activity;
    private final MediaGridFragment mediaGridFragment;
    /**
     * Receives header taps; it is null until setListener is called, and taps are ignored while it
     * is null.
     */
    private MediaGridAdapterListener listener;
    /**
     * Holders appended on every bind, so a recycled holder can appear more than once;
     * expandCollapse walks this list to change row visibility at once instead of waiting for
     * rebinds.
     */
    private final ArrayList<MediaGridAdapter.CustomViewHolder> views;
    /**
     * 12 dp converted to pixels, the width given to the subcategory plus label while rows are
     * collapsed; width 0 is used while expanded.
     */
    private final int plusButtonWidth;

    public MediaGridAdapter(FragmentActivity activity, MediaGridFragment mediaGridFragment){
        this.activity               = activity;
        this.mediaGridFragment      = mediaGridFragment;
        this.mediaGridRowAdapterM   = new HashMap<>();
        this.views                  = new ArrayList<>();
        this.plusButtonWidth        = Lib.convertDpToPixel(activity,12);
    }

    /**
     * Inflates one category row and gives its nested RecyclerView its own LinearLayoutManager; the
     * horizontal orientation set here is only a default, because onBindViewHolder sets the
     * orientation again on every bind.
     */
    @Override
    public MediaGridAdapter.CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Inflating the Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_media_grid, parent, false);
        CustomViewHolder mediaGridRowHolder = new CustomViewHolder(v);

        // row layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        // With the measurement cache off, the wrap-content nested list measures its children again
        // on each layout instead of reusing sizes cached from earlier items.
        layoutManager.setMeasurementCacheEnabled(false);
        mediaGridRowHolder.recyclerView.setLayoutManager(layoutManager);

        //refresh parent recyclerView height when scroll
        mediaGridRowHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called for every scroll delta, so layout is requested repeatedly during a drag
                // or fling.
                layoutManager.requestLayout();
            }
        });

        // Row height depends on the items currently shown, so the nested list is not declared
        // fixed-size.
        mediaGridRowHolder.recyclerView.setHasFixedSize(false);
        return mediaGridRowHolder;
    }

    /**
     * Returns 0 when the fragment or its filtered list is missing, so the grid shows empty rather
     * than failing.
     */
    @Override
    public int getItemCount() {
        if(mediaGridFragment == null || mediaGridFragment.filteredMediaList == null) {
            return 0;
        }
        return mediaGridFragment.filteredMediaList.size();
    }

    /**
     * Holders are recycled, so each bind first resets what an earlier bind may have changed: the
     * decoration, the orientation, header visibility and colours, and the list height. Only then
     * does it apply this row's titles, attach a fresh row adapter and apply the expand state.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(position);

        // remove category line decoration
        if(holder.recyclerView.getItemDecorationCount() > 0) {
            // A bind adds at most one decoration, so dropping index 0 removes the one left by the
            // previous bind; without this, decorations would stack and the margins would grow on
            // each rebind.
            holder.recyclerView.removeItemDecorationAt(0);
        }

        boolean horizontal = true;

        // With exactly one row, the nested list becomes vertical, horizontal=false is passed to
        // the row adapter, the fragment's setCellDimension is called and no margin decoration is
        // added; with two or more rows the list is horizontal, getCellDimension is called and the
        // decoration is added.
        if(mediaGridFragment.filteredMediaList.size() == 1){
            ((LinearLayoutManager) holder.recyclerView.getLayoutManager()).setOrientation(LinearLayoutManager.VERTICAL);
            horizontal = false;
            mediaGridFragment.setCellDimension(activity);
        }
        else {
            ((LinearLayoutManager) holder.recyclerView.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
            mediaGridFragment.getCellDimension(activity);
            // add category line decoration
            holder.recyclerView.addItemDecoration(new MarginItemDecoration(activity, mediaGridFragment.oneColumnGrid));

        }

        // Example: items with (share, post) disabled flags of (1,1) and (1,0) make hideButtons
        // false for both items. An empty array leaves the flag true, but there are no items to
        // set, and a null array skips the whole step.
        if(mediasItem.mediasArray != null) {
            boolean hideButtons = true;
            for(MediaItem item : mediasItem.mediasArray) {
                if(item.getShareDisabled() != 1 || item.getPostDisabled() != 1) {
                    hideButtons = false;
                    break;
                }
            }
            for(MediaItem item : mediasItem.mediasArray) {
                item.hideShareAndPost = hideButtons; //true only when every item has both share and post disabled
            }
        }

        // Resets the height so a recycled row does not keep the size from its previous content.
        Lib.setLayoutHeight(holder.recyclerView,ViewGroup.LayoutParams.WRAP_CONTENT);


        // All header parts start hidden with default colours; the category loop below shows only
        // the parts for which a titled category exists.
        holder.subCategoryNameRL.setVisibility(View.GONE);
        holder.masterCategoryNameBelowV.setVisibility(View.GONE);
        holder.masterCategoryNameRL.setVisibility(View.GONE);
        holder.masterCategoryNameTV.setTextColor(ContextCompat.getColor(activity,R.color.black_common));
        holder.subCategoryNameTV.setTextColor(ContextCompat.getColor(activity,R.color.ltGray13));
        holder.ivCollapseCategory.setTextColor(Branding.clientColor);
        holder.ivCollapseSubcategory.setTextColor(Branding.clientColor);

        // The lambda captures the position at bind time, and the listener receives that row index.
        holder.headersView.setOnClickListener(view -> {
            if(listener != null) {
                listener.onClick(position);
            }
        });


        // Categories with null or blank titles are skipped. A non-zero categoryId with
        // masterCategoryId 0 becomes the master header; any other non-zero categoryId becomes the
        // subheader and shows the divider below the master; a categoryId of 0 shows nothing. Later
        // matches overwrite earlier text. Example: {categoryId 5, master 0, "News"} fills the
        // master header, and {categoryId 7, master 5, "Local"} fills the subheader.
        for(MediaCategoryItem mediaCategoryItem : mediasItem.mediaCategories){
            String categoryName = mediaCategoryItem.title;
            if (categoryName == null || categoryName.trim().equals("")) {
                continue;
            }
            if (mediaCategoryItem.categoryId != 0 && mediaCategoryItem.masterCategoryId == 0) {
                holder.masterCategoryNameTV.setText(categoryName);
                holder.masterCategoryNameRL.setVisibility(View.VISIBLE);
            }
            else {//Direct sub category or sub sub category
                if(mediaCategoryItem.categoryId != 0) {
                    holder.subCategoryNameTV.setText(categoryName);
                    holder.subCategoryNameRL.setVisibility(View.VISIBLE);
                    holder.masterCategoryNameBelowV.setVisibility(View.VISIBLE);
                    if(mediaGridFragment.subCategoryLeftOffset != 0 && Branding.pixelsInSubCategory != 0) {
                        // indent the collapse icon by the sub category depth
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.ivCollapseSubcategory.getLayoutParams();
                        // The margin is set only when both factors are non-zero. Example: an
                        // offset of 2 and pixelsInSubCategory of 10 give a left margin of 20 px,
                        // while the other margins are kept.
                        int left = (mediaGridFragment.subCategoryLeftOffset * (Branding.pixelsInSubCategory));
                        layoutParams.setMargins(left,layoutParams.topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);
                    }

                }
            }
        }

        // A new row adapter is built on each bind with this row position, video length hidden and
        // this adapter as its listener; storing it by position lets the success handlers refresh
        // just this row later.
        MediaGridRowAdapter mediaGridRowAdapter = new MediaGridRowAdapter(activity, mediaGridFragment, position, horizontal);
        mediaGridRowAdapter.showVideoLength(false);
        mediaGridRowAdapter.setListener(this);
        holder.recyclerView.setAdapter(mediaGridRowAdapter);
        mediaGridRowAdapterM.put(position,mediaGridRowAdapter);
        views.add(holder);
        // Expanded shows the nested list and hides both plus labels, with the subcategory label at
        // width 0; collapsed hides the list and shows the labels, with the subcategory label at
        // plusButtonWidth.
        if(mediaGridFragment.areMediasExpanded){
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.ivCollapseCategory.setVisibility(View.GONE);
            holder.ivCollapseSubcategory.setVisibility(View.GONE);
            Lib.setLayoutWidth(holder.ivCollapseSubcategory,0);
        }else{
            holder.recyclerView.setVisibility(View.GONE);
            holder.ivCollapseCategory.setVisibility(View.VISIBLE);
            holder.ivCollapseSubcategory.setVisibility(View.VISIBLE);
            Lib.setLayoutWidth(holder.ivCollapseSubcategory, plusButtonWidth);
        }
    }

    /**
     * Sends a new-selfie message built from msgPayload and isCorporate. The callback keeps the
     * positions given at call time and passes them, with the response, to onSelfieAddedSuccess; a
     * message failure and an HTTP failure both go to onSelfieError.
     */
    @Override
    public void onSelfieAdded(boolean isCorporate,String msgPayload,int rowPos, int selfiePos) {
        RequestObject requestObject = new RequestObject(SelfieVideoNewMessage.create(msgPayload,isCorporate),
                100);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject,false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responsePayload) {
                onSelfieAddedSuccess(isCorporate,responsePayload,msgPayload,rowPos,selfiePos);
            }

            @Override
            public void onMsgFailure(String msg) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    /**
     * Sends an edit message for msgPayload; on success the response fields are applied to the item
     * at rowPos/selfiePos by onSelfieEditedSuccess, and both failure kinds show the shared error.
     */
    @Override
    public void onSelfieEdited(String msgPayload,int rowPos, int selfiePos) {
        RequestObject requestObject = new RequestObject(SelfieVideoEditMessage.create(msgPayload),
                102);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject,false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responsePayload) {
                onSelfieEditedSuccess(responsePayload,rowPos,selfiePos);
            }

            @Override
            public void onMsgFailure(String msg) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    /**
     * Sends a delete message; on success onSelfieDeletedSuccess removes the item at selfiePos from
     * the row. This request passes true as the second enqueue argument, where add and edit pass
     * false.
     */
    @Override
    public void onSelfieDeleted(String msgPayload,int rowPos, int selfiePos) {
        RequestObject requestObject = new RequestObject(SelfieVideoDeleteMessage.create(msgPayload),
                101);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject,true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responsePayload) {
                onSelfieDeletedSuccess(responsePayload,rowPos,selfiePos);
            }

            @Override
            public void onMsgFailure(String msg) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    /**
     * Sends the new order built from sortedList; on success that same list object becomes the
     * row's media array.
     */
    @Override
    public void onSelfieReSorted(ArrayList<MediaItem> sortedList, int rowPos) {
        RequestObject requestObject = new RequestObject(SelfieVideoOrderMessage.create(sortedList),
                103);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject,true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responsePayload) {
                onSelfieReSortedSuccess(responsePayload,sortedList,rowPos);
            }

            @Override
            public void onMsgFailure(String msg) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    /**
     * Reads areMediasExpanded, which must already hold the new state, and applies it to every
     * tracked holder at once. It then calls notifyDataSetChanged so rebinding applies the same
     * state to all rows. Unlike onBindViewHolder, it changes only the width of the subcategory
     * label, not its visibility. Does nothing when the fragment is null.
     */
    public void expandCollapse() {
        if(mediaGridFragment != null) {
            if(mediaGridFragment.areMediasExpanded){
                for (MediaGridAdapter.CustomViewHolder holder : views) {
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    holder.ivCollapseCategory.setVisibility(View.GONE);
                    Lib.setLayoutWidth(holder.ivCollapseSubcategory, 0);
                }
            }else{
                for (MediaGridAdapter.CustomViewHolder holder : views) {
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.ivCollapseCategory.setVisibility(View.VISIBLE);
                    Lib.setLayoutWidth(holder.ivCollapseSubcategory,plusButtonWidth);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setListener(MediaGridAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflation; subCategoryNameTV comes from the categoryNameTV
     * id, and headersView is the area whose taps reach the listener.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        CustomClientTextView masterCategoryNameTV;
        View masterCategoryNameBelowV;
        CustomClientTextView subCategoryNameTV;
        RelativeLayout rl,masterCategoryNameRL,subCategoryNameRL;
        View headersView;
        RecyclerView recyclerView;
        CustomClientTextView ivCollapseCategory,ivCollapseSubcategory;

        CustomViewHolder(View view) {
            super(view);
            masterCategoryNameTV    = view.findViewById(R.id.masterCategoryNameTV);
            masterCategoryNameBelowV= view.findViewById(R.id.masterCategoryNameBelowV);
            subCategoryNameTV       = view.findViewById(R.id.categoryNameTV);
            rl                      = view.findViewById(R.id.mediaListRowRL);
            recyclerView            = view.findViewById(R.id.mediaRowRV);
            masterCategoryNameRL    = view.findViewById(R.id.masterCategoryNameRL);
            subCategoryNameRL       = view.findViewById(R.id.subCategoryNameRL);
            headersView             = view.findViewById(R.id.mediaListHeaderRowRL);
            ivCollapseCategory      = view.findViewById(R.id.iv_collapse_category);
            ivCollapseSubcategory   = view.findViewById(R.id.iv_collapse_subcategory);
        }
    }

    /**
     * Shared failure path for all four requests: it removes the progress indicator and shows a
     * localized error dialog with an OK button. Any exception while doing so is printed and not
     * rethrown.
     */
    private void onSelfieError() {
        try {
            Lib.RemoveProgress();
            Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity,R.string.ERROR_LBL_TAG),LocStringUtil.getString(activity,R.string.ERROR_MSG),
                    LocStringUtil.getString(activity,R.string.OK_LBL_TAG), null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a MediaItem from an add response and inserts it into row rowPos; a rowPos of -1
     * returns at once. Each field is copied only when its key is present. SelfieMediaId falls back
     * to the request payload, and IsCorporate is used before Corporate. The URL template fields
     * always come from the row's item at index 0. If any step in the inner try throws, the
     * remaining fields are skipped but the partly filled item is still inserted.
     */
    private void addMediaToList(JSONObject medias,String payload, int rowPos) {
        if(rowPos == -1) {
            return;
        }
        try {
            MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(rowPos);
            MediaItem mediaItem = new MediaItem();
            mediaItem.isContent = true;
            try {
                if (medias.has("MediaType")) {
                    mediaItem.mediaType = medias.getString("MediaType");
                }

                if (medias.has("PostText")) {
                    mediaItem.postText = medias.getString("PostText");
                }

                if (medias.has("PostUrl")) {
                    mediaItem.postUrl = medias.getString("PostUrl");
                }

                if (medias.has("PostDisabled")) {
                    mediaItem.setPostDisabled(medias.getInt("PostDisabled"));
                }

                if (medias.has("ShareDisabled")) {
                    mediaItem.setShareDisabled(medias.getInt("ShareDisabled"));
                }

                if (medias.has("Title")) {
                    mediaItem.title = medias.getString("Title");
                }

                if (medias.has("LengthInSec")) {
                    mediaItem.lengthInSec = medias.getString("LengthInSec");
                }

                if (medias.has("Id")) {
                    mediaItem.id = medias.getString("Id");
                }

                if (medias.has("SelfieMediaId")) {
                    mediaItem.selfieMediaId = medias.getString("SelfieMediaId");
                } else {
                    mediaItem.selfieMediaId = payload;
                }

                if (medias.has("IsProcessing")) {
                    mediaItem.isProcessing = medias.getInt("IsProcessing");
                }

                if (medias.has("ThumbnailUrl")) {
                    mediaItem.thumbnailUrl = medias.getString("ThumbnailUrl");
                }

                if (medias.has("Sequence")) {
                    mediaItem.sequence = medias.getInt("Sequence");
                }

                if (medias.has("PreviewUrl")) {
                    mediaItem.previewUrl = medias.getString("PreviewUrl");
                }

                if (medias.has("TemplateId")) {
                    mediaItem.templateId = medias.getString("TemplateId");
                }

                if (medias.has("IsCorporate")) {
                    mediaItem.corporate = medias.getInt("IsCorporate");
                } else if (medias.has("Corporate")) {
                    mediaItem.corporate = medias.getInt("Corporate");
                }

                if (medias.has("SelfieVideoUrlOptions")) {
                    mediaItem.selfieVideoUrlOptions = medias.getString("SelfieVideoUrlOptions");
                } else {
                    mediaItem.selfieVideoUrlOptions = mediasItem.mediasArray.get(0).selfieVideoUrlOptions;
                }

                mediaItem.deleteImageUrl = mediasItem.mediasArray.get(0).deleteImageUrl;
                mediaItem.setSelfieVideoPreUrl(mediasItem.mediasArray.get(0).getSelfieVideoPreUrl());
                mediaItem.setSelfieVideoUrlArgs(mediasItem.mediasArray.get(0).getSelfieVideoUrlArgs());
                mediaItem.setSelfieVideoNewCorpPreUrl(mediasItem.mediasArray.get(0).getSelfieVideoNewCorpPreUrl());
                mediaItem.setSelfieVideoNewCorpArgsUrl(mediasItem.mediasArray.get(0).getSelfieVideoNewCorpArgsUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A row with no array gets an empty one so the insert below can run.
            if(mediasItem.mediasArray == null) {
                mediasItem.mediasArray = new ArrayList<MediaItem>();
            }
            // Both branches put the new item at index 1 and keep index 0 first: [A] becomes [A,
            // N], and [A, B, C] becomes [A, N, B, C]; on an empty array add(1, ...) throws and the
            // outer catch prints it.
            if (mediasItem.mediasArray.size() == 1) { // In case there is only add selfie or selfie button
                mediasItem.mediasArray.add(mediaItem);
            } else {
                mediasItem.mediasArray.add(1, mediaItem);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only non-corporate adds with valid row and selfie positions change the list; a corporate add
     * response is accepted without any local change. After inserting, the whole grid is refreshed,
     * and a non-empty Text from the server is shown only while a MediaGridFragment is the top
     * fragment.
     */
    private void onSelfieAddedSuccess(boolean isCorporate,JSONObject responsePayload ,String msgPayload,int rowPos, int selfiePos) {
        if(!isCorporate && rowPos != -1 && selfiePos != -1) {
            try {
                addMediaToList(responsePayload,msgPayload, rowPos);
                notifyDataSetChanged();
                if (responsePayload.has("Text") && !responsePayload.getString("Text").isEmpty()&&FragmentUtil.getTop(activity) instanceof MediaGridFragment) {
                    Lib.ShowSimpleAlertDialog(activity,responsePayload.getString("Text"));
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the edit response to the existing item in place, copying only the keys that are
     * present. Unlike an add, a missing SelfieMediaId leaves the old value unchanged. Only the
     * edited cell is refreshed when the row adapter is stored, and the whole grid otherwise.
     */
    private void onSelfieEditedSuccess(JSONObject medias,int rowPos, int selfiePos) {
        if(rowPos != -1 && selfiePos != -1) {
            try {
                MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(rowPos);
                MediaItem mediaItem = mediasItem.mediasArray.get(selfiePos);
                mediaItem.isContent = true;
                try {
                    if (medias.has("MediaType")) {
                        mediaItem.mediaType = medias.getString("MediaType");
                    }

                    if (medias.has("PostText")) {
                        mediaItem.postText = medias.getString("PostText");
                    }

                    if (medias.has("PostUrl")) {
                        mediaItem.postUrl = medias.getString("PostUrl");
                    }

                    if (medias.has("PostDisabled")) {
                        mediaItem.setPostDisabled(medias.getInt("PostDisabled"));
                    }

                    if (medias.has("ShareDisabled")) {
                        mediaItem.setShareDisabled(medias.getInt("ShareDisabled"));
                    }

                    if (medias.has("Title")) {
                        mediaItem.title = medias.getString("Title");
                    }

                    if (medias.has("LengthInSec")) {
                        mediaItem.lengthInSec = medias.getString("LengthInSec");
                    }

                    if (medias.has("Id")) {
                        mediaItem.id = medias.getString("Id");
                    }

                    if (medias.has("SelfieMediaId")) {
                        mediaItem.selfieMediaId = medias.getString("SelfieMediaId");
                    }

                    if (medias.has("IsProcessing")) {
                        mediaItem.isProcessing = medias.getInt("IsProcessing");
                    }

                    if (medias.has("ThumbnailUrl")) {
                        mediaItem.thumbnailUrl = medias.getString("ThumbnailUrl");
                    }

                    if (medias.has("Sequence")) {
                        mediaItem.sequence = medias.getInt("Sequence");
                    }

                    if (medias.has("PreviewUrl")) {
                        mediaItem.previewUrl = medias.getString("PreviewUrl");
                    }

                    if (medias.has("TemplateId")) {
                        mediaItem.templateId = medias.getString("TemplateId");
                    }

                    if (medias.has("IsCorporate")) {
                        mediaItem.corporate = medias.getInt("IsCorporate");
                    } else if (medias.has("Corporate")) {
                        mediaItem.corporate = medias.getInt("Corporate");
                    }

                    mediaItem.deleteImageUrl = mediasItem.mediasArray.get(0).deleteImageUrl;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The item was already changed in place, so this writes the same reference back at
                // selfiePos.
                mediasItem.mediasArray.set(selfiePos,mediaItem);
                MediaGridRowAdapter mediaGridRowAdapter = mediaGridRowAdapterM.get(rowPos);
                if(mediaGridRowAdapter != null) {
                    mediaGridRowAdapter.notifyItemChanged(selfiePos);
                }
                else {
                    notifyDataSetChanged();
                }

                if (medias.has("Text") && !medias.getString("Text").isEmpty()&&FragmentUtil.getTop(activity) instanceof MediaGridFragment) {
                    Lib.ShowSimpleAlertDialog(activity, medias.getString("Text"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the item at selfiePos when the row's array is not empty, then refreshes the row
     * adapter or the whole grid.
     */
    private void onSelfieDeletedSuccess(JSONObject medias,int rowPos, int selfiePos) {
        if(rowPos != -1 && selfiePos != -1) {
            try {
                MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(rowPos);
                if(mediasItem.mediasArray.size() > 0) {
                    mediasItem.mediasArray.remove(selfiePos);

                    MediaGridRowAdapter mediaGridRowAdapter = mediaGridRowAdapterM.get(rowPos);
                    if(mediaGridRowAdapter != null) {
                        mediaGridRowAdapter.notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetChanged();
                    }
                }
                // If a MediaGridFragment is not on top, the top fragment is removed. The Text
                // check below reads the top fragment again after that removal.
                if(FragmentUtil.getTop(activity) instanceof MediaGridFragment){
                    //do nothing
                }else{
                    FragmentUtil.remove(activity);
                }
                if (medias.has("Text") && !medias.getString("Text").isEmpty()&&FragmentUtil.getTop(activity) instanceof MediaGridFragment) {
                    Lib.ShowSimpleAlertDialog(activity, medias.getString("Text"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the row's array with the sortedList reference and refreshes the row. It always
     * removes the top fragment, then shows any non-empty Text without checking which fragment is
     * on top.
     */
    private void onSelfieReSortedSuccess(JSONObject medias,ArrayList<MediaItem> sortedList, int rowPos) {
        if(rowPos != -1) {
            try {
                MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(rowPos);
                mediasItem.mediasArray = sortedList;
                MediaGridRowAdapter mediaGridRowAdapter = mediaGridRowAdapterM.get(rowPos);
                if(mediaGridRowAdapter != null) {
                    mediaGridRowAdapter.notifyDataSetChanged();
                }
                else {
                    notifyDataSetChanged();
                }
                FragmentUtil.remove(activity);
                if (medias.has("Text") && !medias.getString("Text").isEmpty()) {
                    Lib.ShowSimpleAlertDialog(activity, medias.getString("Text"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
