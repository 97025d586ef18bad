/*
 * Shows the store hours insight card, with a regular tab and a special tab over a list driven by
 * StoreHoursAdapter. showContent runs from the base constructor; it inflates the content, wires
 * each tab to selectTab and attaches the adapter. bind adds a default hours button when none is
 * set, loads the place's hours into the adapter and restores the tab saved on the card. selectTab
 * stores the tab back on the card, updates the tabs and the list, and reports real tab changes to
 * the click listener.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper;
import com.jalnolin.android.merchant.jobs.insights.InsightsAdapter.InsightsClickListener;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.jobs.insights.storehours.StoreHoursInsight;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.KioskRoute;
import com.jalnolin.android.merchant.service.model.place.Place;
import com.jalnolin.android.merchant.view.InsightsTabLayout;

import java.util.ArrayList;
import java.util.List;

public class StoreHoursViewHolder extends InsightViewHolder {

    private InsightsTabLayout regularTab;
    private InsightsTabLayout specialTab;
    private TextView noSpecialHoursText;
    RecyclerView hoursRecycler;
    StoreHoursAdapter hoursAdapter;

    private View contentView;

    /**
     * The last tab reported to the listener; onTabChanged compares against it to skip repeated
     * reports.
     */
    private int selectedTab;

    StoreHoursViewHolder(View itemView, @LayoutRes int contentLayoutId, InsightsClickListener callback) {
        super(itemView, contentLayoutId, callback);
    }

    private void onTabChanged(int newSelectedTab, boolean regular) {
        // bind sets this field to the card's position before it calls selectTab, so restoring a
        // tab on bind reports no change; only a tap on the other tab does.
        if (selectedTab != newSelectedTab) {
            callback.onExpandChanged(regular);
            selectedTab = currentItem.getPosition();
        }
    }

    private void selectTab(int newPosition) {
        // Any position other than 0 or 1 falls back to the regular tab; for example, 5 becomes 0
        // and is written back to the card.
        if (newPosition < 0 || newPosition > 1) {
            newPosition = 0;
        }

        currentItem.setPosition(newPosition);
        boolean regular = newPosition == 0;

        InsightsTabLayout selectedTab = regular ? regularTab : specialTab;
        InsightsTabLayout unselectedTab = regular ? specialTab : regularTab;

        if (!selectedTab.isSelected()) {
            selectedTab.setSelected(true);
        }

        unselectedTab.setSelected(false);

        hoursAdapter.setShowingRegular(regular);
        hoursAdapter.notifyDataSetChanged();

        // The regular tab always shows the list, even when it is empty; the special tab shows the
        // no-special-hours message instead when it has no entries.
        if (regular || hoursAdapter.hasHours()) {
            hoursRecycler.setVisibility(View.VISIBLE);
            noSpecialHoursText.setVisibility(View.GONE);
        } else {
            hoursRecycler.setVisibility(View.GONE);
            noSpecialHoursText.setVisibility(View.VISIBLE);
        }

        onTabChanged(newPosition, regular);
    }

    @Override
    public void bind(InsightCard itemWrapper) {
        // Writes the default button into the card data, so a card of this type must carry data
        // here, even when pinned.
        if (itemWrapper.getButtonInfo() == null) {
            ButtonInfo buttonInfo = new ButtonInfo(KioskRoute.HOURS);
            buttonInfo.setText(itemView.getContext().getString(R.string.mi_update_hours));
            itemWrapper.getData().setButtonInfo(buttonInfo);
        }

        if (!bindItem(itemWrapper)) {
            return;
        }

        StoreHoursInsight storeHoursInsight = (StoreHoursInsight) itemWrapper.getData();
        Place place = storeHoursInsight.getPlace();
        // Without a place or its regular hours, the adapter and the tabs keep their earlier state.
        if (place == null || place.getRegularHoursMap() == null) {
            return;
        }

        // Regular rows follow the iteration order of the place's hours map.
        List<RegularHoursWrapper> regularHours = new ArrayList<>(place.getRegularHoursMap().values());
        hoursAdapter.setHours(regularHours, place.getSpecialHoursList(), true);

        selectedTab = itemWrapper.getPosition();
        selectTab(itemWrapper.getPosition());
    }

    @Override
    protected boolean showsTitle() {
        return true;
    }

    @Override
    protected void showContent() {
        titleView.setText(itemView.getContext().getString(R.string.mi_title_store_hours));
        contentView = inflateContent();
        setContent(contentView);

        hoursRecycler = contentView.findViewById(R.id.insights_hours_recyclerview);

        regularTab = contentView.findViewById(R.id.tab_regular_hours);
        specialTab = contentView.findViewById(R.id.tab_special_hours);
        noSpecialHoursText = contentView.findViewById(R.id.insights_no_special_hours);

        regularTab.setTabSelectedListener(() -> selectTab(0));
        specialTab.setTabSelectedListener(() -> selectTab(1));

        hoursAdapter = new StoreHoursAdapter();
        hoursRecycler.setAdapter(hoursAdapter);
        hoursRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }
}
