/*
 * setItems replaces the parallel lists of labels, sub labels and icons together with the selected
 * row, then redraws every row. There is no append: a new page appears only when setItems is called
 * again with the full lists. Only labels sets the row count; sub labels and icons may be null or
 * shorter, and rows past their end show none. Icons are drawn by SelectableListAdapter.showIcon,
 * and a tap reads the holder's current position.
 */
package com.pridalor.nm.view.commons.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

/**
 * A list that grows page by page: labels, each with an optional sub label and icon, of which one
 * is selected. A tap reports the row's position and its index into the list's items (the same).
 */
public class SelectableLazyLoadListAdapter extends RecyclerView.Adapter<SelectableLazyLoadListAdapter.ViewHolder> {

    public interface Listener {
        void onSelected(int position, int index);
    }

    /** A row's icon: an image URL, or a drawable. */
    public static class ListItemIcons extends SelectableListAdapter.ListItemIcons {

        public ListItemIcons(String imageUrl) {
            super(imageUrl);
        }

        public ListItemIcons(int drawableRes, boolean tint) {
            super(drawableRes, tint);
        }
    }

    /** A row's second line, in its own colour. */
    public static class ListItemSubLabel {
        /**
         * A colour int as Android uses it, applied with setTextColor on each bind.
         */
        final String text;
        final int color;

        public ListItemSubLabel(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    /**
     * Starts empty rather than null, so getItemCount works before setItems. setItems with a null
     * labels list would make getItemCount throw.
     */
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<ListItemSubLabel> subLabels;
    private ArrayList<ListItemIcons> icons;
    /**
     * -1 matches no row, so no check mark shows.
     */
    private int selectedPos = -1;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        // Every row is redrawn because the old and new selected rows both change and their
        // positions are not tracked.
        notifyDataSetChanged();
    }

    /**
     * The lists are kept as given, not copied. A caller that changes them later must call setItems
     * or setSelectedPos to redraw.
     */
    public void setItems(ArrayList<String> labels, ArrayList<ListItemSubLabel> subLabels, ArrayList<ListItemIcons> icons, int selectedPos) {
        this.labels = labels;
        this.subLabels = subLabels;
        this.icons = icons;
        setSelectedPos(selectedPos);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return(new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selectable_lazy_list, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.label.setText(labels.get(position));
        // INVISIBLE rather than GONE keeps the check's space, so labels line up whether or not the
        // row is selected.
        holder.check.setVisibility(position == selectedPos ? View.VISIBLE : View.INVISIBLE);
        // Example: with five labels and two sub labels, rows 2 to 4 get null here and hide the sub
        // label.
        ListItemSubLabel subLabel = subLabels != null && position < subLabels.size() ? subLabels.get(position) : null;
        holder.subLabel.setVisibility(subLabel == null ? View.GONE : View.VISIBLE);
        if (subLabel != null) {
            holder.subLabel.setText(subLabel.text);
            holder.subLabel.setTextColor(subLabel.color);
        }
        SelectableListAdapter.showIcon(holder.icon, icons != null && position < icons.size() ? icons.get(position) : null);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time because the position passed to this bind goes stale after inserts
            // or removes. NO_POSITION, given while the row is being removed, ignores the tap.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                // Both arguments are the same position because this list has no separate ids.
                listener.onSelected(pos, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return(labels.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView subLabel;
        final ImageView check;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_selectable_icon);
            label = view.findViewById(R.id.tv_selectable_label);
            subLabel = view.findViewById(R.id.tv_selectable_sub_label);
            check = view.findViewById(R.id.iv_selectable_check);
        }
    }
}
