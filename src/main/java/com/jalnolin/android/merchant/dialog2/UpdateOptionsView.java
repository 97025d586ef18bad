/*
 * Shows one item's price text, stock availability and an optional description and image, with two
 * rows whose taps go to the listener. All values come from the builder and are bound once, in
 * bindViews, while the view is built.
 */
package com.jalnolin.android.merchant.dialog2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.storemenu.StockStatus;
import com.jalnolin.android.merchant.util.RoundedBitmapTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class UpdateOptionsView extends LinearLayout {
    private UpdateOptionsListener listener;
    private ConstraintLayout container;
    private TextView availabilityView;
    private TextView priceUpdateView;
    private TextView descriptionView;
    private ImageView imageView;

    private String priceText;
    private String availability;
    private String descriptionText;
    private String imageUrl;


    /**
     * Fields are copied before initViews because bindViews reads them at once.
     */
    private UpdateOptionsView(UpdateOptionsViewBuilder builder) {
        super(builder.context);
        this.listener = builder.listener;
        this.priceText = builder.priceText;
        this.availability = builder.availability;
        this.descriptionText = builder.description;
        this.imageUrl = builder.imageUrl;
        initViews(builder.context);
    }

    private void initViews(Context context) {
        View view = LinearLayout.inflate(context, R.layout.view_update_item_options, this);
        container = view.findViewById(R.id.product_description_container);
        availabilityView = view.findViewById(R.id.category_availability_value);
        priceUpdateView = view.findViewById(R.id.category_update_price_value);
        descriptionView = view.findViewById(R.id.product_description);
        imageView = view.findViewById(R.id.product_image);

        // The builder rejects a null listener, so these clicks can call it directly.
        view.findViewById(R.id.item_price_update_container).setOnClickListener(
                v -> listener.onPriceUpdateClicked()
        );
        view.findViewById(R.id.item_availability_container).setOnClickListener(
                v -> listener.onAvailabilityClicked()
        );

        bindViews();
    }

    private void bindViews() {
        priceUpdateView.setText(priceText);
        // availability must be the exact name of a StockStatus constant. Any other name makes
        // valueOf throw IllegalArgumentException, and null throws NullPointerException, so
        // setAvailability is required.
        availabilityView.setText(StockStatus.valueOf(availability).getResource());

        // The block is hidden only when both the description and the image URL are empty. A
        // description with no URL still shows the block with the default icon.
        if (TextUtils.isEmpty(descriptionText) && TextUtils.isEmpty(imageUrl)) {
            container.setVisibility(GONE);
            return;
        }

        container.setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionView.setText(descriptionText);
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setVisibility(GONE);
        }

        // Once the block is shown the image is always visible, falling back to the default icon
        // when no URL is set.
        imageView.setVisibility(VISIBLE);

        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.ic_item_default);
        } else {
            // Picasso shows a loading placeholder, falls back to the default icon on error, rounds
            // the corners with the dimension's radius, and fits the bitmap to the view's size.
            RequestCreator request = Picasso.with(getContext()).load(imageUrl);
            request.placeholder(R.drawable.product_image_loading);
            request.error(R.drawable.ic_item_default);
            request.transform(RoundedBitmapTransform.ofRadius(
                    getResources().getDimension(R.dimen.rounded_corner_radius)));
            request.fit();
            request.into(imageView);
        }
    }

    public static class UpdateOptionsViewBuilder {
        private Context context;
        private UpdateOptionsListener listener;

        private String priceText;
        private String availability;
        private String description;
        private String imageUrl;

        public UpdateOptionsViewBuilder(Context context, UpdateOptionsListener listener) {
            // Same rule as the other dialog builders: a null listener is reported and thrown as
            // ClassCastException.
            if (listener == null) {
                ClassCastException exception = new ClassCastException(context.toString() + " must implement " + UpdateOptionsListener.class.getSimpleName());
                CrashReporter.recordException(exception);
                throw exception;
            }
            this.context = context;
            this.listener = listener;
        }

        public UpdateOptionsView build() {
            return new UpdateOptionsView(this);
        }

        public UpdateOptionsViewBuilder setAvailability(String availability) {
            this.availability = availability;
            return this;
        }

        public UpdateOptionsViewBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public UpdateOptionsViewBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public UpdateOptionsViewBuilder setPriceText(String priceText) {
            this.priceText = priceText;
            return this;
        }
    }

    public interface UpdateOptionsListener {
        void onPriceUpdateClicked();
        void onAvailabilityClicked();
    }


}
