/*
 * Shows one row of a media grid as RecyclerView cells. The row is the MediasItem at rowNum in the
 * adapter's own copy of the list: each entry of its mediasArray becomes a cell, and each of its
 * categories with a positive moreId adds a trailing "more" cell. Binding sets a cell's thumbnail,
 * title, play overlay and post, share and copy buttons from the item's type code and flags. Taps
 * open a viewer, web page, PDF download, share chooser or a request for more media. Several
 * actions go to the top fragment found through FragmentUtil.getTop, and selfie events go to an
 * optional listener.
 */
package com.pridalor.nm.view.medias.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.CopyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomToastCopy;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.HTMLDialog;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.UrlImageActivity;
import com.pridalor.nm.view.medias.VideoViewActivity;
import com.pridalor.nm.view.medias.VimeoVideoPlayerActivity;
import com.pridalor.nm.view.medias.YoukuVideoPlayerActivity;
import com.pridalor.nm.view.medias.listener.MediaGridRowAdapterListener;
import com.pridalor.nm.view.selfie.SelfieVideoChangeReSortFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import com.pridalor.nm.view.web.listener.SelfieMediaListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MediaGridRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list, filled from the parent's or caller's list at construction. addAll
     * copies the references into this new list, so later adds or removes on the source list do not
     * reach this adapter, while the MediasItem objects themselves stay shared. Only the entry at
     * rowNum is ever read.
     */
    private final ArrayList<MediasItem> filteredMediaList = new ArrayList<>();
    private final FragmentActivity activity;
    private final int categoryId;
    /**
     * Index of the row inside filteredMediaList that this adapter shows. It is also passed on as
     * the row number in every selfie callback and in the reorder callback.
     */
    final int rowNum;
    /**
     * Width in pixels of regular cells, unless oneColumnGrid is set. It is also both the width and
     * the height of the square add-selfie cell.
     */
    private final int cellMeasurement;
    /**
     * When non-null, a tap on post first shows this text in a dialog with a "do not show again"
     * checkbox, unless a credit purchase dialog takes precedence.
     */
    private final String postWarning;
    /**
     * Package names, or parts of package names, that customChooserIntent leaves out of the share
     * chooser; may be null.
     */
    private final ArrayList<String> dontPostApps;
    /**
     * Drives cell padding in onBindViewHolder. True gives a 10 dp right padding when the row has
     * exactly one media item; false gives 20 dp on both sides.
     */
    private boolean isParentHorizontal;
    /**
     * Passed as the title to StartupActivity.onShare. Only the public constructor sets it, so it
     * stays null for adapters built from a MediaGridFragment.
     */
    private String titleForSendView;
    private boolean showVideoLength = true;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder; "more" cells and
     * content items both use MEDIA_REGULAR.
     */
    private static final int MEDIA_REGULAR = 0;
    private static final int MEDIA_ADD_SELFIE = 1;
    private boolean oneColumnGrid;
    /**
     * Static, so it is shared by every instance of this adapter. A cell tap in any row is ignored
     * while less than 2000 ms of SystemClock.elapsedRealtime have passed since the last accepted
     * tap in any row.
     */
    private static long mLastClickTime = 0;
    /**
     * Optional receiver of selfie add, edit, delete and reorder events; each forwarding method
     * does nothing while it is null.
     */
    private MediaGridRowAdapterListener listener;


    /**
     * Copies from the MediaGridFragment, as they are at this moment, its category type as
     * categoryId, its cell width, excluded apps, post warning and one-column flag. Later changes
     * to those fields on the fragment are not seen here.
     */
    MediaGridRowAdapter(FragmentActivity activity, MediaGridFragment parent, int rowNum,
                        boolean isParentHorizontal) {
        this.activity = activity;
        this.rowNum = rowNum;
        this.isParentHorizontal = isParentHorizontal;

        this.categoryId = parent.getTypeAsInt();
        this.cellMeasurement = parent.cellWidth;
        this.dontPostApps = parent.dontPostApps;
        this.postWarning = parent.postWarning;
        this.oneColumnGrid = parent.oneColumnGrid;

        // The list was just created empty, so the clear changes nothing; the copy itself comes
        // from addAll.
        this.filteredMediaList.clear();
        this.filteredMediaList.addAll(parent.filteredMediaList);
    }

    /**
     * Builds an adapter without a parent fragment. categoryId is -1 and the row is always treated
     * as horizontal. oneColumnGrid keeps its default false, so cells always take cellMeasurement
     * as their width.
     */
    public MediaGridRowAdapter(FragmentActivity activity, int rowNum, String titleForSendView,
                               String postWarning, int cellMeasurement,
                               ArrayList<String> dontPostApps, ArrayList<MediasItem> mediaList) {
        this.activity = activity;
        this.rowNum = rowNum;
        this.categoryId = -1;
        this.cellMeasurement = cellMeasurement;
        this.dontPostApps = dontPostApps;
        this.postWarning = postWarning;
        this.isParentHorizontal = true;
        this.titleForSendView = titleForSendView;
        this.filteredMediaList.clear();
        this.filteredMediaList.addAll(mediaList);
    }

    /**
     * Only affects the title text of "F", "V" and "S" cells. It does not refresh any cell, so it
     * applies to cells bound after the call.
     */
    public void showVideoLength(boolean show) {
        this.showVideoLength = show;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType. Items whose isContent is false get the square
        // add-selfie layout; every other position, including "more" cells, gets the regular grid
        // layout.
        if (viewType == MEDIA_ADD_SELFIE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.row_item_media_selfie_add_grid_item, parent, false);
            return new MediasSelfieAddViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.row_item_media_grid_item, parent, false);
            return new MediasViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind resets the views of the reused holder before filling them, because
        // RecyclerView hands back holders that still show the previous item's state.
        if (holder instanceof MediasViewHolder) {
            final MediasViewHolder mediasViewHolder = (MediasViewHolder) holder;
            // The cell starts fully transparent (0 ms fade). The image callbacks fade it back in
            // once a thumbnail loads or fails, and so do the PDF and no-image branches below.
            fadeOut(mediasViewHolder.rlThumbParent);

            // With oneColumnGrid the cell stretches to the parent's width; otherwise it takes the
            // fixed cellMeasurement width. The height always wraps the content.
            int cellWidth = this.cellMeasurement;
            if (oneColumnGrid) {
                cellWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            Lib.setLayoutSize(mediasViewHolder.parent, cellWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Horizontal rows with more than one media item keep whatever padding the holder
            // already has.
            if (isParentHorizontal ) {
                if (filteredMediaList.get(rowNum).mediasArray.size() == 1) {
                    mediasViewHolder.parent.setPadding(0, 0, Lib.convertDpToPixel(activity, 10), 0);
                }
            } else {
                mediasViewHolder.parent.setPadding(Lib.convertDpToPixel(activity, 20), 0, Lib.convertDpToPixel(activity, 20), 0);
            }
            // The thumbnail area starts at an 87 dp height so an empty cell keeps a size while its
            // image loads. The failure callbacks and the no-image branch set the same height
            // again, and a successful load drops the minimum to 0.
            int minThumbHeight = Lib.convertDpToPixel(activity, 87);
            Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, minThumbHeight);

            // Cleared first so a "more" cell never keeps the previous content item. Both branches
            // below set mediaItem again before the tap handler can read it.
            mediasViewHolder.mediaItem = null;
            mediasViewHolder.rlThumbParent.setMinimumHeight(minThumbHeight);
            mediasViewHolder.rlThumbParent.setBackgroundColor(Color.WHITE);
            mediasViewHolder.ivThumb.setImageResource(0);
            mediasViewHolder.tvTitle.setText("");
            // The overlays, buttons and PDF progress view are all hidden here; only the branches
            // below turn on the ones the current item needs.
            mediasViewHolder.rlPlayParent.setVisibility(View.GONE);
            mediasViewHolder.llProgressPDFParent.setVisibility(View.GONE);
            mediasViewHolder.ivSelfieDelete.setVisibility(View.GONE);
            mediasViewHolder.processingView.setVisibility(View.GONE);
            mediasViewHolder.rlPost.setVisibility(View.GONE);
            mediasViewHolder.rlShare.setVisibility(View.GONE);
            mediasViewHolder.rlCopy.setVisibility(View.GONE);
            mediasViewHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            // These two values choose the thumbnail branch after the switch. A URL wins, a
            // drawable resource is used only when no URL was found, and -1 means neither was set.
            String imageUrl = null;
            String title = null;
            int staticIconsRId = -1;
            // Positions past mediasArray are the "more" cells added by getItemCount. Their id
            // comes from the second category when there are at least two. Otherwise it falls back
            // to the parent fragment's category id, which is -1 for the public constructor.
            if (position >= filteredMediaList.get(rowNum).mediasArray.size()) {

                // Example: a row with 3 media items and categories whose moreIds are 0 and 12 has
                // 4 positions. Position 3 is a "more" cell and takes moreId 12 from the category
                // at index 1.
                ArrayList<MediaCategoryItem> mediaCategoriesList = filteredMediaList.get(rowNum).mediaCategories;
                if (mediaCategoriesList != null && mediaCategoriesList.size() >= 2) {

                    MediaCategoryItem categoryItem = mediaCategoriesList.get(1);
                    mediasViewHolder.moreId = categoryItem.moreId;

                } else {
                    mediasViewHolder.moreId = categoryId;
                }

                // The "more" thumbnail is a fixed image file under Branding.backgroundImgBaseUrl.
                // It loads through Lib.loadImage rather than the holder's Picasso target, so the
                // fade-in is started directly below.
                String imgUrl = Branding.backgroundImgBaseUrl + "/" + "mediagrid_more.png";
                Lib.loadImage(mediasViewHolder.ivThumb, imgUrl);

                // mediaItem was set to null above, so this always creates a fresh MediaItem. Its
                // only set field is the "M" type, which routes a tap to the request for more media
                // with moreId.
                if (mediasViewHolder.mediaItem == null) {
                    mediasViewHolder.mediaItem = new MediaItem();
                }
                mediasViewHolder.mediaItem.mediaType = "M";
                fadeIn(mediasViewHolder.rlThumbParent);

            } else {
                // position indexes mediasArray directly, which works because getItemCount places
                // every media item before the "more" cells.
                mediasViewHolder.mediaItem = filteredMediaList.get(rowNum).mediasArray.get(position);

                // INVISIBLE keeps the action bar's space, while hideShareAndPost collapses it with
                // GONE. The button block further down can override both.
                mediasViewHolder.llPostShareParent.setVisibility(View.INVISIBLE);
                if (mediasViewHolder.mediaItem.hideShareAndPost) {
                    mediasViewHolder.llPostShareParent.setVisibility(View.GONE);
                }
                // "F" and "V" show the play overlay and a length title, and "T" and "P" fall back
                // to bundled icons without a thumbnail. "S" adds the processing view, "I" only
                // uses its thumbnail, and any other code gets neither image nor title from the
                // switch.
                switch (mediasViewHolder.mediaItem.mediaType) {
                    case "I":
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            imageUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        }
                        title = mediasViewHolder.mediaItem.title;
                        break;
                    case "F":
                    case "V":
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            imageUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        } else if (mediasViewHolder.mediaItem.id != null &&
                        		!mediasViewHolder.mediaItem.id.isEmpty() &&
                                (mediasViewHolder.mediaItem.id.contains(".jpg") || mediasViewHolder.mediaItem.id.contains(".png"))) {
                                imageUrl = mediasViewHolder.mediaItem.id;
                        } else {
                            imageUrl = "http://img.youtube.com/vi/" + mediasViewHolder.mediaItem.id + "/maxresdefault.jpg";
                        }

                        mediasViewHolder.rlPlayParent.setVisibility(View.VISIBLE);

                        // lengthInSec must be numeric text here, since Double.parseDouble throws
                        // on null or non-numeric input. Example: "3725" gives hours 1, minutes
                        // (int)(62.08 - 60) = 2 and seconds 3725 - 120 - 3600 = 5, so "1:2:05";
                        // "95.7" gives "1:35". Minutes are not zero-padded, and seconds always
                        // take two digits.
                        if (showVideoLength) {
                            int hours = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 3600);
                            int minutes = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 60 - hours * 60);
                            int seconds = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) - minutes * 60 - hours * 60 * 60);
                            String playTime = hours > 0 ? hours + ":" + minutes + ":" + String.format(Locale.US, "%02d", seconds) :
                                    minutes + ":" + String.format(Locale.US, "%02d", seconds);

                            title = playTime + " " + mediasViewHolder.mediaItem.title;
                        } else title = mediasViewHolder.mediaItem.title;
                        break;
                    case "T":
                        // A "T" item without a thumbnail falls back to a bundled drawable, loaded
                        // through the same Picasso target as URLs.
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            imageUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        } else {
                            staticIconsRId = R.drawable.text_email_icon;
                        }
                        title = mediasViewHolder.mediaItem.title;
                        break;
                    case "P":
                        // A "P" item with a thumbnail also shows the PDF type icon and the overlay
                        // container. Without a thumbnail it uses the bundled pdf_icon drawable
                        // instead.
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            imageUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                            mediasViewHolder.ivIconTypeParent.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_pdf_media));
                            mediasViewHolder.ivIconTypeParent.setVisibility(View.VISIBLE);
                            mediasViewHolder.rlPlayParent.setVisibility(View.VISIBLE);
                        } else {
                            staticIconsRId = R.drawable.pdf_icon;
                        }
                        title = mediasViewHolder.mediaItem.title;
                        break;
                    // "S" items share the play overlay and length title with videos. They also
                    // show the processing view while isProcessing is 1, and a tap on such an item
                    // opens nothing.
                    case "S":
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            imageUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        }

                        mediasViewHolder.rlPlayParent.setVisibility(View.VISIBLE);

                        if (showVideoLength) {
                            int hours = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 3600);
                            int minutes = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 60 - hours * 60);
                            int seconds = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) - minutes * 60 - hours * 60 * 60);
                            String playTime = hours > 0 ? hours + ":" + minutes + ":" + String.format(Locale.US, "%02d", seconds) :
                                    minutes + ":" + String.format(Locale.US, "%02d", seconds);

                            title = playTime + " " + mediasViewHolder.mediaItem.title;
                        } else title = mediasViewHolder.mediaItem.title;

                        if (mediasViewHolder.mediaItem.isProcessing == 1) {
                            mediasViewHolder.processingView.setVisibility(View.VISIBLE);
                        } else {
                            mediasViewHolder.processingView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

                // From here the thumbnail area wraps its content; the loaders set it back to 87 dp
                // when a load starts or fails.
                Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (imageUrl != null) {
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.VISIBLE);

                    // The extension is the text from the last dot, lowercased: ".../thumb.GIF"
                    // gives ".gif". A URL without any dot makes lastIndexOf return -1, and
                    // substring(-1) throws.
                    final String url = imageUrl;
                    int end = url.lastIndexOf(".");
                    String ext = url.substring(end);

                    // GIFs go through Glide so they animate, into an ImageViewTarget whose
                    // callbacks mirror the holder's Picasso target. On success it drops the
                    // minimum height and fades in; on failure it shows a dark 87 dp box without
                    // the image.
                    if (ext.toLowerCase().equals(".gif")) {
                        Glide.with(activity)
                                .asGif()
                                .load(imageUrl)
                                .into(new ImageViewTarget<GifDrawable>(mediasViewHolder.ivThumb) {
                                    @Override
                                    protected void setResource(@Nullable GifDrawable resource) {
                                        mediasViewHolder.rlThumbParent.setMinimumHeight(0);
                                        fadeIn(mediasViewHolder.rlThumbParent);
                                        mediasViewHolder.ivThumb.setImageDrawable(resource);
                                    }

                                    @Override
                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                        // Restores the 87 dp height while the GIF loads, because
                                        // the height was just set to wrap content.
                                        super.onLoadStarted(placeholder);
                                        int minThumbHeight = Lib.convertDpToPixel(activity, 87);
                                        try {
                                            Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, minThumbHeight);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        int minThumbHeight = Lib.convertDpToPixel(activity, 87);
                                        try {
                                            Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, minThumbHeight);
                                            mediasViewHolder.rlThumbParent.setBackgroundColor(
                                                    CustomColor.make(
                                                            ContextCompat.getColor(activity, R.color.blackNight))
                                                            .getDarkColor());
                                            mediasViewHolder.ivThumb.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        fadeIn(mediasViewHolder.rlThumbParent);
                                    }
                                });
                    } else if (ext.toLowerCase().equals(".pdf")) {
                        //Do not show any image, only icon.
                        fadeIn(mediasViewHolder.rlThumbParent);
                    } else {
                        // Other extensions load with Picasso into the holder's own target, whose
                        // callbacks fade the cell in. A URL ending in ".pdf" loads nothing and
                        // only fades the cell in.
                        Picasso.get()
                                .load(imageUrl)
                                .into(mediasViewHolder.target);
                    }
                } else if (staticIconsRId != -1) {
                    // Icon path, used only when no image URL was found but the item's type chose a
                    // bundled drawable.
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.VISIBLE);
                    Picasso.get().load(staticIconsRId).into(mediasViewHolder.target);
                } else {
                    // No URL and no icon: the cell shows a dark box of the minimum height with no
                    // image. No loader runs, so the fade-in starts here.
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.GONE);
                    try {
                        Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, minThumbHeight);
                        mediasViewHolder.rlThumbParent.setBackgroundColor(
                                CustomColor.make(
                                        ContextCompat.getColor(activity, R.color.blackNight))
                                        .getDarkColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fadeIn(mediasViewHolder.rlThumbParent);
                }

                // A blank or whitespace-only title hides the title bar instead of showing empty
                // text.
                if (title != null && !title.trim().isEmpty()) {
                    mediasViewHolder.tvTitle.setText(title);
                    mediasViewHolder.rlTitle.setVisibility(View.VISIBLE);
                } else {
                    mediasViewHolder.rlTitle.setVisibility(View.GONE);
                }

                // All actions count as off when post and share are both 1 and copy is either 1 or
                // null. A null copy flag also counts as disabled in the copy check below.
                if (mediasViewHolder.mediaItem.getPostDisabled() == 1 &&
                        mediasViewHolder.mediaItem.getShareDisabled() == 1 &&
                        (mediasViewHolder.mediaItem.getCopyDisabled() == null || mediasViewHolder.mediaItem.getCopyDisabled() == 1)) {

                    mediasViewHolder.rlPost.setVisibility(View.GONE);
                    mediasViewHolder.rlShare.setVisibility(View.GONE);
                    mediasViewHolder.rlCopy.setVisibility(View.GONE);
                    mediasViewHolder.llPostShareParent.setVisibility(View.INVISIBLE);
                    if (mediasViewHolder.mediaItem.hideShareAndPost) {
                        mediasViewHolder.llPostShareParent.setVisibility(View.GONE);
                    }
                } else {
                    mediasViewHolder.llPostShareParent.setVisibility(View.VISIBLE);
                    int visibleButtonCount = 0;
                    // visibleButtonCount counts the visible action buttons. Example: post and share enabled plus
                    // copy enabled gives 3, and only then are the margins of all three buttons set
                    // to zero.
                    if (mediasViewHolder.mediaItem.getPostDisabled() != 1 && (mediasViewHolder.mediaItem.getShareDisabled() != 1)) {
                        mediasViewHolder.rlShare.setVisibility(View.VISIBLE);
                        mediasViewHolder.rlPost.setVisibility(View.VISIBLE);
                        visibleButtonCount = 2;
                    } else if (mediasViewHolder.mediaItem.getPostDisabled() == 1 && mediasViewHolder.mediaItem.getShareDisabled() != 1) {
                        mediasViewHolder.rlShare.setVisibility(View.VISIBLE);
                        mediasViewHolder.rlPost.setVisibility(View.GONE);
                        visibleButtonCount = 1;
                    } else if (mediasViewHolder.mediaItem.getShareDisabled() == 1 && mediasViewHolder.mediaItem.getPostDisabled() != 1) {
                        mediasViewHolder.rlPost.setVisibility(View.VISIBLE);
                        mediasViewHolder.rlShare.setVisibility(View.GONE);
                        visibleButtonCount = 1;
                    }
                    // Example: post 1, share 1 and copy 0 match none of the branches above, so
                    // only copy shows and the count ends at 1. Post 0, share 0 and copy null show
                    // post and share with a count of 2.
                    if (mediasViewHolder.mediaItem.getCopyDisabled() != null && (mediasViewHolder.mediaItem.getCopyDisabled() != 1)) {
                        mediasViewHolder.rlCopy.setVisibility(View.VISIBLE);
                        visibleButtonCount++;
                    } else mediasViewHolder.rlCopy.setVisibility(View.GONE);

                    // With fewer than three visible buttons, the margins are left as the layout
                    // params already hold them.
                    if (visibleButtonCount == 3) {
                        LinearLayout.LayoutParams parentLp = (LinearLayout.LayoutParams) mediasViewHolder.rlPost.getLayoutParams();
                        parentLp.setMargins(0, 0, 0, 0);

                        parentLp = (LinearLayout.LayoutParams) mediasViewHolder.rlShare.getLayoutParams();
                        parentLp.setMargins(0, 0, 0, 0);

                        parentLp = (LinearLayout.LayoutParams) mediasViewHolder.rlCopy.getLayoutParams();
                        parentLp.setMargins(0, 0, 0, 0);
                    }
                }

                // Share goes to the current top MediaGridFragment, after clearing its
                // keyboardWasOpen flag. Any other top fragment falls back to this adapter's
                // onShare, which acts only when the activity is a StartupActivity.
                mediasViewHolder.rlShare.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Fragment parent = FragmentUtil.getTop(activity);
                        if (parent instanceof MediaGridFragment) {
                            MediaGridFragment mediaGridFragment = (MediaGridFragment) parent;
                            mediaGridFragment.keyboardWasOpen = false;
                            mediaGridFragment.onShare(mediasViewHolder.mediaItem.templateId, mediasViewHolder.mediaItem.selfieMediaId);
                        } else {
                            onShare(mediasViewHolder.mediaItem.templateId, mediasViewHolder.mediaItem.selfieMediaId);
                        }
                    }
                });

                // Post decides in this order: a MediaGridFragment's office menu value opens the
                // two-button credit purchase dialog; otherwise its credit purchase text opens the
                // one-button dialog; otherwise postWarning shows the warning dialog; otherwise the
                // share chooser starts at once. Without a MediaGridFragment on top, only the last
                // two apply.
                mediasViewHolder.rlPost.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Fragment f = FragmentUtil.getTop(activity);
                        MediaGridFragment mgf = null;
                        if (f instanceof MediaGridFragment) {
                            mgf = (MediaGridFragment) f;
                        }

                        if (mgf != null)
                            mgf.keyboardWasOpen = false;
                        if (mgf != null && mgf.creditPurchaseOfficeMenuValue != null) {
                            onShowCreditPurchaseDialog(mgf.creditPurchaseText, mgf.creditPurchaseGotoButtonText,
                                    mgf.creditPurchaseCloseButtonText, mgf.creditPurchaseOfficeMenuValue, mgf.creditPurchaseOfficeMenuSubActionValue);
                        } else if (mgf != null && mgf.creditPurchaseText != null) {
                            onShowCreditPurchaseDialog(mgf.creditPurchaseText, mgf.creditPurchaseCloseButtonText);

                        } else if (postWarning != null) {
                            onShowWarningDialog(mediasViewHolder, postWarning);
                        } else {
                            onPostContinue(mediasViewHolder);
                        }
                    }
                });

                mediasViewHolder.rlCopy.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Copy puts the item's copy text on the clipboard, shows the copy toast
                        // and then reports the copy for mediaId in a queued request. Error alerts
                        // are turned off on the service first, so a failed report shows nothing.
                        Lib.copyTextToClipboard(activity, mediasViewHolder.mediaItem.getCopy());
                        CustomToastCopy.show(activity);
                        RequestObject requestObject = new RequestObject(CopyMessage.create(mediasViewHolder.mediaItem.mediaId), 153);
                        ServiceApiHelper service = ServiceApiHelper.getInstance(activity);
                        service.enableErrorAlerts(false);
                        service.enqueue(requestObject, false, null);
                    }
                });

            }
                // The tap listener is set on every bind, for "more" and content cells alike, and
                // replaces the previous one. It reads mediasViewHolder.mediaItem at tap time, so
                // it always sees the item of the latest bind.
                mediasViewHolder.itemView.setOnClickListener(v -> {
                    try {
                        // Example: after an accepted tap at elapsed time 10000 ms, a tap at 11500
                        // ms is dropped. A tap at 12000 ms is accepted and becomes the new
                        // reference.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // Only a MediaGridFragment on top is used. With any other top fragment mgf
                        // stays null, and the "M" branch does nothing.
                        Fragment f = FragmentUtil.getTop(activity);
                        MediaGridFragment mgf = null;
                        if (f instanceof MediaGridFragment) {
                            mgf = (MediaGridFragment) f;
                            mgf.keyboardWasOpen = false;
                        }

                        boolean selfieUrlAvailable = false;
                        String selfieUrl = "";
                        // A non-empty previewUrl overrides the item's type: the URL opens in
                        // whatever app handles ACTION_VIEW. A failure to start it shows the
                        // no-browser alert.
                        if (mediasViewHolder.mediaItem.previewUrl != null && !mediasViewHolder.mediaItem.previewUrl.isEmpty()) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediasViewHolder.mediaItem.previewUrl));
                                activity.startActivity(browserIntent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.NO_BROWSER_LBL), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                            }
                        } else {
                            switch (mediasViewHolder.mediaItem.mediaType) {
                                // A "more" cell asks the MediaGridFragment for more media with the
                                // stored moreId and the fragment's default country and language.
                                case "M": {
                                    if (mgf != null)
                                        mgf.sendMessage(String.valueOf(mediasViewHolder.moreId), "", mgf.mediasDefaultCountry, mgf.mediasDefaultLanguage, true, true);
                                    break;
                                }
                                case "V": {
                                    // videoType picks the player. "Y" and a missing videoType both
                                    // use startVideo with the API player type, "V" builds a Vimeo
                                    // iframe and "K" passes the id to the Youku player. Any other
                                    // code does nothing.
                                    if (mediasViewHolder.mediaItem.videoType != null) {
                                        switch (mediasViewHolder.mediaItem.videoType) {
                                            case "Y":
                                                startVideo(mediasViewHolder.mediaItem.id, Globals.continuousLoop, Types.YouTubePlayerType.YOUTUBE_PLAYER_API, Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML);
                                                break;
                                            case "V":
                                                startVimeoVideo(mediasViewHolder.mediaItem.id);
                                                break;
                                            case "K":
                                                startYoukuVideo(mediasViewHolder.mediaItem.id);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        startVideo(mediasViewHolder.mediaItem.id, Globals.continuousLoop, Types.YouTubePlayerType.YOUTUBE_PLAYER_API, Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML);
                                    }
                                    break;
                                }
                                // "T" opens a dialog preview of the item's templateId, and "P"
                                // starts a PDF download unless one is already running for this
                                // holder. "F" and unknown codes reach default and do nothing.
                                case "T":
                                    showHTMLPreview(mediasViewHolder.mediaItem.templateId);
                                    break;
                                case "P":
                                    onClickPDFContinue(mediasViewHolder);
                                    break;
                                case "I": {
                                    // Images open in UrlImageActivity, with the item's id as the
                                    // image URL and its title as the name.
                                    Intent intent = new Intent(activity, UrlImageActivity.class);
                                    intent.putExtra("ImageUrl", mediasViewHolder.mediaItem.id);
                                    intent.putExtra("ImageName", mediasViewHolder.mediaItem.title);
                                    activity.startActivity(intent);
                                }
                                break;
                                case "S": {
                                    // A selfie item opens only when it is not processing. A
                                    // corporate item with a corporate URL uses that URL, otherwise
                                    // the regular selfie URL is used. If neither exists, the page
                                    // still opens with selfieUrl as initialised above and
                                    // selfieUrlAvailable stays false.
                                    if (mediasViewHolder.mediaItem.isProcessing != 1) {
                                        if (mediasViewHolder.mediaItem.corporate == 1 && mediasViewHolder.mediaItem.getSelfieVideoCorporateUrl() != null) {
                                            selfieUrl = mediasViewHolder.mediaItem.getSelfieVideoCorporateUrl();
                                            selfieUrlAvailable = true;
                                        } else if (mediasViewHolder.mediaItem.getSelfieVideoUrl() != null) {
                                            selfieUrl = mediasViewHolder.mediaItem.getSelfieVideoUrl();
                                            selfieUrlAvailable = true;
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putString("webScreenLoadUrl", selfieUrl);
                                        // "NOBACKBUTTON" in the options disables back navigation
                                        // in the web page; webViewCanGoBack is false for every
                                        // selfie page.
                                        if (mediasViewHolder.mediaItem.selfieVideoUrlOptions != null && mediasViewHolder.mediaItem.selfieVideoUrlOptions.equals("NOBACKBUTTON")) {
                                            bundle.putBoolean("webViewDisableBack", true);
                                        }
                                        bundle.putBoolean("webViewCanGoBack", false);

                                        WebPageFragment fragment = new WebPageFragment();
                                        fragment.setArguments(bundle);
                                        // The flag is copied into a final local so the listener
                                        // can capture it. It reaches onSelfieAdded as the first
                                        // argument, together with this row and the position bound
                                        // here.
                                        final boolean finalSelfieUrlAvailable = selfieUrlAvailable;
                                        // The web page reports selfie changes through this
                                        // listener. It forwards them with rowNum and the bound
                                        // position to the adapter's listener and ignores
                                        // changePendingPop.
                                        fragment.setSelfieMediaListener(new SelfieMediaListener() {
                                            @Override
                                            public void onAddSelfie(String selfieMediaId) {
                                                onSelfieAdded(finalSelfieUrlAvailable, selfieMediaId, rowNum, position);
                                            }

                                            @Override
                                            public void onEditSelfie(String selfieMediaId) {
                                                onSelfieEdited(selfieMediaId, rowNum, position);
                                            }

                                            @Override
                                            public void onDeleteSelfie(String selfieMediaId) {
                                                onSelfieDeleted(selfieMediaId, rowNum, position);
                                            }

                                            @Override
                                            public void changePendingPop(boolean val) {

                                            }
                                        });

                                        FragmentUtil.add(activity, fragment, true);
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the tap, such as a null mediaType in the
                        // switch, is printed and the tap is otherwise dropped.
                        e.printStackTrace();
                    }
                });
        } else if (holder instanceof MediasSelfieAddViewHolder) {
            // For an add-selfie cell, the position is read straight from mediasArray. The cell and
            // its selfie container are squares of cellMeasurement, whatever oneColumnGrid says.
            MediasSelfieAddViewHolder mediasViewHolder = (MediasSelfieAddViewHolder) holder;
            MediaItem mediaItem = filteredMediaList.get(rowNum).mediasArray.get(position);

            int cellWidth = this.cellMeasurement;
            Lib.setLayoutSize(mediasViewHolder.parent, cellWidth, cellWidth);
            Lib.setLayoutSize(mediasViewHolder.rlSelfieParent, cellWidth, cellWidth);

            // The edit icon starts hidden and shows when the row has media items. The plus and
            // edit images load only when their URLs are set.
            mediasViewHolder.ivSelfieEdit.setVisibility(View.GONE);

            if (mediaItem.plusImageUrl != null) {
                Lib.loadImage(mediasViewHolder.ivSelfieAdd, mediaItem.plusImageUrl);
            }
            if (mediaItem.editImageUrl != null) {
                Lib.loadImage(mediasViewHolder.ivSelfieEdit, mediaItem.editImageUrl);
            }

            final ArrayList<MediaItem> selfieMediasItem = filteredMediaList.get(rowNum).mediasArray;

            // This holder type is only returned for positions inside mediasArray, so at bind time
            // the list has at least one item and the edit icon shows.
            if (selfieMediasItem != null && selfieMediasItem.size() > 0) {
                mediasViewHolder.ivSelfieEdit.setVisibility(View.VISIBLE);
            }

            mediasViewHolder.ivSelfieEdit.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // The reorder screen gets the row's mediasArray as read at tap time. Its
                    // result is forwarded to the listener with rowNum.
                    if (selfieMediasItem != null && selfieMediasItem.size() > 0) {
                        SelfieVideoChangeReSortFragment selfieVideoChangeReSortFragment =
                                SelfieVideoChangeReSortFragment.newInstance(
                                        filteredMediaList.get(rowNum).mediasArray);
                        selfieVideoChangeReSortFragment.setListener(reSortedList -> onSelfieReSorted(reSortedList, rowNum));
                        FragmentUtil.add(activity, selfieVideoChangeReSortFragment, true);
                    }

                }
            });

            // Uses the same static 2-second tap guard as regular cells, then opens
            // selfieVideoNewUrl in a web page. Here onSelfieAdded always receives false as its
            // first argument.
            mediasViewHolder.itemView.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Bundle bundle = new Bundle();
                if (mediaItem.selfieVideoUrlOptions != null && mediaItem.selfieVideoUrlOptions.equals("NOBACKBUTTON")) {
                    bundle.putBoolean("webViewDisableBack", true);
                }

                bundle.putString("webScreenLoadUrl", mediaItem.selfieVideoNewUrl);
                bundle.putBoolean("webViewCanGoBack", false);

                WebPageFragment fragment = new WebPageFragment();
                fragment.setArguments(bundle);
                fragment.setSelfieMediaListener(new SelfieMediaListener() {
                    @Override
                    public void onAddSelfie(String selfieMediaId) {
                        onSelfieAdded(false, selfieMediaId, rowNum, position);
                    }

                    @Override
                    public void onEditSelfie(String selfieMediaId) {
                        onSelfieEdited(selfieMediaId, rowNum, position);
                    }

                    @Override
                    public void onDeleteSelfie(String selfieMediaId) {
                        onSelfieDeleted(selfieMediaId, rowNum, position);
                    }

                    @Override
                    public void changePendingPop(boolean val) {

                    }
                });

                FragmentUtil.add(activity, fragment, true);
            });
        }
    }

    @Override
    public int getItemCount() {

        // mediaCategories must be non-null, because the for-each loop throws on a null list.
        // Example: 5 media items and categories with moreIds 0, 12 and 7 give 5 + 2 = 7 cells.
        MediasItem mediasItem = filteredMediaList.get(rowNum);
        int count = 0;
        if (filteredMediaList.get(rowNum).mediasArray != null) {
            count = filteredMediaList.get(rowNum).mediasArray.size();
        }
        ArrayList<MediaCategoryItem> mediaCategoriesList = mediasItem.mediaCategories;
        for (MediaCategoryItem mediaCategoryItem : mediaCategoriesList) {
            if (mediaCategoryItem.moreId > 0) {
                count++;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 media items, positions 0 to 2 follow their item's isContent flag, and
        // positions 3 and up are "more" cells.
        ArrayList<MediaItem> mediasArray = filteredMediaList.get(rowNum).mediasArray;
        // Positions past the media list are "more" cells
        if (position >= mediasArray.size()) {
            return MEDIA_REGULAR;
        }
        MediaItem mediaItem = mediasArray.get(position);
        // A null entry is shown as a regular cell; only a non-null item with isContent false
        // becomes an add-selfie cell.
        if (null != mediaItem && !mediaItem.isContent) {
            return MEDIA_ADD_SELFIE;
        }
        return MEDIA_REGULAR;
    }

    /**
     * The four forwarding methods pass the event, with its row and column, to the listener
     * unchanged and drop it while no listener is set.
     */
    final void onSelfieAdded(boolean isCorporate, String selfieMediaId, int row, int column) {
        if (listener != null) {
            listener.onSelfieAdded(isCorporate, selfieMediaId, row, column);
        }
    }

    final void onSelfieEdited(String selfieMediaId, int row, int column) {
        if (listener != null) {
            listener.onSelfieEdited(selfieMediaId, row, column);
        }
    }

    final void onSelfieDeleted(String selfieMediaId, int row, int column) {
        if (listener != null) {
            listener.onSelfieDeleted(selfieMediaId, row, column);
        }
    }

    public void onSelfieReSorted(ArrayList<MediaItem> sortedList, int row) {
        if (listener != null) {
            listener.onSelfieReSorted(sortedList, row);
        }
    }

    /**
     * Can be replaced or set to null at any time; later events go to the new value or are dropped.
     */
    public void setListener(MediaGridRowAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Used when no MediaGridFragment is on top. Nothing happens unless the hosting activity is a
     * StartupActivity, and the fixed trailing arguments are passed as they stand.
     */
    private void onShare(String templateId, String selfieMediaId) {
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).onShare(titleForSendView, templateId, selfieMediaId,
                    null, false, true, null,
                    true, 0, true);
        }
    }

    /**
     * Holds the views of a regular cell and its per-cell state: the bound mediaItem, the moreId of
     * a "more" cell, the PDF download flag and the rotation animator.
     */
    static class MediasViewHolder extends RecyclerView.ViewHolder {
        View parent;
        RelativeLayout rlParent;
        View llPostShareParent;

        RelativeLayout rlPost;
        CustomClientImageView ivPost;
        RelativeLayout rlShare;
        CustomClientImageView ivShare;
        RelativeLayout rlCopy;
        CustomClientImageView ivCopy;
        RelativeLayout rlThumbParent;
        ImageView ivThumb;
        RelativeLayout rlPlayParent;
        ImageView ivSelfieDelete;
        LinearLayout llProgressPDFParent;
        CustomClientTextView tvTitle;
        ImageView ivProgressPDF;
        TextView tvProgressPDF;
        RelativeLayout rlTitle;
        View processingView;
        ImageView ivIconTypeParent;
        FrameLayout roundBorder;
        /**
         * Set by startDownloadAnim; cancelled and cleared by stopDownloadAnim.
         */
        ObjectAnimator audioPdfLoadingA;
        MediaItem mediaItem;
        /**
         * Stays true while a PDF download for this holder runs, so repeated taps don't start
         * another. Completion and error both reset it.
         */
        boolean isDownloading = false;
        /**
         * Only meaningful for "more" cells: set during bind and read by the tap handler for the
         * request.
         */
        int moreId;

        MediasViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            rlParent = itemView.findViewById(R.id.rl_media_parent);
            llPostShareParent = itemView.findViewById(R.id.ll_post_share_parent);

            rlPost = itemView.findViewById(R.id.rl_post);
            ivPost = itemView.findViewById(R.id.iv_post);
            rlShare = itemView.findViewById(R.id.rl_share);
            ivShare = itemView.findViewById(R.id.iv_share);
            rlCopy = itemView.findViewById(R.id.rl_copy);
            ivCopy = itemView.findViewById(R.id.iv_copy);
            rlThumbParent = itemView.findViewById(R.id.rl_media_thumbnail_parent);
            ivThumb = itemView.findViewById(R.id.iv_media_thumbnail);
            rlPlayParent = itemView.findViewById(R.id.rl_media_play_parent);
            ivSelfieDelete = itemView.findViewById(R.id.iv_delete);
            llProgressPDFParent = itemView.findViewById(R.id.ll_progress_pdf_parent);
            tvTitle = itemView.findViewById(R.id.tv_media_title);
            ivProgressPDF = itemView.findViewById(R.id.iv_progress_pdf);
            tvProgressPDF = itemView.findViewById(R.id.tv_progress_pdf);
            rlTitle = itemView.findViewById(R.id.rl_title);
            processingView = itemView.findViewById(R.id.rl_processing);
            ivIconTypeParent = itemView.findViewById(R.id.iv_icon_type_parent);
            roundBorder = itemView.findViewById(R.id.round_border);
        }

        /**
         * Same 400 ms fade as the adapter's own fadeIn, kept in the holder so its static-class
         * target can use it without an adapter reference.
         */
        private void fadeIn(View view) {
            try {
                animateTogether(400, ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void animateTogether(int duration, ObjectAnimator... animators) {
            try {
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(animators);
                animationSet.setDuration(duration);
                animationSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Kept as a field because Picasso holds targets only weakly, and a target created inline
         * for each load could be collected before its callback runs. Each holder owns exactly one
         * target.
         */
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Drops the 87 dp minimum so the cell takes the bitmap's height, then fades in
                // while the bitmap is set.
                rlThumbParent.setMinimumHeight(0);
                fadeIn(rlThumbParent);
                ivThumb.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Failure mirrors the no-image case in onBindViewHolder: an 87 dp dark box with
                // the image hidden, then the fade-in so the cell does not stay transparent.
                int minThumbHeight = Lib.convertDpToPixel(parent.getContext(), 87);
                try {
                    Lib.setLayoutHeight(rlThumbParent, minThumbHeight);
                    rlThumbParent.setBackgroundColor(
                            CustomColor.make(
                                    ContextCompat.getColor(parent.getContext(), R.color.blackNight))
                                    .getDarkColor());
                    ivThumb.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                fadeIn(rlThumbParent);
            }

            // Nothing happens before the load; the holder was already cleared and made transparent
            // during bind.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }

    static class MediasSelfieAddViewHolder extends RecyclerView.ViewHolder {
        View parent;
        RelativeLayout rlParent;
        ImageView ivSelfieAdd;
        ImageView ivSelfieEdit;
        RelativeLayout rlSelfieParent;

        /**
         * Add-selfie cell views: the plus icon, the edit icon and the container that
         * onBindViewHolder sizes as a square.
         */
        MediasSelfieAddViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            rlParent = itemView.findViewById(R.id.rl_media_parent);
            ivSelfieAdd = itemView.findViewById(R.id.iv_add);
            ivSelfieEdit = itemView.findViewById(R.id.iv_edit);
            rlSelfieParent = itemView.findViewById(R.id.rl_selfie);
        }
    }

    /**
     * Picks how a YouTube id plays. EXT_APP opens the external app through a watch URL, both HTML
     * types use the vnd.youtube scheme, and every other type starts VideoViewActivity. The tap
     * handler always passes the API type, which takes the default branch.
     */
    public void startVideo(String videoId, boolean continuousLoop, Types.YouTubePlayerType playerType, Types.YouTubePlayerType errorMethod) {
        switch (playerType) {
            case YOUTUBE_PLAYER_EXT_APP:
                // A failure to start the external app is only printed.
                String url = "http://www.youtube.com/watch?v=" + videoId;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case YOUTUBE_PLAYER_EXT_HTML:
            case YOUTUBE_PLAYER_INT_HTML:
                startInExtHtml(activity, videoId);
                break;

            default:
                startInYouTubeAPI(videoId, continuousLoop, errorMethod);
                break;
        }
    }

    /**
     * Starts VideoViewActivity for a result with request code 1, passing the id, the loop flag and
     * the fallback type's string form. isOtherActivityInFront is set before the start.
     */
    private void startInYouTubeAPI(String videoId, boolean continuousLoop, Types.YouTubePlayerType errorMethod) {
        Globals.isOtherActivityInFront = true;
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("YOUTUBE_VIDEO_ID", videoId);
        intent.putExtra("YOUTUBE_CONTINUOUS_LOOP", continuousLoop);
        intent.putExtra("YOUTUBE_ERROR_METHOD", errorMethod.getString());
        activity.startActivityForResult(intent, 1);
    }

    private void startInExtHtml(Activity _activity, String videoId) {
        final Activity activity = _activity;
        // The intent carries the id in its vnd.youtube URI, and Globals.quickVideoId, not the
        // videoId parameter, as its extra.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.putExtra("VIDEO_ID", Globals.quickVideoId);
        try {
            // The update notice shows only while the global flag is true. Pressing OK clears the
            // flag both in memory and in the "Preferences" file, so the notice never shows again,
            // then closes the dialog and launches the video.
            if (Globals.firstTimeYouTubeUpdateAlert) {
                Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_UPDATE_MESSAGE),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View view) {
                                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                prefsEditor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                                Globals.firstTimeYouTubeUpdateAlert = false;
                                prefsEditor.apply();

                                // The OK button's tag holds its dialog, which is how this listener
                                // closes it.
                                Dialog dialog = (Dialog) view.getTag();
                                dialog.cancel();

                                try {
                                    Globals.isOtherActivityInFront = true;
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_INSTALL_MESSAGE_ANDROID));
                                }
                            }
                        });
            } else {
                Globals.isOtherActivityInFront = true;
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            // Covers a failure to start the activity directly. A failure after the dialog's OK
            // is caught inside that listener, which shows the same message.
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_INSTALL_MESSAGE_ANDROID));
        }
    }

    public void startVimeoVideo(String htmlCode) {
        // Progress is shown before building; only the failure path removes it here.
        Lib.ShowProgress(activity);
        String html = null;
        try {
            String app_id = "";
            if (htmlCode.contains("app_id")) {
                String[] params = htmlCode.split("\\?");
                htmlCode = params[0];
                app_id = params[1].replace("app_id=", "");
            }

            String iframeURL = "https://player.vimeo.com/video/" + htmlCode + "?autoplay=1";
            if (!app_id.isEmpty()) {
                // "&amp;" is the HTML entity for "&", since the URL sits inside an HTML attribute.
                iframeURL += "&amp;app_id=" + app_id;
            }

            html = "<iframe src=\"" + iframeURL +
                    "\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen style=\"position:absolute;top:0;left:0;width:100%;height:100%;\" title=\"Sample Video\"></iframe><script src=\"https://player.vimeo.com/api/player.js\"></script>";

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (html != null) {
            Globals.isOtherActivityInFront = true;
            Intent intent = new Intent(activity, VimeoVideoPlayerActivity.class);
            intent.putExtra("HTML", html);
            activity.startActivity(intent);
        } else {
            Lib.RemoveProgress();
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
        }
    }

    /**
     * The Youku id is passed unchanged as HTML to its player; a null id shows the not-available
     * alert instead.
     */
    public void startYoukuVideo(String htmlCode) {
        if (htmlCode != null) {
            Globals.isOtherActivityInFront = true;
            Intent intent = new Intent(activity, YoukuVideoPlayerActivity.class);
            intent.putExtra("HTML", htmlCode);
            activity.startActivity(intent);
        } else {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
        }
    }


    /**
     * A global flag, set through the checkbox, skips the dialog and posts at once. Otherwise
     * Continue stores the checkbox choice, posts and closes the dialog, while Cancel only closes
     * it.
     */
    private void onShowWarningDialog(MediasViewHolder mediasViewHolder, String postText) {
        if (!Globals.creditPurchaseTextDoNotShowDialogB) {
            Lib.ShowAlertDialogWithCheckbox(null, activity, postText,
                    LocStringUtil.getString(activity, R.string.DIALOG_DO_NOT_SHOW_AGAIN),
                    LocStringUtil.getString(activity, R.string.CONTINUE_LBL_TAG), LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG),
                    PositiveView -> {
                        Dialog dialog = (Dialog) PositiveView.getTag();
                        // The checkbox is looked up in the dialog by its generalDialogMsgCB id, so
                        // the dialog layout must contain it.
                        CheckBox checkBox = dialog.findViewById(R.id.generalDialogMsgCB);
                        if (checkBox.isChecked()) {
                            Globals.setCreditPurchaseTextDoNotShowDialog(activity, true);
                        }
                        onPostContinue(mediasViewHolder);

                        dialog.cancel();
                    },
                    NegativeView -> {
                        Dialog dialog = (Dialog) NegativeView.getTag();
                        dialog.cancel();
                    }, null);
        } else {
            onPostContinue(mediasViewHolder);
        }
    }

    /**
     * Two-button credit dialog. The go-to button closes it, then opens officeMenuSubActionValue as
     * a URL when it is set, or else a WebPageFragment for the officeMenuValue page; either way
     * FragmentUtil.remove is called on the activity afterwards. The close button only dismisses.
     */
    private void onShowCreditPurchaseDialog(final String postText, final String goToButtonText, final String closeButtonText, final String officeMenuValue, final String officeMenuSubActionValue) {
        Lib.ShowAlertDialog(activity, null, postText, goToButtonText, closeButtonText, PositiveView -> {
            Dialog dialog = (Dialog) PositiveView.getTag();
            dialog.cancel();
            if (officeMenuSubActionValue != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(officeMenuSubActionValue));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Bundle bundle = new Bundle();
                bundle.putString("webViewPageName", officeMenuValue);
                WebPageFragment fragment = new WebPageFragment();
                fragment.setArguments(bundle);
                FragmentUtil.add(activity, fragment, true);
            }
            FragmentUtil.remove(activity);
        }, NegativeView -> {
            Dialog dialog = (Dialog) NegativeView.getTag();
            dialog.cancel();
        });
    }

    /**
     * One-button variant: its single button closes the dialog and calls FragmentUtil.remove.
     */
    private void onShowCreditPurchaseDialog(final String postText, final String closeButtonText) {
        Lib.ShowAlertDialog(activity, null, postText, closeButtonText, PositiveView -> {
            Dialog dialog = (Dialog) PositiveView.getTag();
            dialog.cancel();
            FragmentUtil.remove(activity);
        });
    }

    /**
     * Builds a plain-text ACTION_SEND intent and does nothing when both postText and postUrl are
     * null. Example: postText "Title", postMessage "Hi" and postUrl "u" give subject and title
     * "Title" and text "Hi\nu". Without postUrl the text stays empty, even when postMessage is
     * set.
     */
    private void onPostContinue(MediasViewHolder mediasViewHolder) {
        try {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            if (mediasViewHolder.mediaItem.postText == null && mediasViewHolder.mediaItem.postUrl == null) {
                return;
            }

            String text = "";
            String title = "";
            if (mediasViewHolder.mediaItem.postText != null) {
                title = mediasViewHolder.mediaItem.postText;
            }
            if (mediasViewHolder.mediaItem.postUrl != null) {
                if (mediasViewHolder.mediaItem.postMessage != null && !mediasViewHolder.mediaItem.postMessage.isEmpty())
                    text = mediasViewHolder.mediaItem.postMessage + "\n";
                text += mediasViewHolder.mediaItem.postUrl;
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);

            // A non-empty postMessage is also copied to the clipboard and shown in a dialog. The
            // chooser then starts only after OK, and the post is reported after the start. Without
            // a message, the post is reported before the chooser starts.
            if (mediasViewHolder.mediaItem.postMessage != null && !mediasViewHolder.mediaItem.postMessage.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", mediasViewHolder.mediaItem.postMessage);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Lib.ShowAlertDialog(activity, null,
                        String.format(LocStringUtil.getString(activity, R.string.SEND_TO_CHAT_DIALOG_MSG),
                                LocStringUtil.getString(activity, R.string.SEND_TO_SELECTED_APP_MSG)) + "\n\n" + mediasViewHolder.mediaItem.postMessage,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Globals.isOtherActivityInFront = true;
                                // The chooser leaves out dontPostApps as described at
                                // customChooserIntent.
                                Intent intent = customChooserIntent(activity, shareIntent, dontPostApps, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
                                activity.startActivity(intent);
                                callPostMessage(mediasViewHolder.mediaItem.id);
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                            }
                        });
            } else {
                Globals.isOtherActivityInFront = true;
                callPostMessage(mediasViewHolder.mediaItem.id);
                Intent intent = customChooserIntent(activity, shareIntent, dontPostApps, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a post of mediaId to the top fragment when it is a MainViewFragment or
     * MediaGridFragment; any other fragment, or none, gets nothing. The callers pass mediaItem.id.
     */
    private void callPostMessage(String mediaId) {
        Fragment parent = FragmentUtil.getTop(activity);
        if (parent != null) {
            if (parent instanceof MainViewFragment) {
                ((MainViewFragment) parent).callMessagePostMedia(mediaId);
            } else if (parent instanceof MediaGridFragment) {
                ((MediaGridFragment) parent).callMessagePostMedia(mediaId);

            }
        }
    }

    /**
     * A download needs postAwsS3FileName. A missing or empty name shows the not-available dialog,
     * and a holder that is already downloading ignores the tap.
     */
    private void onClickPDFContinue(MediasViewHolder mediasViewHolder) {
        if (mediasViewHolder.mediaItem.postAwsS3FileName == null || mediasViewHolder.mediaItem.postAwsS3FileName.isEmpty()) {
            onShowDialogForPDFNotAvailable();
        } else {
            if (!mediasViewHolder.isDownloading) {
                mediasViewHolder.isDownloading = true;
                startDownloadAnim(mediasViewHolder);
                // The callbacks update the holder passed here. Completion and error both stop the
                // spinner and clear isDownloading, so a later tap can retry.
                PDFUtil.downloadWithTransferUtility(activity, mediasViewHolder.mediaItem.postAwsS3FileName, new PDFUtil.PDFUtilListener() {
                    @Override
                    public void onPDFDownloaded(Uri uri) {
                        try {
                            stopDownloadAnim(mediasViewHolder);
                            mediasViewHolder.isDownloading = false;
                            if (activity != null) {
                                Fragment topFragment = FragmentUtil.getTop(activity);
                                // The file location is broadcast locally under "MSG_PDF_LOCATION",
                                // with the URI string as "message", only when a MediaGridFragment
                                // or MainViewFragment is on top and attached. Otherwise the
                                // download ends without any further action.
                                if (topFragment instanceof MediaGridFragment || topFragment instanceof MainViewFragment) {
                                    if (topFragment.isAdded()) {
                                        Intent intent = new Intent("MSG_PDF_LOCATION");
                                        intent.putExtra("message", uri.toString());
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        try {
                            mediasViewHolder.tvProgressPDF.setVisibility(View.VISIBLE);
                            // Example: progress 42 becomes "42%", since "%%" is a literal percent
                            // sign.
                            String progressString = String.format(Locale.US, "%s%%", progress);
                            mediasViewHolder.tvProgressPDF.setText(progressString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        try {
                            // On error the spinner stops, the not-available alert shows and the
                            // flag is cleared, in that order inside one try.
                            stopDownloadAnim(mediasViewHolder);
                            Lib.ShowSimpleAlertDialog(activity, "",
                                    LocStringUtil.getString(activity, R.string.PDF_NOT_AVAILABLE),
                                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                            mediasViewHolder.isDownloading = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the PDF progress block at "0%" and spins the loading image one full turn every 4 s at
     * constant speed. The spin restarts forever until stopDownloadAnim cancels it.
     */
    private void startDownloadAnim(MediasViewHolder mediasViewHolder) {
        try {
            Picasso.get().load(R.drawable.audio_pdf_loading).into(mediasViewHolder.ivProgressPDF);
            mediasViewHolder.llProgressPDFParent.setVisibility(View.VISIBLE);
            mediasViewHolder.tvProgressPDF.setText("0%");
            mediasViewHolder.tvProgressPDF.setShadowLayer(1, 1.5f, 1.3f, Color.BLACK);

            mediasViewHolder.audioPdfLoadingA = ObjectAnimator.ofFloat(mediasViewHolder.ivProgressPDF, "rotation", 0, 360);
            mediasViewHolder.audioPdfLoadingA.setInterpolator(new LinearInterpolator());
            mediasViewHolder.audioPdfLoadingA.setDuration(4000);
            mediasViewHolder.audioPdfLoadingA.setRepeatCount(ValueAnimator.INFINITE);
            mediasViewHolder.audioPdfLoadingA.setRepeatMode(ValueAnimator.RESTART);
            mediasViewHolder.audioPdfLoadingA.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the animator for null before cancelling, so it also works when no spin is running;
     * the progress block is hidden either way.
     */
    private void stopDownloadAnim(MediasViewHolder mediasViewHolder) {
        try {
            if (mediasViewHolder.audioPdfLoadingA != null) {
                mediasViewHolder.audioPdfLoadingA.cancel();
                mediasViewHolder.audioPdfLoadingA = null;
            }
            mediasViewHolder.llProgressPDFParent.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button alert with an empty title and the PDF not-available text.
     */
    private void onShowDialogForPDFNotAvailable() {
        Lib.ShowAlertDialog(activity, "",
                LocStringUtil.getString(activity, R.string.PDF_NOT_AVAILABLE),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    /**
     * Single-button alert with an empty title and the missing external storage text.
     */
    private void onShowDialogForMissingExternalStorage() {
        Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.PDF_NO_EXTERNAL_STORAGE), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    /**
     * On Android N and later the standard chooser is kept, and matching activities are hidden
     * through EXTRA_EXCLUDE_COMPONENTS; older versions take the legacy path. Example: an exclude
     * entry "com.example" hides activities of "com.example.chat", because the match here is a
     * substring test on the package name.
     */
    private Intent customChooserIntent(Context context, Intent intent, ArrayList<String> excludeApps, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent customChooser = Intent.createChooser(intent, title);
            // From android version Nougat we have an option to exclude apps we do not want
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolvedList = packageManager.queryIntentActivities(intent, 0);

            // With no matching activity there is nothing to exclude, so the plain chooser is
            // returned.
            if (resolvedList.isEmpty()) {
                return customChooser;
            }

            List<ComponentName> excludeComponentNames = new ArrayList<>();

            for (ResolveInfo currentInfo : resolvedList) {
                if (null != excludeApps) {
                    for (String exclude : excludeApps) {
                        // The first matching exclude entry is enough; break moves on to the next
                        // activity.
                        if (currentInfo.activityInfo.packageName.contains(exclude)) {
                            ComponentName componentName = new ComponentName(currentInfo.activityInfo.packageName, currentInfo.activityInfo.name);
                            excludeComponentNames.add(componentName);
                            break;
                        }
                    }
                }
            }

            customChooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponentNames.toArray(new Parcelable[0]));
            return customChooser;
        }
        return customChooserIntentLegacy(context, intent, excludeApps, title);
    }

    /**
     * Builds one explicit copy of the share intent for each activity that handles the action and
     * type. Packages listed exactly in excludeApps are skipped, with no substring match here, and
     * the rest are sorted by label and handed to the chooser.
     */
    private Intent customChooserIntentLegacy(Context context, Intent intent, List<String> excludeApps, String title) {
        ArrayList<Intent> targetIntentList = new ArrayList<>();
        final List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
        // The query uses a bare intent with only the action and type, so activities are matched
        // without regard to the extras.
        Intent dummyIntent = new Intent(intent.getAction());
        dummyIntent.setType(intent.getType());
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(dummyIntent, 0);

        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo == null) {
                    continue;
                }
                if (null != excludeApps) {
                    //Skip if the application is in exclude list
                    if (excludeApps.contains(resolveInfo.activityInfo.packageName)) {
                        continue;
                    }
                }

                HashMap<String, String> info = new HashMap<>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
                intentMetaInfo.add(info);
            }

            if (!intentMetaInfo.isEmpty()) {
                // sort by app label
                Collections.sort(intentMetaInfo, MediaGridRowAdapterComparator.INSTANCE);

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    // Each copy keeps the original action, type and extras and is pinned to one
                    // package and activity class.
                    Intent targetedShareIntent = (Intent) intent.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    String packageName = metaInfo.get("packageName");
                    String className = metaInfo.get("className");
                    if (packageName != null && className != null) {
                        targetedShareIntent.setClassName(packageName, className);
                    }
                    targetIntentList.add(targetedShareIntent);
                }
                // createChooser takes a single target, so the last sorted intent becomes that
                // target and the rest go in EXTRA_INITIAL_INTENTS. Example: labels A, B and C give
                // C as the target and A, B as initial intents.
                Intent customChooser = Intent.createChooser(targetIntentList.remove(targetIntentList.size() - 1), title);
                customChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntentList.toArray(new Parcelable[]{}));
                return customChooser;
            }
        }
        // When every activity was excluded or none matched, the unfiltered system chooser is
        // returned.
        return Intent.createChooser(intent, title);
    }

    /**
     * The legacy chooser's order, by app label (MediaGridRowAdapterComparator sorts with it).
     */
    static int compareByLabel(HashMap<String, String> map, HashMap<String, String> map2) {
        // Compares the "simpleName" labels with String.compareTo, so the order is case-sensitive.
        // When either label is missing it returns -1, whatever the argument order.
        String sortKey = "simpleName";
        String first = map.get(sortKey);
        String second = map2.get(sortKey);
        if (first != null && second != null) {
            return first.compareTo(second);
        } else {
            return -1;
        }
    }

    /**
     * Shows the HTML preview dialog for a template id under the tag "HTMLDialog", with its
     * instance set to be retained.
     */
    private void showHTMLPreview(String templateId) {
        HTMLDialog htmlDialog = HTMLDialog.newInstance(templateId);
        htmlDialog.setRetainInstance(true);
        htmlDialog.show(activity.getSupportFragmentManager(), "HTMLDialog");
    }

    /**
     * A 0 ms animation to alpha 0 hides the view at once; fadeIn later brings it back over 400 ms.
     */
    private void fadeOut(View view) {
        try {
            animateTogether(0, ObjectAnimator.ofFloat(view, View.ALPHA, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fadeIn(View view) {
        try {
            animateTogether(400, ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the given animators together in one AnimatorSet with a shared duration; any exception
     * while starting is only printed.
     */
    private void animateTogether(int duration, ObjectAnimator... animators) {
        try {
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(animators);
            animationSet.setDuration(duration);
            animationSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
