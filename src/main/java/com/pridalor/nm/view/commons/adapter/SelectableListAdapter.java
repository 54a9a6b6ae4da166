/*
 * The constructor takes the labels, optional ids and icons, and the first selected row. Setters
 * then change the selection, letter case, colours and night-mode text. onBindViewHolder sets every
 * visual property on each bind because rows are recycled, and gives the selected row its own text
 * and background colours. showIcon is static and package-visible, so SelectableLazyLoadListAdapter
 * draws its icons with it by subclassing ListItemIcons.
 */
package com.pridalor.nm.view.commons.adapter;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of labels, each with an optional icon, of which one is selected. A tap reports the
 * row's id (its position when there are no ids) and its position.
 */
public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.ViewHolder> {

    public interface Listener {
        void onSelected(int id, int position);
    }

    /** A row's icon: an image URL, or a drawable that is tinted when a colour is given. */
    public static class ListItemIcons {
        /**
         * When set, the URL is loaded and drawableRes and tintColor are ignored.
         */
        String imageUrl;
        int drawableRes;
        /**
         * Boxed so that null can mean no tint, and showIcon then clears any tint a recycled view
         * still has.
         */
        Integer tintColor;

        public ListItemIcons(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public ListItemIcons(int drawableRes, boolean tint) {
            this.drawableRes = drawableRes;
        }

        public ListItemIcons(int drawableRes, int tintColor) {
            this.drawableRes = drawableRes;
            this.tintColor = tintColor;
        }
    }

    /**
     * Kept as given and never copied or changed here; labels sets the row count.
     */
    private final ArrayList<String> labels;
    /**
     * Optional. When given, it needs an entry for every label, since a tap looks the id up by
     * position.
     */
    private final List<Integer> ids;
    private final ArrayList<ListItemIcons> icons;
    private int selectedPos;
    private Listener listener;
    private boolean allCaps;
    /**
     * When on, unselected text is white in night mode instead of textColor.
     */
    private boolean colorFilterDarkMode;
    private int textColor = Color.BLACK;
    private int selectedTextColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private int selectedBackgroundColor = Color.TRANSPARENT;
    private int checkColor = Color.BLACK;

    public SelectableListAdapter(ArrayList<String> labels, List<Integer> ids, ArrayList<ListItemIcons> icons, int selectedPos) {
        this.labels = labels;
        this.ids = ids;
        this.icons = icons;
        this.selectedPos = selectedPos;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    /**
     * This setter and setEnableColorFilterDarkMode request no redraw, so call them before the rows
     * are bound or trigger a redraw afterwards.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setEnableColorFilterDarkMode(boolean enable) {
        colorFilterDarkMode = enable;
    }

    /**
     * Example: pick(-1, Color.BLACK) keeps black, while pick(0xFF2196F3, Color.BLACK) returns the
     * new colour.
     */
    private static int pick(int color, int current) {
        return(color == -1 || color == -2 ? current : color);
    }

    /**
     * Text, selected text, background, selected background and check colours, then the icon
     * colours, which the icons' own tints override; -1 (or -2) keeps a colour as it is.
     */
    public void setNewColors(int text, int selectedText, int background, int selectedBackground, int check, int icon, int selectedIcon) {
        textColor = pick(text, textColor);
        selectedTextColor = pick(selectedText, selectedTextColor);
        backgroundColor = pick(background, backgroundColor);
        selectedBackgroundColor = pick(selectedBackground, selectedBackgroundColor);
        checkColor = pick(check, checkColor);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return(new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selectable_list, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean selected = position == selectedPos;
        holder.label.setText(labels.get(position));
        holder.label.setAllCaps(allCaps);
        // Reads the row's own configuration, so the result follows the day or night mode in effect
        // at bind time.
        boolean night = colorFilterDarkMode && (holder.itemView.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // A selected row always uses selectedTextColor, even at night. An unselected row is white
        // in night mode with the filter on, and textColor otherwise.
        holder.label.setTextColor(selected ? selectedTextColor : night ? Color.WHITE : textColor);
        // Set on every bind so a recycled row does not keep the selected background.
        holder.itemView.setBackgroundColor(selected ? selectedBackgroundColor : backgroundColor);
        // Also sets the view's selected state, so background drawables with a selected state
        // follow the selection.
        holder.itemView.setSelected(selected);
        holder.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Tinted on every bind, so a change from setNewColors reaches every row once it redraws.
        ImageViewCompat.setImageTintList(holder.check, ColorStateList.valueOf(checkColor));
        showIcon(holder.icon, icons != null && position < icons.size() ? icons.get(position) : null);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                // Example: with ids [7, 12, 30], a tap on row 1 reports id 12 and position 1;
                // without ids it reports 1 and 1.
                listener.onSelected(ids == null ? pos : ids.get(pos), pos);
            }
        });
    }

    /** Shows a row's icon, or hides the view when the row has none. */
    static void showIcon(ImageView view, ListItemIcons icon) {
        // GONE removes the icon's space, so a row without an icon gives that space to the label.
        view.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (icon != null && icon.imageUrl != null) {
            Lib.loadImage(view, icon.imageUrl);
        } else if (icon != null) {
            // The tint is set on every bind and cleared when there is none, so a recycled view
            // never keeps a previous row's tint.
            view.setImageResource(icon.drawableRes);
            ImageViewCompat.setImageTintList(view, icon.tintColor == null ? null : ColorStateList.valueOf(icon.tintColor));
        }
    }

    @Override
    public int getItemCount() {
        return(labels.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final ImageView check;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_selectable_icon);
            label = view.findViewById(R.id.tv_selectable_label);
            check = view.findViewById(R.id.iv_selectable_check);
        }
    }
}
