/*
 * Lists store hours one day per row, switching between a regular list and a special list held side
 * by side. A flag picks the list that currentHours returns, and the item count, row binding and
 * hasHours all read through it. setHours replaces both lists and the flag and then refreshes.
 * setShowingRegular only flips the flag and leaves the refresh to the caller.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.base.models.hours.BaseHoursWrapper;
import com.jalnolin.android.merchant.base.models.hours.HourSegment;
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper;
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper;
import com.jalnolin.android.merchant.util.HoursTextHelper;
import shared.common.android.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreHoursAdapter extends RecyclerView.Adapter<StoreHoursAdapter.HoursViewHolder> {

    private List<RegularHoursWrapper> regularHours = new ArrayList<>();
    private List<SpecialHoursWrapper> specialHours = new ArrayList<>();

    /**
     * Chooses which list every row read uses; it starts on the regular hours.
     */
    private boolean showingRegular = true;

    static class HoursViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;
        LinearLayout segmentsLayout;
        TextView closedText;
        View divider;

        HoursViewHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.hours_day_text);
            segmentsLayout = itemView.findViewById(R.id.hours_segments_layout);
            closedText = itemView.findViewById(R.id.hours_closed_text);
            divider = itemView.findViewById(R.id.view_divider);
        }
    }

    private List<? extends BaseHoursWrapper> currentHours() {
        return showingRegular ? regularHours : specialHours;
    }

    public boolean hasHours() {
        // Refers to the list selected at the moment, so the answer changes with the flag.
        return !CollectionUtils.isEmpty(currentHours());
    }

    @Override
    public HoursViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_hours_insights_list_item, parent, false);

        HoursViewHolder viewHolder = new HoursViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HoursViewHolder holder, int position) {
        List<? extends BaseHoursWrapper> hours = currentHours();

        // The last row has no divider; with three days, positions 0 and 1 show it and position 2
        // hides it.
        if (position == hours.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        BaseHoursWrapper hoursItem = hours.get(position);
        List<HourSegment> slots = hoursItem.getHoursSegmentList();

        holder.dayText.setText(hoursItem.getReadableTime());

        // A day with no segments shows the closed text in place of the segment list.
        if (CollectionUtils.isEmpty(slots)) {
            holder.closedText.setVisibility(View.VISIBLE);
            holder.segmentsLayout.setVisibility(View.GONE);
        } else {
            holder.closedText.setVisibility(View.GONE);
            holder.segmentsLayout.setVisibility(View.VISIBLE);
            HoursTextHelper.populateHours(slots, holder.segmentsLayout, true);
        }
    }

    @Override
    public int getItemCount() {
        return currentHours().size();
    }

    public void setHours(@NonNull List<RegularHoursWrapper> regularHours,
                         @NonNull List<SpecialHoursWrapper> specialHours,
                         boolean showRegular) {
        // Keeps the given lists themselves rather than copies, so later changes made by the caller
        // show up on the next bind.
        this.regularHours = regularHours;
        this.specialHours = specialHours;
        this.showingRegular = showRegular;

        notifyDataSetChanged();
    }

    public void setShowingRegular(boolean showRegular) {
        // Does not notify the adapter; the caller must call notifyDataSetChanged before the rows
        // show the other list.
        this.showingRegular = showRegular;
    }
}
