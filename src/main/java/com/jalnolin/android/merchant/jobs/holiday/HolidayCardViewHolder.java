/*
 * Renders a holiday insight card whose buttons report the store as closed or open for the holiday,
 * or open the hours editor once special hours exist. showContent inflates the body once through
 * findViews. bind uses the button and text fields directly, so that inflation must have run first.
 * bind lets the base class accept the card, rewires all three buttons to the adapter callback, and
 * then picks texts, background colour and visible buttons depending on whether the HolidayCard
 * carries special hours.
 */
package com.jalnolin.android.merchant.jobs.holiday;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper;
import com.jalnolin.android.merchant.jobs.insights.InsightViewHolder;
import com.jalnolin.android.merchant.jobs.insights.InsightsAdapter;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard;
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton;

public class HolidayCardViewHolder extends InsightViewHolder{
    /**
     * Both colours are cached lazily, with 0 meaning not yet resolved, so a resource colour whose
     * value is 0 would be looked up again on every call.
     */
    private int normalBgColor = 0;
    private int updatedBgColor = 0;
    private View contentView;
    private TextView titleText;
    private TextView messageText;
    private ProgressIndicatorButton storeClosedButton;
    private ProgressIndicatorButton storeOpenButton;
    private ProgressIndicatorButton editHoursButton;

    public HolidayCardViewHolder(View itemView, int position, InsightsAdapter.InsightsClickListener clickListener) {
        super(itemView, position, clickListener);
    }

    /**
     * Inflates the card body only on the first call and keeps the child views in fields; later
     * calls return the same view without searching again.
     */
    private View findViews(){
        if (contentView == null){
            contentView = inflateContent();
            titleText = contentView.findViewById(R.id.holiday_card_title);
            messageText = contentView.findViewById(R.id.holiday_card_msg);
            storeClosedButton = contentView.findViewById(R.id.store_closed_button);
            storeOpenButton = contentView.findViewById(R.id.store_open_button);
            editHoursButton = contentView.findViewById(R.id.edit_hours_button);
        }
        return contentView;
    }

    private int getNormalBgColor(Context context) {
        if (normalBgColor == 0)
            normalBgColor = ContextCompat.getColor(context, R.color.holiday_card_normal_bg);
        return normalBgColor;
    }

    private int getUpdatedBgColor(Context context) {
        if (updatedBgColor == 0)
            updatedBgColor = ContextCompat.getColor(context, R.color.holiday_card_updated_bg);
        return updatedBgColor;
    }

    /**
     * The flag is inverted for the first two buttons: true shows only Edit Hours, while false
     * shows Store Closed and Store Open and hides Edit Hours.
     */
    private void setButtonsVisible(boolean visible) {
        storeClosedButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        storeOpenButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        editHoursButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(final InsightCard data) {
        Context context = itemView.getContext();
        // Returns before touching any view when there is no card or no context, so the previous
        // contents stay on screen.
        if (data == null || context == null) return;

        // A false result from bindItem means this card is not rendered here, and the views are
        // left as they were.
        boolean isBound = bindItem(data);
        if (!isBound) return;

        final HolidayCard holidayCard = (HolidayCard) data.getData();
        if (holidayCard == null)
            return;

        currentItem = null;
        String title;
        String msg;

        //Reset Block
        {
            //Store Closed
            storeClosedButton.setLoading(false);
            // Every bind clears the spinner and replaces the listeners, because the holder can be
            // bound again to another card and must not keep its loading state or call back with
            // the old card.
            storeClosedButton.setTextAndProgressIndicatorColor(getNormalBgColor(context));
            storeClosedButton.setOnClickListener(view -> {
                // Only Store Closed shows a spinner on click; Store Open reports false to the same
                // callback without one.
                storeClosedButton.setLoading(true);
                callback.onHolidayCardClick(holidayCard, true);
            });

            //Store Open
            storeOpenButton.setLoading(false);
            storeOpenButton.setTextAndProgressIndicatorColor(getNormalBgColor(context));
            storeOpenButton.setOnClickListener(view -> callback.onHolidayCardClick(holidayCard, false));

            //Edit Hours
            editHoursButton.setOnClickListener(view -> callback.onInsightButtonClick(data));
        }

        SpecialHoursWrapper specialHours = holidayCard.getSpecialHours();
        // With special hours set, the card shows the closed or open texts, the updated background
        // and only Edit Hours. Without them, it shows the default texts, the normal background and
        // the Store Closed and Store Open pair.
        if (specialHours != null) {
            //Text
            Boolean isStoreClosed = specialHours.isClosed();
            // The Boolean is unboxed here, so isClosed must not return null whenever special hours
            // are present.
            if (isStoreClosed) {
                title = holidayCard.getStoreClosedTitle();
                msg = holidayCard.getStoreClosedMsg();
            } else {
                title = holidayCard.getOpenHoursTitle();
                msg = holidayCard.getOpenHoursMsg();
            }
            //Background color
            cardContainer.setCardBackgroundColor(getUpdatedBgColor(context));

            //Buttons state
            setButtonsVisible(true);
        } else {
            //Text
            title = holidayCard.getDefaultTitle();
            msg = holidayCard.getDefaultMsg();

            //Normal background
            cardContainer.setCardBackgroundColor(getNormalBgColor(context));

            //Buttons
            setButtonsVisible(false);
        }

        //Set text
        titleText.setText(title);
        messageText.setText(msg);
    }

    @Override
    protected void showContent() {
        // The base title and separator are hidden because this card lays out its own title text,
        // which matches showsTitle returning false.
        titleView.setVisibility(View.GONE);
        titleSeparator.setVisibility(View.GONE);
        setContent(findViews());
    }

    @Override
    protected boolean showsTitle() {
        return false;
    }
}
