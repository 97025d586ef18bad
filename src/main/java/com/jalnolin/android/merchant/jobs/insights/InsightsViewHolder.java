/*
 * Shows key order statistics (time to confirm, time to prepare, order accuracy) for three
 * selectable periods, with tabs at positions 0, 1 and 2. bind stores the MetricsInsightData and
 * selects the tab matching the card's stored position. Each select method clears the other tabs,
 * saves the position on currentItem, and then either shows the no-data view or animates each stat
 * from its last displayed value. It finally tells the callback through updatePeriod when the
 * period changed. The previous* fields are the state shared by these paths: they are animation
 * start points and also decide whether a reselected tab is skipped.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights2.InsightAverage;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.jobs.insights.metrics.MetricsInsightData;
import com.jalnolin.android.merchant.util.DateTimeUtils;
import com.jalnolin.android.merchant.util.DecimalUtils;
import com.jalnolin.android.merchant.util.ViewAnimations;
import com.jalnolin.android.merchant.util.ViewUtils;
import com.jalnolin.android.merchant.view.InsightsKeyStatsItemLayout;
import com.jalnolin.android.merchant.view.InsightsTabLayout;

import java.math.BigDecimal;

public class InsightsViewHolder extends InsightViewHolder {
    /**
     * The view fields have no initializers, so values assigned to them while the super constructor
     * runs are kept; an explicit initializer would reset them before the constructor body
     * dereferences the tabs.
     */
    private View contentView;
    private ConstraintLayout dataView;
    private LinearLayout noDataView;
    private InsightsTabLayout yesterdayTab;
    private InsightsTabLayout sevenDaysTab;
    private InsightsTabLayout twentyEightDaysTab;
    private InsightsKeyStatsItemLayout timeToConfirmItem;
    private InsightsKeyStatsItemLayout timeToPrepareItem;
    private InsightsKeyStatsItemLayout orderAccuracyItem;
    private MetricsInsightData metricsData;
    /**
     * These hold the last value shown for each stat and are written when an animation starts. A
     * value of 0 counts as nothing shown yet.
     */
    private long previousPrepTime = 0;
    private long previousConfirmTime = 0;
    private long previousOrderAccuracy = 0;
    private float previousScore = 0;
    private int selectedPosition;

    InsightsViewHolder(View itemView, int position, InsightsAdapter.InsightsClickListener clickListener) {
        super(itemView, position, clickListener);
        // The tabs are dereferenced here, so findViews must already have assigned them by the time
        // the super constructor returns.
        yesterdayTab.setTabSelectedListener(this::selectYesterday);
        sevenDaysTab.setTabSelectedListener(this::selectSevenDays);
        twentyEightDaysTab.setTabSelectedListener(this::selectTwentyEightDays);
    }

    /**
     * A null target puts the item into its error state and leaves previousOrderAccuracy unchanged.
     * Otherwise the value is turned into a whole number with DecimalUtils.roundToLong and animated
     * as a percentage over 500 ms; for example, 90 to 95 counts 90% up to 95%.
     */
    private void animateOrderAccuracy(long from, BigDecimal to) {
        if (to == null) {
            setItemLoading(orderAccuracyItem, true);
            return;
        }
        setItemLoading(orderAccuracyItem, false);
        final long accuracy = DecimalUtils.roundToLong(to);
        ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
            int value = (int) animation.getAnimatedValue();
            orderAccuracyItem.setValue(value + "%");
        };
        // The end listener writes the target value directly, so the label finishes on the exact
        // stored number whatever the last animated frame was.
        ViewAnimations.OnAnimationEndListener endListener = () -> orderAccuracyItem.setValue(accuracy + "%");

        int startValue = DecimalUtils.clampToInt(from);
        int endValue = DecimalUtils.clampToInt(accuracy);
        ViewAnimations.animateValue(startValue, endValue, 500L, updateListener, endListener);
        // This is stored when the animation starts, not when it ends, so switching tabs
        // mid-animation starts the next animation from this target.
        previousOrderAccuracy = accuracy;
    }

    private void animateKeyStat(InsightsKeyStatsItemLayout itemView, BigDecimal to, boolean stringTime) {
        if (to == null) {
            setItemLoading(itemView, true);
            return;
        }
        setItemLoading(itemView, false);
        // stringTime picks the remembered slot: true means prep time and false means confirm time,
        // which matches how updateKeyStat is called for timeToPrepareItem and timeToConfirmItem.
        long prevTime = stringTime ? previousPrepTime : previousConfirmTime;
        // BigDecimal.longValue drops any fraction, so 12.9 becomes 12 before it is formatted as
        // hours and minutes.
        long currentTime = to.longValue();
        ValueAnimator.AnimatorUpdateListener updateListener =
                animation -> itemView.setValue(DateTimeUtils.formatHourMinute((int) animation.getAnimatedValue()));
        ViewAnimations.OnAnimationEndListener endListener =
                () -> itemView.setValue(DateTimeUtils.formatHourMinute(currentTime));
        ViewAnimations.animateValue(DecimalUtils.clampToInt(prevTime),
                DecimalUtils.clampToInt(currentTime), 500L, updateListener, endListener);
        if (stringTime) previousPrepTime = currentTime;
        else previousConfirmTime = currentTime;
    }

    private View findViews() {
        if (contentView == null) {
            contentView = inflateContent();
            yesterdayTab = contentView.findViewById(R.id.tab_yesterday);
            sevenDaysTab = contentView.findViewById(R.id.tab_7_days);
            twentyEightDaysTab = contentView.findViewById(R.id.tab_28_days);
            timeToConfirmItem = contentView.findViewById(R.id.keystats_time_to_confirm);
            timeToPrepareItem = contentView.findViewById(R.id.keystats_time_to_prepare);
            orderAccuracyItem = contentView.findViewById(R.id.keystats_order_accuracy);
            dataView = contentView.findViewById(R.id.data_view);
            noDataView = contentView.findViewById(R.id.no_data_view);
        }
        return contentView;
    }

    // A period counts as shown only if it is selected and some stat has already been displayed.
    private boolean isPeriodAlreadyShown(int position) {
        boolean noAccuracyData = previousScore == 0 && previousOrderAccuracy == 0;
        boolean noPrepData = previousConfirmTime == 0 && previousPrepTime == 0;
        // After bind has zeroed all remembered values, noData is true, so tapping the already
        // selected tab renders it again instead of returning early.
        boolean noData = noAccuracyData && noPrepData;
        return currentItem.getPosition() == position && !noData;
    }

    /**
     * The callback fires only when the new position differs from the last one bound or reported.
     * selectedPosition is then read back from currentItem, which the select methods have just set
     * to newPosition.
     */
    private void updatePeriod(int newPosition) {
        if (selectedPosition != newPosition) {
            callback.onPositionClick(newPosition);
            selectedPosition = currentItem.getPosition();
        }
    }

    /**
     * Position 2 reads the goal series of each metric, position 1 the averages and position 0 the
     * current values.
     */
    private void selectTwentyEightDays() {
        if (isPeriodAlreadyShown(2)) return;
        sevenDaysTab.setSelected(false);
        yesterdayTab.setSelected(false);
        currentItem.setPosition(2);

        // On the no-data path updatePeriod is skipped, so the callback is not told and
        // selectedPosition keeps its old value.
        if (metricsData.hasNoGoals()) {
            setNoDataVisible(true);
            return;
        }

        setNoDataVisible(false);
        updateKeyStat(timeToConfirmItem, metricsData.getConfirmTime().getGoal(), false);
        updateKeyStat(timeToPrepareItem, metricsData.getPrepTime().getGoal(), true);
        updateOrderAccuracy(metricsData.getOrderAccuracy().getGoal());
        updatePeriod(currentItem.getPosition());
    }

    private void selectSevenDays() {
        if (isPeriodAlreadyShown(1)) return;
        yesterdayTab.setSelected(false);
        twentyEightDaysTab.setSelected(false);
        currentItem.setPosition(1);

        // hasNoAverages guards the average reads below; the other two periods use hasNoGoals and
        // hasNoCurrent the same way.
        if (metricsData.hasNoAverages()) {
            setNoDataVisible(true);
            return;
        }

        setNoDataVisible(false);
        updateKeyStat(timeToConfirmItem, metricsData.getConfirmTime().getAverage(), false);
        updateKeyStat(timeToPrepareItem, metricsData.getPrepTime().getAverage(), true);
        updateOrderAccuracy(metricsData.getOrderAccuracy().getAverage());
        updatePeriod(currentItem.getPosition());
    }

    private void selectYesterday() {
        if (isPeriodAlreadyShown(0)) return;
        sevenDaysTab.setSelected(false);
        twentyEightDaysTab.setSelected(false);
        currentItem.setPosition(0);

        if (metricsData.hasNoCurrent()) {
            setNoDataVisible(true);
            return;
        }

        setNoDataVisible(false);
        updateKeyStat(timeToConfirmItem, metricsData.getConfirmTime().getCurrent(), false);
        updateKeyStat(timeToPrepareItem, metricsData.getPrepTime().getCurrent(), true);
        updateOrderAccuracy(metricsData.getOrderAccuracy().getCurrent());
        updatePeriod(currentItem.getPosition());
    }

    /**
     * Empty values that keep room for the placeholders until real values are animated in.
     */
    private void resetStatValues() {
        // The sample strings size each label for its widest expected text: five characters for
        // hour and minute, and four for a full percentage.
        ViewUtils.lockWidthToText(timeToPrepareItem.getValueTextView(), "00:00");
        ViewUtils.lockWidthToText(timeToConfirmItem.getValueTextView(), "00:00");
        ViewUtils.lockWidthToText(orderAccuracyItem.getValueTextView(), "100%");
    }

    /**
     * Loading is shown through the item's error state: a null stat sets it and a real value clears
     * it. A null item is ignored.
     */
    private void setItemLoading(InsightsKeyStatsItemLayout itemView, boolean isLoading) {
        if (itemView == null) return;
        itemView.setErrorState(isLoading);
    }

    private void setNoDataVisible(boolean visible) {
        noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
        dataView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void updateOrderAccuracy(InsightAverage avg) {
        orderAccuracyItem.setTrend(avg.getTrend());
        orderAccuracyItem.setGraphData(avg);
        // Trend and graph change at once; only the number animates, starting from the last
        // displayed accuracy. The nested value may be null, which leads to the error state.
        animateOrderAccuracy(previousOrderAccuracy, avg.getValue().getValue());
    }

    private void updateKeyStat(InsightsKeyStatsItemLayout layout, InsightAverage avg, boolean stringTime) {
        layout.setTrend(avg.getTrend());
        layout.setGraphData(avg);
        animateKeyStat(layout, avg.getValue().getValue(), stringTime);
    }

    @Override
    public void bind(InsightCard data) {
        // When the incoming card's position differs from the one already held, all remembered
        // values are zeroed, so the animations start from 0 and isPeriodAlreadyShown no longer
        // skips the tab.
        if (currentItem != null && currentItem.getPosition() != data.getPosition()) {
            previousPrepTime = 0;
            previousConfirmTime = 0;
            previousOrderAccuracy = 0;
            previousScore = 0;
        }

        boolean boundItem = bindItem(data);
        if (!boundItem) return;
        MetricsInsightData insightData = (MetricsInsightData) data.getData();
        // Missing metrics show the error view, and metricsData keeps whatever it held before.
        if (insightData == null) {
            setErrorVisible(true);
            return;
        }

        metricsData = insightData;
        // Recording the bound position here keeps updatePeriod from reporting the same period back
        // to the callback.
        selectedPosition = currentItem.getPosition();
        // Only positions 0 to 2 select a tab; any other position leaves all tabs as they are and
        // draws no stats.
        if (selectedPosition == 0) {
            yesterdayTab.performTabSelect();
        } else if (selectedPosition == 1) {
            sevenDaysTab.performTabSelect();
        } else if (selectedPosition == 2) {
            twentyEightDaysTab.performTabSelect();
        }
    }

    @Override
    protected void showContent() {
        // With currentItem cleared, the next bind skips the reset of remembered values.
        currentItem = null;
        setContent(findViews());
        String title = itemView.getContext().getString(R.string.mi_title_key_stats);
        titleView.setText(title);
        // The error title embeds the key-stats title through the string resource's format
        // argument.
        errorTitle.setText(itemView.getContext().getString(R.string.mi_insights_error_unable_to_load, title));
        resetStatValues();
    }

    @Override
    protected boolean showsTitle() {
        return true;
    }
}
