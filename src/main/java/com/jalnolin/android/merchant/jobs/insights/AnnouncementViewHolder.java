/*
 * Shows an announcement insight card: the headline, body and action button of a news feed item,
 * plus an optional remote image, in a content view that replaces the shared card title. The base
 * constructor calls showContent, which inflates the content once and hides the title. bind then
 * checks the pinned state through bindItem and fills the views. loadImage shows or hides the image
 * depending on the outcome of the Picasso load.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights.InsightsAdapter.InsightsClickListener;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * View holder for announcement cards backed by a {@link NewsFeedItem}.
 */
class AnnouncementViewHolder extends InsightViewHolder {

    private ImageView imageView;
    private TextView headlineView;
    private TextView bodyView;
    private View contentView;

    AnnouncementViewHolder(View itemView, @LayoutRes int contentLayout, InsightsClickListener click) {
        super(itemView, contentLayout, click);
    }

    /**
     * An empty or null URL hides the image at once; otherwise its visibility stays unchanged until
     * Picasso reports success or failure.
     */
    private void loadImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(imageView.getContext())
                    .load(imageUrl)
                    .into(imageView, new Callback() {
                        @Override
                        public void onError() {
                            setImageVisible(false);
                        }

                        @Override
                        public void onSuccess() {
                            setImageVisible(true);
                        }
                    });
        } else {
            setImageVisible(false);
        }
    }

    /**
     * Inflates the content layout on the first call and caches it with its three child views, so
     * later calls return the same instance.
     */
    private View getContentView() {
        if (contentView == null) {
            contentView = inflateContent();
            headlineView = contentView.findViewById(R.id.announcement_headline);
            bodyView = contentView.findViewById(R.id.announcement_body);
            imageView = contentView.findViewById(R.id.announcement_image);
        }

        return contentView;
    }

    private void setImageVisible(boolean visible) {
        // Guards against a call before getContentView has looked the image view up.
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bind(InsightCard itemWrapper) {
        if (!bindItem(itemWrapper)) {
            return;
        }

        NewsFeedItem newsFeedItem = (NewsFeedItem) itemWrapper.getData();
        // With no data, the views keep whatever an earlier binding put in them.
        if (newsFeedItem == null) {
            return;
        }

        headlineView.setText(newsFeedItem.getHeadline());
        bodyView.setText(newsFeedItem.getBodyText());
        setButtonInfo(newsFeedItem.getButtonInfo());

        loadImage(newsFeedItem.getImageUrl());
    }

    @Override
    protected void showContent() {
        // The title is hidden only here; showsTitle returning false keeps setErrorVisible from
        // showing it again.
        titleView.setVisibility(View.GONE);
        titleSeparator.setVisibility(View.GONE);
        setContent(getContentView());
    }

    @Override
    protected boolean showsTitle() {
        return false;
    }
}
