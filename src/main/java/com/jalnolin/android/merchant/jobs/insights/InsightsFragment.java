/*
 * Shows insight cards in a two-column staggered grid, fed by an InsightsViewModel taken from the
 * host activity. The view model's LiveData pushes card lists, error messages and food-fight
 * results into showInsights, showError and handleFoodFightResult. Loading starts on each resume,
 * on a date change, and when a card or the retry button asks for it; startLoading shows the
 * shimmer, and showInsights or showError hides it. Clicks open activities, show the weight or
 * holiday dialogs, or go up to the host through InsightsActionListener, and many of them also send
 * an analytics event. onAttach needs the host context to implement that listener, and onCreate
 * runs the app component's injection on the fragment before any view is built.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption;
import com.jalnolin.android.merchant.base.models.hours.BaseHoursWrapper;
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper;
import com.jalnolin.android.merchant.dialog.AlertDialogFragment;
import com.jalnolin.android.merchant.dialog.NoOpEventListener;
import com.jalnolin.android.merchant.foodfight.FoodFightDialog;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.jobs.foodfight.FoodFightInsight;
import com.jalnolin.android.merchant.jobs.cards.foodfight.FoodFightAnalyticsEvent;
import com.jalnolin.android.merchant.jobs.holiday.HolidayCardEvent;
import com.jalnolin.android.merchant.service.model.insights.KioskRoute;
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard;
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard;
import com.jalnolin.android.merchant.service.util.Result;
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeFailureEvent;
import com.jalnolin.android.merchant.base.BaseFragment;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.util.ErrorType;
import com.jalnolin.android.merchant.util.KioskRouteIntents;
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to display insight cards
 */
public class InsightsFragment extends BaseFragment implements InsightsAdapter.InsightsClickListener,
                                                              FoodFightDialog.FoodFightDialogListener,
                                                              InsightsReceiver.Listener {
    private static final String TAG = InsightsFragment.class.getSimpleName();

    /**
     * Package-private so that InsightsInjector, in the same package, can assign it.
     */
    AnalyticsTracker tracker;
    /**
     * Package-private like tracker. Only onRefresh reads it, to store the current time as the
     * prep-time card display end timestamp.
     */
    AppPreferences settingsStore;

    private ShimmerFrameLayout loadingShimmer;
    private RecyclerView insightsRecycler;
    /**
     * Created empty in setupRecyclerView during onCreateView. showInsights replaces its cards,
     * handleFoodFightResult updates the FOOD_FIGHT card, and refreshInsights empties it.
     */
    private InsightsAdapter adapter;
    /**
     * Shows a loading state after onRetryClicked; both showInsights and showError turn that state
     * off again.
     */
    private ProgressIndicatorButton errorRetryButton;
    private TextView errorTitleView;
    private TextView errorDescView;

    /**
     * Assigned only in observeViewModel when getActivity() is non-null. startLoading checks for null; the
     * other handlers assume it is set.
     */
    private InsightsViewModel viewModel;
    /**
     * The host context, cast in onAttach. Holiday dismissal, prep-time saves and the migration
     * route are handed to it.
     */
    private InsightsActionListener actionListener;
    /**
     * The holiday prompt built in showHolidayPrompt; its own button listener and dismissDialogs
     * both reach it through this field.
     */
    private AlertDialogFragment confirmDialog;
    private FoodFightDialog foodFightDialog;
    /**
     * Set in onFoodFightClick and read by onWeightSelected for its card info, so a weight choice
     * relies on a prior click in the same fragment instance; it is not saved across recreation.
     */
    private FoodFightInsight selectedInsight;
    /**
     * Registered while the fragment is resumed: a new day makes yesterday's stats and the closing
     * report stale, so the cards are fetched afresh.
     */
    private final InsightsReceiver dayChangeReceiver = new InsightsReceiver(this);

    /**
     * Actions the fragment hands to the host. onAttach throws a ClassCastException if the host
     * context does not implement this.
     */
    public interface InsightsActionListener {
        void savePrepTime(PrepTimeCard prepTimeCard);

        void dismissHoliday(String holidayDate);

        void onUberMigrationRequested();
    }

    public static InsightsFragment newInstance() {
        return new InsightsFragment();
    }

    /**
     * Any data present, even with an ERROR status, goes into the FOOD_FIGHT card first.
     * onLoadFinished then closes the dialogs and resets the card list, and for ERROR only it shows
     * the network error dialog.
     */
    private void handleFoodFightResult(Result<FoodFightInsight> foodFight) {
        boolean foodFightError = (foodFight.getStatus() == Result.Status.ERROR);
        if (foodFight.getData() != null) {
            adapter.updateInsightData(InsightCard.CardType.FOOD_FIGHT, foodFight.getData());
        }
        onLoadFinished(foodFightError);
    }

    /**
     * All food-fight events use the Closed Mode Screen source. The builder is returned unbuilt so
     * onWeightSelected can hand it to the view model, while other callers call build().
     */
    private FoodFightAnalyticsEvent.Builder createClosedModeEvent() {
        return new FoodFightAnalyticsEvent.Builder("Closed Mode Screen");
    }

    /**
     * Either dialog may be null if it was never created, and each is touched only when isAdded() holds.
     */
    private void dismissDialogs() {
        if (confirmDialog != null && confirmDialog.isAdded()) {
            confirmDialog.dismiss();
        }
        if (foodFightDialog != null && foodFightDialog.isAdded()) {
            foodFightDialog.dismiss();
        }
    }

    /**
     * Shared end step for food-fight and settings results. When isReadyForUpdates is false nothing
     * happens, not even the error dialog. Otherwise both dialogs close, refreshInsights empties
     * the card list, and didError adds the generic network error dialog.
     */
    private void onLoadFinished(boolean didError) {
        if (!isReadyForUpdates()) {
            return;
        }
        dismissDialogs();
        refreshInsights();
        if (didError) {
            showNetworkError();
        }
    }

    /**
     * Must run after onCreateView has found insightsRecycler. The adapter starts with no cards and
     * with this fragment as its click listener, and the grid has two vertical spans.
     */
    private void setupRecyclerView() {
        adapter = new InsightsAdapter(new ArrayList<InsightCard>(), this, tracker);
        insightsRecycler.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        insightsRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Spins the retry button and asks for a reload with progress; the button stops spinning when
     * showInsights or showError runs. The shimmer is not shown here, and viewModel is assumed to
     * have been set by observeViewModel.
     */
    private void onRetryClicked() {
        errorRetryButton.setLoading(true);
        viewModel.requestInsights(true);
        tracker.trackClosedViewReloadFeedTapped("Empty Screen");
    }

    /**
     * Widgets change only while isReadyForUpdates holds, but the failure is tracked either way,
     * with desc as its reason. The recycler hides, and the error title, description and retry
     * button appear.
     */
    private void showError(String desc) {
        if (isReadyForUpdates()) {
            setLoadingVisible(false);

            insightsRecycler.setVisibility(View.GONE);
            errorTitleView.setVisibility(View.VISIBLE);
            errorDescView.setVisibility(View.VISIBLE);
            errorRetryButton.setVisibility(View.VISIBLE);
            errorRetryButton.setLoading(false);
        }
        tracker.trackClosedViewPageLoadFailed(desc);
    }

    /**
     * The inverse of showError: the shimmer and error widgets hide, the recycler shows the new
     * cards, and the retry button leaves its loading state.
     */
    private void showInsights(List<InsightCard> cards) {
        if (isReadyForUpdates()) {
            Log.d(TAG, "onInsightsReceived: " + cards.size());
            setLoadingVisible(false);

            adapter.setInsights(cards);
            insightsRecycler.setVisibility(View.VISIBLE);
            errorTitleView.setVisibility(View.GONE);
            errorDescView.setVisibility(View.GONE);
            errorRetryButton.setVisibility(View.GONE);
            errorRetryButton.setLoading(false);
        }
    }

    /**
     * The generic network error type both builds the dialog and, through its enum name, serves as
     * the fragment tag.
     */
    private void showNetworkError() {
        if (isReadyForUpdates()) {
            ErrorType errorType = ErrorType.GENERIC_NETWORK_ERROR;
            new AlertDialogFragment.Builder(getActivity(), errorType)
                .build()
                .show(getActivity().getSupportFragmentManager(), errorType.name());
        }
    }

    /**
     * The view model comes from getActivity(), so every caller using the same getActivity() gets the same instance.
     * If getActivity() is null, nothing is observed and viewModel stays null.
     */
    private void observeViewModel() {
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(InsightsViewModel.class);
            viewModel.insightsCards.observe(this, this::showInsights);
            viewModel.toastMessage.observe(this, this::showError);
            viewModel.foodFightResult.observe(this, this::handleFoodFightResult);
        }
    }

    /**
     * Visibility and startShimmer()/stopShimmer() change together, so hiding the shimmer always runs
     * stopShimmer().
     */
    private void setLoadingVisible(boolean isVisible) {
        loadingShimmer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            loadingShimmer.startShimmer();
        } else {
            loadingShimmer.stopShimmer();
        }
    }

    /**
     * Returns quietly when viewModel is null. Otherwise the recycler stays hidden and the shimmer
     * runs until an observer calls showInsights or showError. showProgress is passed straight to
     * requestInsights.
     */
    private void startLoading(boolean showProgress) {
        if (viewModel == null) {
            return;
        }
        insightsRecycler.setVisibility(View.GONE);
        viewModel.requestInsights(showProgress);
        setLoadingVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_insights, container, false);
        insightsRecycler = (RecyclerView)root.findViewById(R.id.insightsRv);
        loadingShimmer = (ShimmerFrameLayout)root.findViewById(R.id.loadingContainer);
        errorTitleView = (TextView)root.findViewById(R.id.error_title);
        errorDescView = (TextView)root.findViewById(R.id.error_desc);
        errorRetryButton = (ProgressIndicatorButton)root.findViewById(R.id.error_button);
        errorRetryButton.setOnClickListener((View view) -> onRetryClicked());

        // The observers use the fragment as lifecycle owner, so LiveData delivers nothing until
        // the fragment is started; by then setupRecyclerView below has created the adapter the
        // handlers use.
        observeViewModel();
        setupRecyclerView();
        return root;
    }

    /**
     * Needs selectedInsight from onFoodFightClick. The closed-mode event builder is passed
     * unbuilt.
     */
    @Override public void onWeightSelected(WeightOption option) {
        viewModel.loadFoodFight(option, selectedInsight.getCardInfo(), createClosedModeEvent());
    }

    /**
     * Records the current time as the prep-time card display end timestamp, reloads without
     * progress, and tracks a prep-time card dismissal.
     */
    @Override public void onRefresh() {
        settingsStore.setPrepTimeCardDisplayEndTs(System.currentTimeMillis());
        viewModel.requestInsights(false);
        tracker.trackPrepTimeCardDismissed(new PrepTimeFailureEvent
                .Builder("Closed Mode Screen").build());
    }

    @Override public void onPrepTimeClick(PrepTimeCard prepTimeCard) {
        if (!isReadyForUpdates() || getActivity() == null) {
            return;
        }
        // A missing value or -1 sends the user to store settings instead of saving. For example, a
        // value of 20 goes to the host through savePrepTime, while -1 opens StoreSettingsActivity.
        if (prepTimeCard.getPrepTimeValue() == null || prepTimeCard.getPrepTimeValue() == -1) {
            getActivity().startActivity(StoreSettingsActivity.newIntent(getActivity()));
            tracker.trackPrepTimeUpdateButtonTapped(new PrepTimeFailureEvent
                    .Builder("Closed Mode Screen").build());
            return;
        }
        actionListener.savePrepTime(prepTimeCard);
        tracker.trackPrepTimeSetButtonTapped(new PrepTimeFailureEvent
                .Builder("Closed Mode Screen").build());
    }

    @Override public void onFoodFightClick(FoodFightInsight insight, boolean hasDismissed) {
        if (!isReadyForUpdates()) {
            return;
        }

        // The insight is kept for onWeightSelected, and the dialog lists its weight options. The
        // dialog goes into the child fragment manager under FoodFightDialog.TAG, where onCreate
        // looks for it after recreation.
        selectedInsight = insight;
        foodFightDialog = FoodFightDialog.newInstance(insight.getDetails().getWeightOptions());
        foodFightDialog.showDialog(getChildFragmentManager(), FoodFightDialog.TAG);
        tracker.trackFoodFightConfirmDialogShown(createClosedModeEvent().build());
    }

    /**
     * Every onResume call reloads the insights with showProgress false.
     */
    @Override public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered only between resume
        // and pause.
        requireContext().registerReceiver(dayChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        startLoading(false);
    }

    @Override public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(dayChangeReceiver);
    }

    /**
     * A date change reloads with progress shown, unlike the reload on resume.
     */
    @Override public void onReceived() {
        startLoading(true);
    }

    /**
     * Reloads with progress and records the card type name as the source of the reload.
     */
    @Override public void onInsightSelected(InsightCard card) {
        this.startLoading(true);
        tracker.trackClosedViewReloadFeedTapped(card.getCardType().name());
    }

    @Override public void onExpandChanged(boolean isExpanded) {
        tracker.trackClosedViewHoursTabTapped(isExpanded);
    }

    @Override public void onPositionClick(int position) {
        tracker.trackKeyStatsTabTapped(position);
    }

    /**
     * Without getActivity() or button info, this only logs; nothing opens and nothing is tracked.
     */
    @Override public void onInsightButtonClick(InsightCard card) {
        if (getActivity() == null || card.getButtonInfo() == null) {
            Log.w(TAG, "Insight button incorrectly configured for " + card.getCardType());
            return;
        }
        // The migration route goes to the host. Any other route becomes an intent, and a null
        // intent opens nothing.
        if (card.getButtonInfo().getKioskRoute() == KioskRoute.UBER_MIGRATION) {
            actionListener.onUberMigrationRequested();
        } else {
            Intent intentTo = KioskRouteIntents.buttonIntent(getActivity(), card.getButtonInfo());
            if (intentTo != null) {
                getActivity().startActivity(intentTo);
            }
        }

        // Tracking runs whether or not an activity was started; types not listed here are only
        // logged.
        switch (card.getCardType()) {
            case STORE_HOURS:
                tracker.trackUpdateOperatingHoursTapped();
                break;
            case SET_PREP_TIME:
                tracker.trackPrepTimeLearnMoreTapped(new PrepTimeFailureEvent
                        .Builder("Closed Mode Screen").build());
                break;
            case FOOD_FIGHT:
                tracker.trackFoodFightLearnMoreTapped(createClosedModeEvent().build());
                break;
            case ANNOUNCEMENT:
                tracker.trackAnnouncementButtonTapped(card.getData());
                break;
            case HOLIDAY_CARD:
                HolidayCardEvent.Builder eventBuilder = new HolidayCardEvent.Builder();
                // For this type the card's data is expected to be a HolidayCard, or the cast
                // throws.
                eventBuilder.withHolidayCard((HolidayCard)card.getData());
                tracker.trackHolidayCardUpdateHoursTapped(eventBuilder.build());
                break;
            case CLOSING_REPORT:
                tracker.trackClosedViewViewCompletedOrdersTapped();
                break;
            default:
                Log.i(TAG, "untracked insight type " + card.getCardType());
                break;
        }
    }

    /**
     * Replaces the adapter's cards with an empty list. This also runs each time the holiday prompt
     * reports a dismissal.
     */
    public void refreshInsights() {
        if (isReadyForUpdates()) {
            adapter.setInsights(new ArrayList<>());
        }
    }

    /**
     * The buttons do not close the dialog by themselves, so the negative handler dismisses it
     * explicitly while the positive one leaves it open; a touch outside also closes it.
     */
    public void showHolidayPrompt(HolidayCard holidayCard) {
        if (!isReadyForUpdates()) {
            return;
        }
        HolidayCardEvent.Builder holidayBuilder = new HolidayCardEvent.Builder();
        holidayBuilder.withHolidayCard(holidayCard);
        // Built once and shared by both button handlers.
        final HolidayCardEvent holidayEvent = holidayBuilder.build();
        AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder(getActivity(), ErrorType.HOLIDAY_CARD);
        alertBuilder.setDismissOutsideTouch(true);
        alertBuilder.setDismissOnButtonClick(false);

        // A null title or message leaves the builder's own setting in place.
        if (holidayCard.getDialogPromptTitle() != null) {
            alertBuilder.setTitle(holidayCard.getDialogPromptTitle());
        }

        if (holidayCard.getDialogPromptMsg() != null) {
            alertBuilder.setMessage(holidayCard.getDialogPromptMsg());
        }

        confirmDialog = alertBuilder.build();
        confirmDialog.setButtonListener(new NoOpEventListener() {
            @Override public void onPositiveClick() {
                // Expects getRegularHours to be non-null. Its segments are copied into special
                // hours for the holiday date.
                BaseHoursWrapper hours = holidayCard.getRegularHours();
                viewModel.createSpecialHours(
                        new SpecialHoursWrapper(holidayCard.getHolidayDate(), false, hours.getHoursSegmentList()));
                tracker.trackHolidayCardRegularHoursButtonTapped(holidayEvent);
            }

            @Override public void onNegativeClick() {
                // Closes the prompt before the host dismisses the holiday; the dismiss listener
                // then empties the cards.
                confirmDialog.dismiss();
                actionListener.dismissHoliday(holidayCard.getHolidayDate());
                tracker.trackHolidayCardDifferentHoursButtonTapped(holidayEvent);
            }
        });
        // Empties the card list each time the dialog reports a dismissal.
        confirmDialog.setDismissListener(dialogInterface -> refreshInsights());
        confirmDialog.show(getActivity().getSupportFragmentManager(), ErrorType.HOLIDAY_CARD.name());
    }

    @Override public void onFoodFightConfirmDismissed() {
        tracker.trackFoodFightConfirmDialogDismissed(createClosedModeEvent().build());
    }

    // Holiday Card Event Handling
    @Override public void onHolidayCardClick(HolidayCard holidayCard, boolean isClosed) {
        // Runs before the readiness check, so the view model gets the card even when the fragment
        // cannot update its views.
        viewModel.setHolidayCard(holidayCard);
        if (!isReadyForUpdates()) {
            return;
        }
        HolidayCardEvent.Builder holidayBuilder = new HolidayCardEvent.Builder();
        holidayBuilder.withHolidayCard(holidayCard);
        HolidayCardEvent holidayEvent = holidayBuilder.build();

        // When closed, special hours marked closed are created for the date. When open, the host
        // dismisses the holiday if there are no regular hours; otherwise the prompt lets the user
        // copy the regular hours.
        if (isClosed) {
            SpecialHoursWrapper specialHoursWrapper = new SpecialHoursWrapper(holidayCard.getHolidayDate());
            specialHoursWrapper.setClosed(true);
            viewModel.createSpecialHours(specialHoursWrapper);
            tracker.trackHolidayCardClosedButtonTapped(holidayEvent);
        } else {
            tracker.trackHolidayCardOpenButtonTapped(holidayEvent);
            if (viewModel.hasNoRegularHours()) {
                actionListener.dismissHoliday(holidayCard.getHolidayDate());
            } else {
                showHolidayPrompt(holidayCard);
            }
        }
    }

    /**
     * On ERROR, this runs onLoadFinished with the error flag and also tracks a holiday failure
     * event built from the result's data and network error. The tracking happens even when the
     * fragment cannot update its views.
     */
    public void handleSettingsResult(Result<String> shopSettings) {
        boolean holidayError = (shopSettings.getStatus() == Result.Status.ERROR);
        onLoadFinished(holidayError);
        if (holidayError) {
            HolidayCardEvent.Builder holidayBuilder = new HolidayCardEvent.Builder();
            holidayBuilder.withFailure(shopSettings.getData(), shopSettings.getNetworkError());
            tracker.trackHolidayCardErrorDialogShown(holidayBuilder.build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement InsightsActionListener; the rethrown exception names
            // the context.
            actionListener = (InsightsActionListener)context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement "
                    + InsightsActionListener.class.getSimpleName());
        }
    }

    /**
     * The application of getActivity() must be a MerchantApplication, or the cast throws.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MerchantApplication)getActivity().getApplication()).getAppComponent().inject(this);
        // A weight dialog made anew after a turn has lost the insight it was opened for, so it closes.
        Object restored = savedInstanceState == null ? null : getChildFragmentManager().findFragmentByTag(FoodFightDialog.TAG);
        if (restored instanceof FoodFightDialog) {
            ((FoodFightDialog) restored).dismiss();
        }
    }
}
