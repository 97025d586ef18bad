/*
 * Fills the closing report insight card from sales data: the order count with a trend indicator, a
 * line comparing it with the previous count, and three money rows. bind adds a default
 * completed-jobs button when none is set, runs bindItem to handle the pinned error state, then
 * sets text and visibility from the sales values. The content layout is inflated once by
 * getContentView. showContent calls it during the base constructor, so every view field is set
 * before any bind.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights.InsightsAdapter.InsightsClickListener;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.jobs.sales.SalesInsight;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.KioskRoute;
import com.jalnolin.android.merchant.util.DateTimeUtils;
import com.jalnolin.android.merchant.view.TrendView;

/**
 * ViewHolder for the Closing Report insight card.
 */
public class ClosingReportViewHolder extends InsightViewHolder {

    private TextView labelOrders;
    private TextView valueOrders;
    private TextView descriptionView;
    private TrendView trendView;

    private ConstraintLayout netSalesContainer;
    private TextView valueNetSales;

    private ConstraintLayout taxFeesContainer;
    private TextView labelTaxFees;
    private TextView valueTaxFees;

    private View taxFeesSeparator;
    private TextView valueGrossSales;

    private View contentView;

    ClosingReportViewHolder(View itemView, int layoutId, InsightsClickListener callback) {
        super(itemView, layoutId, callback);
    }

    /**
     * Inflates the layout on first use and caches it with every child the bind step writes to;
     * later calls reuse them.
     */
    private View getContentView() {
        if (contentView == null) {
            contentView = inflateContent();
            labelOrders = contentView.findViewById(R.id.cr_label_orders);
            valueOrders = contentView.findViewById(R.id.cr_value_orders);
            descriptionView = contentView.findViewById(R.id.cr_description);
            trendView = contentView.findViewById(R.id.cr_trend);

            netSalesContainer = contentView.findViewById(R.id.cr_net_sales_container);
            valueNetSales = contentView.findViewById(R.id.cr_value_net_sales);

            taxFeesContainer = contentView.findViewById(R.id.cr_tax_fees_container);
            labelTaxFees = contentView.findViewById(R.id.cr_label_tax_fees);
            valueTaxFees = contentView.findViewById(R.id.cr_value_tax_fees);
            taxFeesSeparator = contentView.findViewById(R.id.tax_fees_separator);

            valueGrossSales = contentView.findViewById(R.id.cr_value_gross_sales);
        }

        return contentView;
    }

    @Override
    public void bind(InsightCard item) {
        Context ctx = itemView.getContext();
        // Without a context the strings can't be resolved, so the card is left unchanged.
        if (item == null || ctx == null) {
            return;
        }

        // With no button info, the card gets a default button to completed jobs. It is written to
        // the data before bindItem runs, so the button is already in place when the card binds. A
        // pinned card has no data to carry it.
        if (item.getButtonInfo() == null && item.getData() != null) {
            ButtonInfo buttonInfo = new ButtonInfo(KioskRoute.COMPLETED_JOBS);
            buttonInfo.setText(ctx.getString(R.string.co_action_view_completed_orders));
            item.getData().setButtonInfo(buttonInfo);
        }

        if (!bindItem(item)) {
            return;
        }

        // The cast expects the card's data to be a SalesInsight.
        SalesInsight closingReportData = (SalesInsight) item.getData();

        // The order label names the day of the calculation timestamp in relative form through
        // DateTimeUtils.
        labelOrders.setText(ctx.getString(R.string.mi_closing_report_order_label,
                DateTimeUtils.formatRelativeDay(ctx, closingReportData.getCalculationTimestamp())));

        int currentOrders = closingReportData.getCurrentCount();
        // A zero or negative count shows the not-available text, and the trend goes INVISIBLE so
        // it still keeps its space in the layout.
        if (currentOrders > 0) {
            valueOrders.setText(String.valueOf(currentOrders));
            trendView.setTrend(closingReportData.getTrend());
            trendView.setVisibility(View.VISIBLE);
        } else {
            valueOrders.setText(ctx.getString(R.string.literal_na));
            trendView.setVisibility(View.INVISIBLE);
        }

        int previousOrders = closingReportData.getPreviousCount();
        // The comparison line and the trend appear only when there is a previous count. For
        // example, current 5 with previous 0 hides both with GONE, while current 0 with previous 3
        // shows the line and keeps the trend INVISIBLE. This block runs last, so it sets the
        // trend's final visibility.
        if (previousOrders > 0) {
            descriptionView.setText(
                    ctx.getString(R.string.mi_desc_closing_report_trend,
                            closingReportData.getDay(),
                            String.valueOf(previousOrders)));
            descriptionView.setVisibility(View.VISIBLE);
            trendView.setVisibility(currentOrders > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            descriptionView.setText("");
            descriptionView.setVisibility(View.GONE);
            trendView.setVisibility(View.GONE);
        }

        // Peso reports label this row as fees only; every other currency, including a null code,
        // gets the tax and fees label.
        if ("MXN".equalsIgnoreCase(closingReportData.getCurrencyCode())) {
            labelTaxFees.setText(ctx.getString(R.string.mi_title_fees));
        } else {
            labelTaxFees.setText(ctx.getString(R.string.mi_title_tax_fees));
        }

        valueNetSales.setText(closingReportData.getGrossString());
        valueTaxFees.setText(closingReportData.getNetString());
        valueGrossSales.setText(closingReportData.getTotalString());

        // The net sales row, the tax row and the separator show only when isNetPositive is true;
        // the gross row stays visible either way.
        netSalesContainer.setVisibility(closingReportData.isNetPositive() ? View.VISIBLE : View.GONE);
        taxFeesContainer.setVisibility(closingReportData.isNetPositive() ? View.VISIBLE : View.GONE);
        taxFeesSeparator.setVisibility(closingReportData.isNetPositive() ? View.VISIBLE : View.GONE);

        // Sets the action button from the data's own button info, which holds the default added
        // above when the card had none.
        setButtonInfo(closingReportData.getButtonInfo());
    }

    @Override
    protected void showContent() {
        // The error title reuses the card title, formatted into the unable-to-load message.
        setContent(getContentView());
        String title = itemView.getContext().getString(R.string.mi_title_closing_report);
        titleView.setText(title);
        errorTitle.setText(itemView.getContext().getString(R.string.mi_insights_error_unable_to_load, title));
    }

    @Override
    protected boolean showsTitle() {
        return true;
    }
}
