/*
 * Binds each JSON object of the given list to a two-text row, one row per object, so the list's
 * order is the display order.
 */
package com.pridalor.nm.view.profile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The rows of the user's profile, each its "Name" and its "Value", in the order given.
 */
public class ProfileDateListAdapter extends RecyclerView.Adapter<ProfileDateListAdapter.ViewHolder> {

    /**
     * Held by reference, so changing it needs the usual RecyclerView notify calls for the list to
     * redraw.
     */
    private final ArrayList<JSONObject> dataList;

    public ProfileDateListAdapter(ArrayList<JSONObject> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return(new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_data, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject item = dataList.get(position);
        // optString gives a blank value for a missing key instead of throwing, so a row without
        // Name or Value still binds.
        holder.tvName.setText(item.optString("Name"));
        holder.tvValue.setText(item.optString("Value"));
    }

    @Override
    public int getItemCount() {
        return(dataList.size());
    }

    /**
     * Looks up both text views once per inflated row, and rebinding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvValue;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_profile_data_name);
            tvValue = view.findViewById(R.id.tv_profile_data_value);
        }
    }
}
