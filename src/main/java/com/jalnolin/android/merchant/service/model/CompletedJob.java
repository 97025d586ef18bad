/*
 * Serializable model of a finished or cancelled job, with fields mapped from snake_case JSON keys
 * and read through getters. Instances come either from Gson or from CompletedJobBuilder, whose
 * build copies the builder's fields into a fresh object. getOrderNumber and isPickupJob derive
 * their values from the nested CompletedOrder and the fulfillment type string.
 */
package com.jalnolin.android.merchant.service.model;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.service.model.jobs.FulfillmentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Partial model for a completed job.
 */
public class CompletedJob implements Serializable {

  /**
   * Values of the JSON "state" key. Under Gson's usual enum handling, a string matching none of
   * the three names leaves mState null.
   */
  public enum State {
    @SerializedName("in_delivery") IN_DELIVERY,
    @SerializedName("completed") COMPLETED,
    @SerializedName("cancelled") CANCELLED
  }

  @SerializedName("uuid") private String mUUID;
  @SerializedName("state") private State mState;
  @SerializedName("created_dt") private Date mCreatedDate;
  @SerializedName("currency_type") private String mCurrencyType;
  @SerializedName("fulfillment_type") private String mFulfillmentType;
  @SerializedName("customer_name") private String mCustomerName;
  @SerializedName("cancelled_by") private String mCancelledBy;
  @SerializedName("order") private CompletedOrder mOrder;
  /**
   * Public and pre-filled with an empty list, but Gson or build can replace it. build passes the
   * builder's list, which is null if pricingLineItems was never called.
   */
  @SerializedName("pricing_line_items") public List<Job.PricingLineItem> mPricingLineItems = new ArrayList<>();

  public String getCancelledBy() { return mCancelledBy; }

  public Date getCreatedDate() { return mCreatedDate; }

  public String getCurrencyType() { return mCurrencyType; }

  public String getCustomerName() { return mCustomerName; }

  public String getFulfillmentTypeString() { return mFulfillmentType; }

  public CompletedOrder getOrder() { return mOrder; }

  /**
   * Returns -1 when no order was deserialized or built, so callers treat -1 as "no order number"
   * rather than a real one.
   */
  public int getOrderNumber() {
    return mOrder == null ? -1 : mOrder.orderNumber;
  }

  public List<Job.PricingLineItem> getPricingLineItems() {
    return mPricingLineItems;
  }

  public State getState() { return mState; }

  public String getUUID() { return mUUID; }

  /**
   * Compares against the server key of FulfillmentType.PICKUP, so a null or unknown
   * mFulfillmentType yields false.
   */
  public boolean isPickupJob() {
    return FulfillmentType.PICKUP.getServerKey().equals(mFulfillmentType);
  }

  /**
   * Fluent builder: each setter stores its argument and returns this, so calls chain in any order,
   * and fields never set stay null.
   */
  public static class CompletedJobBuilder {

    private String mUUID;
    private String mFulfillmentType;
    private State mState;
    private Date mCreatedDate;
    private CompletedOrder mOrder;
    private String mCustomerName;
    private String mCancelledBy;
    private List<Job.PricingLineItem> mPricingLineItems;

    public CompletedJobBuilder uuid(final String uuid) {
      mUUID = uuid;
      return this;
    }

    public CompletedJobBuilder state(final State state) {
      mState = state;
      return this;
    }

    public CompletedJobBuilder createdDate(final Date createdDate) {
      mCreatedDate = createdDate;
      return this;
    }

    public CompletedJobBuilder fulfillmentType(final String type) {
      mFulfillmentType = type;
      return this;
    }

    public CompletedJobBuilder order(final CompletedOrder order) {
      mOrder = order;
      return this;
    }

    public CompletedJobBuilder customerName(final String customerName) {
      mCustomerName = customerName;
      return this;
    }

    public CompletedJobBuilder cancelledBy(final String cancelledBy) {
      mCancelledBy = cancelledBy;
      return this;
    }

    public CompletedJobBuilder pricingLineItems(final List<Job.PricingLineItem> lineItems) {
      mPricingLineItems = lineItems;
      return this;
    }

    /**
     * Creates a new CompletedJob on each call but assigns references, so the order and list
     * objects are shared with the builder and with every job it builds. mCurrencyType is never
     * assigned, so built jobs report a null currency.
     */
    public CompletedJob build() {
      CompletedJob completedJob = new CompletedJob();
      completedJob.mUUID = mUUID;
      completedJob.mCreatedDate = mCreatedDate;
      completedJob.mOrder = mOrder;
      completedJob.mPricingLineItems = mPricingLineItems;
      completedJob.mCustomerName = mCustomerName;
      completedJob.mCancelledBy = mCancelledBy;
      completedJob.mState = mState;
      completedJob.mFulfillmentType = mFulfillmentType;
      return completedJob;
    }
  }
}
