/*
 * Inflates a key-stat row into this ConstraintLayout and exposes setters that push a label, value,
 * trend arrow, error flag and sparkline data into its child views. Construction inflates the
 * layout, caches the child views, reads the label from XML attributes, then creates a
 * SparklesGraph adapter and attaches it to the line view. setGraphData later feeds data points
 * into that same adapter. The label and value are also kept in fields next to the text they show.
 */
package com.jalnolin.android.merchant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights2.InsightAverage;
import com.jalnolin.android.merchant.jobs.insights2.TrendIndicator;
import com.jalnolin.android.sparkles.widget.line.SparklesLineView;
import shared.common.android.util.collection.CollectionUtils;
import sparkles.view.SparklesGraph;

/**
 * Custom view for Key Stats Section, includes label, trend indicator, and value
 */
public class InsightsKeyStatsItemLayout extends ConstraintLayout {
    private static final String TAG = InsightsKeyStatsItemLayout.class.getSimpleName();

    private TextView labelView;
    private TextView valueView;
    private TextView errorView;
    private TrendView trendView;

    private String label;
    private String value;

    private SparklesLineView graphView;

    /**
     * Created once in setupGraph and shared with graphView, so setGraphData updates the chart
     * through this adapter rather than replacing it.
     */
    private SparklesGraph adapter;

    public InsightsKeyStatsItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsightsKeyStatsItemLayout(Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Inflating with this as root attaches the layout's children directly to this view, so the
        // lookups below search those children.
        View view = inflate(context, R.layout.view_insights_stats_item, this);
        labelView = view.findViewById(R.id.keystat_label);
        valueView = view.findViewById(R.id.keystat_value);
        errorView = view.findViewById(R.id.keystat_error);
        trendView = view.findViewById(R.id.keystat_trend);
        graphView = view.findViewById(R.id.keystat_graph);
        // Views built in code without XML attributes skip the styled read and keep a null label.
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.InsightsKeyStatsView, 0, 0);
                // The label is the first attribute of R.styleable.InsightsKeyStatsView.
                label = typedArray.getString(0);
            } catch (Exception e) {
                // A failure while reading attributes is only logged, so construction still
                // completes with whatever label was read, possibly null.
                Log.e(TAG, "Problem Initializing Styleable\n ", e);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
        // Runs after the attribute read so setLabel shows the XML label, and after the lookups
        // because it needs graphView.
        setupGraph();
    }

    private void setupGraph(){
        setLabel(label);
        adapter = new SparklesGraph();
        graphView.setAdapter(adapter);
    }

    public TextView getValueTextView() {
        return valueView;
    }

    /**
     * @param title Style attribute in the xml
     */
    public void setLabel(String title) {
        this.label = title;
        labelView.setText(title);
    }

    /**
     * @param trendIndicator the trend view is hidden when this is NONE
     */
    public void setTrend(TrendIndicator trendIndicator) {
        if (trendIndicator == TrendIndicator.NONE) {
            trendView.setVisibility(GONE);
        } else {
            trendView.setVisibility(VISIBLE);
            trendView.setTrend(trendIndicator);
        }
    }

    /**
     * @param amount shown in the value view
     */
    public void setValue(String amount) {
        this.value = amount;
        valueView.setText(amount);
    }

    /**
     * Toggles between the value view and the error view.
     */
    public void setErrorState(boolean isError) {
        // INVISIBLE keeps the value's space in the layout while the error shows, whereas the error
        // text is removed from layout (GONE) when there is no error.
        valueView.setVisibility(isError ? INVISIBLE : VISIBLE);
        errorView.setVisibility(isError ? VISIBLE : GONE);
    }

    /**
     * @param insightAverage Data is rendered on the graph view
     */
    public void setGraphData(InsightAverage insightAverage) {
        if (getContext() == null) {
            return;
        }
        if (CollectionUtils.isEmpty(insightAverage.getDataPoints())) {
            // INVISIBLE rather than GONE, so a row with no data points keeps the chart's space and
            // its layout does not shift.
            graphView.setVisibility(INVISIBLE);
        } else {
            graphView.setVisibility(VISIBLE);
            // The line color comes from the trend's color resource, resolved against this view's
            // context.
            graphView.setLineColor(ContextCompat.getColor(getContext(), insightAverage.getTrend().getColorResource()));
            // The adapter receives both the data points and the overall value.
            adapter.setData(insightAverage.getDataPoints(), insightAverage.getValue());
        }
    }
}
