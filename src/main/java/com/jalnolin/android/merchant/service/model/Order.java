package com.jalnolin.android.merchant.service.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import shared.common.android.util.collection.CollectionUtils;
import com.jalnolin.android.merchant.util.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds properties that encompasses an order that is to be delivered.
 */
public class Order implements Serializable {
    /**
     * Gson maps these server strings; a value not listed here parses to a null state.
     */
    public enum State {
        @SerializedName("new") NEW,
        @SerializedName("confirmed") CONFIRMED,
        @SerializedName("ready_unassigned") READY_UNASSIGNED,
        @SerializedName("ready") READY
    }

    public enum ExternalStatus {
        CREATED("created"),
        SUCCESS("success"),
        ERROR("error"),
        /**
         * NONE is not matched by its text; getExternalStatus returns it for a null or unrecognised
         * status.
         */
        NONE("");

        String statusText;

        ExternalStatus(String statusText) {
            this.statusText = statusText;
        }

        public String getStatusText() {
            return statusText;
        }
    }

    public int orderNumber;
    public String currencyType;
    public State state;

    /** List of actual items in the order */
    public List<OrderItem> items = new ArrayList<>();

    @SerializedName("ready_dt") public Date readyDate;
    @SerializedName("complete_dt") public Date completedDate;
    @SerializedName("utensil_count") public Integer utensilCount;
    @SerializedName("external_api_status") public String externalApiStatus;

    /** Returns the OrderItem given the uuid passed in.
     * Returns null if no match found.
     * @param uuid the target uuid of the OrderItem to be returned
     * @return null if the item is not found, the matching item otherwise.
     * */
    public OrderItem findOrderItemById(String uuid) {
        // An empty uuid or an item list for which a.a is true returns null without scanning; if
        // uuids repeat, the first match wins.
        if (TextUtils.isEmpty(uuid) || CollectionUtils.isEmpty(items)) return null;
        for (OrderItem orderItem : items) {
            if (orderItem.uuid.equals(uuid)) {
                return orderItem;
            }
        }
        return null;
    }

    /** Returns the difference in minutes to the order complete time. It can be negative
     * if the completed time is in the past. Returns null if the completed time is null
     * or the difference can't be computed.
     */
    public Integer getCompleteOrderDateMinsDiff() {
        return calculateTimeDiff(completedDate);
    }

    public ExternalStatus getExternalStatus() {
      // A null status maps to NONE before equals is called on it.
      if (externalApiStatus == null) return ExternalStatus.NONE;

      if (externalApiStatus.equals(ExternalStatus.CREATED.getStatusText())) {
        return ExternalStatus.CREATED;
      }

      if (externalApiStatus.equals(ExternalStatus.SUCCESS.getStatusText())) {
        return ExternalStatus.SUCCESS;
      }

      if (externalApiStatus.equals(ExternalStatus.ERROR.getStatusText())) {
        return ExternalStatus.ERROR;
      }

      // Any other value falls back to NONE; the comparison is case-sensitive.
      return ExternalStatus.NONE;
    }

    /** Returns the minutes to the ready time. */
    public Integer getReadyInMinutes() {
        return (int) DateTimeUtils.minutesUntil(readyDate);
    }

    /** Returns the difference in minutes to the order ready time. It can be negative
     * if the ready time is in the past. Returns null if the ready time is null
     * or the difference can't be computed.
     */
    public Integer getReadyTimeMinsDiff() {
        return calculateTimeDiff(readyDate);
    }

    /** Iterates the item list and returns the sum total count */
    public int getTotalItemCount() {
        int count = 0;
        for (OrderItem item : items) {
            // Items of quantity 2 and 3 give 5; an item with quantity 0 adds nothing.
            count += item.quantity;
        }

        return count;
    }

    /** Returns a list of order items, where 1 OrderItem represents 1 quantity */
    public List<OrderItem> getUnrolledItems() {
        // The list is built while holding this order's lock; the wrapper then synchronizes each
        // call on the returned list.
        return Collections.synchronizedList(buildUnrolledItemsList());
    }

    /** Returns true if the completed dt is in the past */
    public boolean isCompleteTimeInPast() {
        // Uses >=, so a completed time exactly equal to now already counts as past.
        return completedDate != null && System.currentTimeMillis() >= completedDate.getTime();
    }

    /** Returns true if the ready time is in the past */
    public boolean isReadyTimeInPast() {
        return readyDate != null && System.currentTimeMillis() >= readyDate.getTime();
    }

    public Order() { }

    public Order(final Order other) {
        this.orderNumber = other.orderNumber;
        this.currencyType = other.currencyType;
        // currencyType is set before the loop because each copied item is created with it.
        this.state = other.state;

        // Copy all OrderItems to this Order
        for (OrderItem item : other.items) {
            // Each item is copied with this order's currency, so the copy shares no OrderItem with
            // the source.
            this.items.add(new OrderItem(item, this.currencyType));
        }

        this.readyDate = other.readyDate;
        this.completedDate = other.completedDate;
        this.utensilCount = other.utensilCount;
        this.externalApiStatus = other.externalApiStatus;
    }

    /** Builds a list with one OrderItem, of quantity 1, per unit of each item's quantity */
    private synchronized List<OrderItem> buildUnrolledItemsList() {
        List<OrderItem> unrolledItems = new LinkedList<>();
        for (OrderItem item : items) {
            // An item of quantity 3 yields three copies of quantity 1; a quantity of 0 or less
            // yields none.
            for (int i = 0; i < item.quantity; i++) {
                OrderItem orderItem = new OrderItem(item, currencyType);
                orderItem.quantity = 1;
                unrolledItems.add(orderItem);
            }
        }
        return unrolledItems;
    }

    private Integer calculateTimeDiff(Date date) {
        if (date == null) return null;
        try {
            long differenceInTime = date.getTime() - System.currentTimeMillis();
            // Truncates toward zero: 90 s ahead gives 1, 90 s past gives -1, and under a minute
            // either way gives 0.
            return (int) TimeUnit.MILLISECONDS.toMinutes(differenceInTime);
        } catch(Exception e) {
            // Any failure is logged and ends in a null result instead of propagating.
            Log.e(TAG, "Error computing Time Diff: ", e);
        }

        return null;
    }

    private static final String TAG = Order.class.getSimpleName();
}
