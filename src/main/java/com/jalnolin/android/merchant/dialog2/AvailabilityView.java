/*
 * Lets the user pick one of three stock statuses for an item and submit the choice, with a check
 * mark on the selected row. The builder supplies the listener and the starting status. Each row
 * click calls updateState, which moves the check and enables submit only when the pick differs
 * from the starting status. onSubmit shows loading and passes the new and old statuses to the
 * listener.
 */
package com.jalnolin.android.merchant.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.storemenu.StockStatus;

public class AvailabilityView extends BaseSubmitView {

    private ConstraintLayout availableContainer;
    private ImageView availableCheck;
    private ConstraintLayout outTodayContainer;
    private ImageView outTodayCheck;
    private ConstraintLayout permanentlyOutContainer;
    private ImageView permanentlyOutCheck;
    private AvailabilityListener listener;

    private StockStatus state;
    /**
     * The status given through the builder, which later picks are compared against. It is null
     * when setState was never called.
     */
    private StockStatus initialState;

    private AvailabilityView(AvailabilityViewBuilder builder) {
        super(builder.context);
        this.listener = builder.listener;
        // Must be set before initViews, which ends by calling updateState(initialState).
        this.initialState = builder.state;
        initViews(builder.context);
    }

    private void initViews(Context context) {
        View view = LinearLayout.inflate(context, R.layout.view_update_item_availability, this);
        availableContainer = view.findViewById(R.id.item_available_container);
        availableCheck = findViewById(R.id.item_available_check);
        outTodayContainer = findViewById(R.id.item_out_today_container);
        outTodayCheck = findViewById(R.id.item_out_today_check);
        permanentlyOutContainer = findViewById(R.id.item_out_permanently_container);
        permanentlyOutCheck = findViewById(R.id.item_out_permanently_check);
        // The submit button is looked up inside the submitActionView child, not directly on this
        // view.
        submitButton = view.findViewById(R.id.submitActionView).findViewById(R.id.submit_button);
        submitButton.setOnClickListener(v -> onSubmit());
        setClickListeners();
        updateState(initialState);
    }

    private void setClickListeners() {
        availableContainer.setOnClickListener(v -> updateState(StockStatus.AVAILABLE));
        outTodayContainer.setOnClickListener(v -> updateState(StockStatus.OUT_OF_STOCK_TODAY));
        permanentlyOutContainer.setOnClickListener(v -> updateState(StockStatus.OUT_OF_STOCK_PERMANENTLY));
    }

    private void updateState(StockStatus state) {
        this.state = state;
        // Picking the starting status again disables submit. For example, with initial AVAILABLE,
        // tapping out-today enables it and tapping available again disables it. With a null
        // initial status, the first call hides all checks and leaves submit disabled.
        setSubmitEnabled(initialState != this.state);

        availableCheck.setVisibility(this.state == StockStatus.AVAILABLE? VISIBLE : GONE);
        outTodayCheck.setVisibility(this.state == StockStatus.OUT_OF_STOCK_TODAY? VISIBLE : GONE);
        permanentlyOutCheck.setVisibility(this.state == StockStatus.OUT_OF_STOCK_PERMANENTLY? VISIBLE : GONE);
    }

    @Override
    public void onSubmit() {
        setSubmitLoading(true);
        // Passes the current pick and the unchanged starting status.
        listener.onAvailabilityChanged(state, initialState);
    }


    public interface AvailabilityListener {
        void onAvailabilityChanged(StockStatus newStatus, StockStatus oldStatus);
    }

    public static class AvailabilityViewBuilder {
        private Context context;
        private AvailabilityListener listener;

        private StockStatus state;

        public AvailabilityViewBuilder(Context context, AvailabilityListener listener) {
            // A null listener is reported to CrashReporter and thrown as ClassCastException, so
            // onSubmit never meets a null listener.
            if (listener == null) {
                ClassCastException exception = new ClassCastException(context.toString()
                        + " must implement " + AvailabilityListener.class.getSimpleName());
                CrashReporter.recordException(exception);
                throw exception;
            }
            this.context = context;
            this.listener = listener;
        }

        public AvailabilityView build() {
            return new AvailabilityView(this);
        }

        public AvailabilityViewBuilder setState(StockStatus state) {
            this.state = state;
            return this;
        }

    }
}
