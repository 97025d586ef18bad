/*
 * Provides the shared frame of an insight card: a title, a content container, an action button,
 * and an error panel with a retry button. The constructor looks up these views, wires both buttons
 * to the click listener, and then calls the subclass's showContent to put its own content in
 * place. Subclasses call bindItem at the start of bind. It records the current card and switches
 * between the error panel, shown for pinned cards, and the normal content with its button.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights.InsightsAdapter.InsightsClickListener;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton;

public abstract class InsightViewHolder extends RecyclerView.ViewHolder {

    private int layoutResId;

    protected InsightCard currentItem;

    protected FrameLayout contentContainer;

    protected CardView cardContainer;
    protected TextView titleView;
    protected View titleSeparator;
    protected ProgressIndicatorButton actionButton;

    protected TextView errorTitle;
    protected TextView errorDesc;
    protected ProgressIndicatorButton errorButton;

    protected InsightsClickListener callback;

    public InsightViewHolder(View itemView, @LayoutRes int contentLayoutId, InsightsClickListener callback) {
        super(itemView);

        layoutResId = contentLayoutId;
        contentContainer = itemView.findViewById(R.id.content_container);

        cardContainer = itemView.findViewById(R.id.insight_card_container);
        titleView = itemView.findViewById(R.id.card_title);
        titleSeparator = itemView.findViewById(R.id.title_separator);
        actionButton = itemView.findViewById(R.id.action_button);

        errorTitle = itemView.findViewById(R.id.error_title);
        errorDesc = itemView.findViewById(R.id.error_desc);
        errorButton = itemView.findViewById(R.id.error_button);
        // Both listeners act on currentItem, so clicks before the first bindItem do nothing.
        errorButton.setOnClickListener(v -> onErrorRetry());

        actionButton.setOnClickListener(v -> onActionClick());

        this.callback = callback;

        // Runs before the subclass constructor body and its field initializers, so subclass fields
        // set in showContent must have no initializers, or they would be reset after this call.
        showContent();
    }

    private void onActionClick() {
        if (callback != null && currentItem != null) {
            callback.onInsightButtonClick(currentItem);
        }
    }

    private void onErrorRetry() {
        if (callback != null && currentItem != null) {
            // The loading state lasts until a later setErrorVisible(true) clears it.
            errorButton.setLoading(true);
            callback.onInsightSelected(currentItem);
        }
    }

    protected void setContent(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    protected void setButtonInfo(ButtonInfo buttonInfo) {
        // The button is hidden when there is no info, when the info asks to hide it, or when it
        // has no text.
        if (buttonInfo == null || buttonInfo.shouldHideButton() || buttonInfo.getText() == null) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(buttonInfo.getText());
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    protected View inflateContent() {
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // Inflates without attaching, so setContent decides when the view joins the container.
        return inflater.inflate(layoutResId, contentContainer, false);
    }

    /**
     * Returns false for a pinned card after showing the error panel, which tells bind to stop;
     * otherwise it hides the panel and applies the card's button info.
     */
    public boolean bindItem(InsightCard item) {
        currentItem = item;
        if (item.isPinned()) {
            setErrorVisible(true);
            return false;
        } else {
            setErrorVisible(false);
        }

        setButtonInfo(item.getButtonInfo());
        return true;
    }

    protected void setErrorVisible(boolean visible) {
        errorTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        errorDesc.setVisibility(visible ? View.VISIBLE : View.GONE);
        errorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            errorButton.setLoading(false);
        }

        contentContainer.setVisibility(visible ? View.GONE : View.VISIBLE);

        if (visible) {
            titleView.setVisibility(View.GONE);
            titleSeparator.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else {
            // The title is only ever shown here, never hidden, so a subclass that hides it in
            // showContent must return false from showsTitle to keep it hidden.
            if (showsTitle()) {
                titleView.setVisibility(View.VISIBLE);
                titleSeparator.setVisibility(View.VISIBLE);
            }
            setButtonInfo(currentItem.getButtonInfo());
        }
    }

    public abstract void bind(InsightCard itemWrapper);

    protected abstract void showContent();

    protected abstract boolean showsTitle();
}
