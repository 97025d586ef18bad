/*
 * Serializable model of a courier job, filled by Gson and read through public fields and derived
 * checks. Most helpers compute from the job's own fields plus the nested Order and the current
 * clock. Cancellation comes from cancelledBy, courier readiness from courierUuid and pickupEta,
 * and imminence from pickupEta against a one-minute window. The copy constructor rebuilds the
 * Order but shares every other reference, including the issues list that addStubbedOpenIssuesList
 * appends to.
 */
package com.jalnolin.android.merchant.service.model;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.curbside.util.LocaleUtils;
import com.jalnolin.android.merchant.service.model.issue.Issue;
import com.jalnolin.android.merchant.service.model.jobs.FulfillmentType;
import com.jalnolin.android.merchant.service.model.jobs.VehicleType;
import com.jalnolin.android.merchant.service.model.place.Image;

import com.jalnolin.android.merchant.util.DateTimeUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Top level job objects correspond to a courier job (delivery) that may or may not have
 * been assigned a courier yet.
 */
public class Job implements Serializable  {

  public static final String STUB_CANCELLED_BY = "stub_cancelled_by";

  /** Uuid of the test job, used to identify it at runtime */
  public static final String TEST_JOB_UUID = "test_job_uuid";

  public String uuid;
  @SerializedName("created_dt") public Date mCreatedDate;

  public String currencyType;
  public String customerName;

  public String courierUuid;
  public String courierName;

  public Image courierImage;
  public Image customerImage;
  /**
   * Gates isCourierArrivingNow, which returns false unless this is true.
   */
  boolean pickupIsImminent;

  @SerializedName("needs_substitution_reconfirm") public boolean needsSubstitutionReconfirm;

  public Date pickupEta;

  public Order order;
  public List<PricingLineItem> pricingLineItems = new ArrayList<>();
  public List<Issue> issues;
  public List<Issue> customerIssues;
  private String cancelledBy;

  private String fulfillmentType;
  @SerializedName("vehicle_type") public String vehicleType;
  @SerializedName("delivery_location_text") private String deliveryLocationText;
  @SerializedName("courier_transport_display_string")
  public String courierTransportDisplayStr;
  @SerializedName("is_curbside_checked_in") public boolean isCurbsideCheckedIn;
  @SerializedName("place_handoff_type") public String placeHandoffType;

  /**
   * Creates the list only when absent, then appends every element, duplicates included. A null
   * argument makes addAll throw, and when issues is shared with a copied Job, both jobs see the
   * additions.
   */
  public void addStubbedOpenIssuesList(List<Issue> issues) {
    if (this.issues == null) {
      this.issues = new ArrayList<>();
    }
    this.issues.addAll(issues);
  }

  public String getDeliveryLocationText() {
    return deliveryLocationText;
  }

  /**
   * Returns an empty string when there is no order or ready date. Otherwise it formats with
   * TIME_FORMAT_PICKUP, so a ready time of 14:05 gives 2:05 followed by the locale's PM marker.
   */
  public String getFormattedReadyTime() {
    if (order == null || order.readyDate == null) {
      return "";
    } else {
      return LocaleUtils.createDateFormat(TIME_FORMAT_PICKUP).format(order.readyDate);
    }
  }

  public String getFulfillmentType() {
    return fulfillmentType;
  }

  /** Returns the order number via Order, defaulting to -1 if null */
  public int getOrderNumber() {
    return order == null ? -1 : order.orderNumber;
  }

  /**
   * Null means no ETA; otherwise the long from DateTimeUtils.minutesUntil is narrowed to int.
   */
  public Integer getPickupEtaMins() {
    if (pickupEta == null) return null;
    return (int) DateTimeUtils.minutesUntil(pickupEta);
  }

  /** Returns the smallest resolution url of an Image object, if it exists. */
  public String getSmallestCourierImageUrl() {
    return Image.getSmallestResolutionUrl(courierImage);
  }

  public String getSmallestCustomerImageUrl() {
    return Image.getSmallestResolutionUrl(customerImage);
  }

  /** Returns true if any issue of this job is a halting issue. */
  public boolean hasHaltingIssues() {
    if (issues != null) {
      for (Issue issue : issues) {
        if (issue.isHaltingIssue()) return true;
      }
    }
    return false;
  }

  /**
   * Reads order without a null check, so it needs a job whose order is set. It is true only for
   * the ERROR status.
   */
  public boolean hasPOSSyncError() {
    return order.getExternalStatus() == Order.ExternalStatus.ERROR;
  }

  /**
   * Needs both a non-empty courierUuid and a pickupEta; either one missing gives false.
   */
  public boolean hasValidCourier() {
    return (!TextUtils.isEmpty(courierUuid) && pickupEta != null);
  }

  /** Returns true if a job is marked as cancelled */
  public boolean isCancelled() {
    // Calling setIsCancelled with null or an empty string makes this false again.
    return !Strings.isNullOrEmpty(cancelledBy);
  }

  /**
   * Returns true if a given Job is coming in under a threshold of time, indicating an imminent pickup.
   */
  public boolean isCourierArrivingNow() {
    if (pickupEta != null && pickupIsImminent) {
      // Milliseconds until the ETA, negative once it has passed. The offset it is compared with is
      // 60,000 ms, so an ETA 45 s away (45,000) or one already past counts as arriving.
      long differenceInTime = pickupEta.getTime() - System.currentTimeMillis();
      return differenceInTime <= COURIER_IMMINENT_OFFSET_IN_SECONDS;
    }
    return false;
  }

  public boolean isPickupJob() {
    return FulfillmentType.PICKUP.getServerKey().equals(fulfillmentType);
  }

  public boolean isRoverJob() {
    // The null check comes first, so a job without a vehicle type is not a rover job.
    return vehicleType != null && vehicleType.equals(VehicleType.VEHICLE_TYPE_ROVER.getType());
  }

  /** Returns true if this job is the test job */
  public boolean isTestJob() {
    return TEST_JOB_UUID.equals(uuid);
  }

  public void setIsCancelled(final String cancelledBy) {
    this.cancelledBy = cancelledBy;
  }

  public Job() {}

  /** Copy constructor */
  public Job(final Job job) {
    uuid = job.uuid;
    mCreatedDate = job.mCreatedDate;
    currencyType = job.currencyType;
    customerName = job.customerName;

    courierUuid = job.courierUuid;
    courierName = job.courierName;

    courierImage = job.courierImage;
    customerImage = job.customerImage;
    pickupIsImminent = job.pickupIsImminent;

    needsSubstitutionReconfirm = job.needsSubstitutionReconfirm;

    pickupEta = job.pickupEta;

    order = new Order(job.order);
    pricingLineItems = job.pricingLineItems;
    issues = job.issues;
    customerIssues = job.customerIssues;
    cancelledBy = job.cancelledBy;
    fulfillmentType = job.fulfillmentType;
    vehicleType = job.vehicleType;

    deliveryLocationText = job.deliveryLocationText;

    courierTransportDisplayStr = job.courierTransportDisplayStr;
    isCurbsideCheckedIn = job.isCurbsideCheckedIn;
    placeHandoffType = job.placeHandoffType;
  }

  public static class PricingLineItem implements Serializable {
    public String name;
    public BigDecimal value;
    public boolean isTotal;
  }

  /**
   * Holds 60,000 milliseconds from TimeUnit.MINUTES.toMillis(1), matching the millisecond
   * difference computed in isCourierArrivingNow.
   */
  private static final long COURIER_IMMINENT_OFFSET_IN_SECONDS = TimeUnit.MINUTES.toMillis(1);
  private static final String TIME_FORMAT_PICKUP = "h:mm a";
}
