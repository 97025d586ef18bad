/*
 * Collects analytics attributes about a job's manifest into an EventParams object. A
 * ManifestBuilder is created from a Job, which fills the identifying fields, and optional chained
 * setters then add failure, confirmation, timing and prep time details as text. build() hands the
 * builder to the private constructor, which copies each of the seventeen values into putAttribute
 * under a fixed label, so every label is passed even when its value was never set and is still
 * null.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.analytics.EventParams;
import com.jalnolin.android.merchant.service.model.Job;
import com.jalnolin.android.merchant.util.DecimalUtils;

public class JobManifestReport extends EventParams {
  private JobManifestReport(ManifestBuilder builder) {
    putAttribute("Job UUID", builder.jobUuid);
    putAttribute("Order State", builder.orderState);
    putAttribute("Fulfillment Type", builder.fulfillmentType);
    putAttribute("Order Items Count", builder.orderItemsCount);
    putAttribute("Requires Prep Time", builder.requiresPrepTime);
    putAttribute("Suggested Prep Time", builder.suggestedPrepTime);
    putAttribute("Adjusted Prep Time", builder.adjustedPrepTime);
    putAttribute("Prep Time Adjustment Change", builder.prepTimeAdjustmentChange);
    putAttribute("Requested Early Pickup", builder.requestedEarlyPickup);
    putAttribute("Resolution Type", builder.resolutionType);
    putAttribute("Minutes Early", builder.minutesEarly);
    putAttribute("Minutes Late", builder.minutesLate);
    putAttribute("Failure Reason", builder.failureReason);
    putAttribute("Failure Code", builder.failureCode);
    putAttribute("Order Confirmation Mode", builder.orderConfirmationMode);
    putAttribute("Type", builder.type);
    putAttribute("Adjust Ready Time Type", builder.adjustReadyTimeType);
  }

  public static class ManifestBuilder {
    private String jobUuid;
    private String orderState;
    private String fulfillmentType;
    private String orderItemsCount;
    private String requiresPrepTime;
    private String suggestedPrepTime;
    private String adjustedPrepTime;
    private String prepTimeAdjustmentChange;
    private String requestedEarlyPickup;
    private String resolutionType;
    private String minutesEarly;
    private String minutesLate;
    private String failureReason;
    private String failureCode;
    private String orderConfirmationMode;
    private String type;
    private String adjustReadyTimeType;

    /**
     * When the job or its order is null, only failureReason is filled and all other fields stay
     * null; a later setFailure call replaces that message.
     */
    public ManifestBuilder(Job job) {
      if (job == null || job.order == null) {
        failureReason = "Job or Order was null!";
        return;
      }
      jobUuid = job.uuid;
      if (job.order.state != null) {
        orderState = job.order.state.toString();
      } else {
        // A missing state is reported as the literal text "Null" instead of leaving the attribute
        // null.
        orderState = "Null";
      }
      orderItemsCount = String.valueOf(job.order.getTotalItemCount());
      fulfillmentType = job.getFulfillmentType();
    }

    /**
     * Each call makes a new report from the builder's current values, so setters applied after one
     * build show up only in later builds.
     */
    public JobManifestReport build() {
      return new JobManifestReport(this);
    }

    public ManifestBuilder setAdjustReadyTimeType(String type) {
      adjustReadyTimeType = type;
      return this;
    }

    /**
     * A null failureCode leaves any earlier code untouched, while failureReason is always
     * overwritten, even with null.
     */
    public ManifestBuilder setFailure(String failureReason, Integer failureCode) {
      this.failureReason = failureReason;
      if (failureCode != null) {
        this.failureCode = String.valueOf(failureCode);
      }
      return this;
    }

    public ManifestBuilder setOrderConfirmationMode(String orderConfirmationMode, String type) {
      this.orderConfirmationMode = orderConfirmationMode;
      this.type = type;
      return this;
    }

    /**
     * resolutionType is stored before the null check, so it is kept even when minutes is null.
     * Positive minutes count as early: 10 gives requestedEarlyPickup "true" and minutesEarly "10".
     * Zero or negative takes the late branch, so -5 gives "false" and minutesLate "-5", sign
     * included.
     */
    public ManifestBuilder setEarlyLateMinutes(Integer minutes, String resolutionType) {
      this.resolutionType = resolutionType;
      if (minutes == null) {
        return this;
      }
      if (minutes > 0) {
        requestedEarlyPickup = String.valueOf(true);
        minutesEarly = String.valueOf(minutes);
      } else {
        requestedEarlyPickup = String.valueOf(false);
        minutesLate = String.valueOf(minutes);
      }

      return this;
    }

    public ManifestBuilder setPrepTime(boolean requiresPrepTime, int adjustedPrepTime, int suggestedPrepTime) {
      this.requiresPrepTime = String.valueOf(requiresPrepTime);
      this.suggestedPrepTime = String.valueOf(suggestedPrepTime);
      this.adjustedPrepTime = String.valueOf(adjustedPrepTime);
      // The adjustment is whatever DecimalUtils.percentDifference returns for the adjusted time
      // against the suggested one, stored in its string form.
      this.prepTimeAdjustmentChange = String.valueOf(DecimalUtils.percentDifference(adjustedPrepTime, suggestedPrepTime));

      return this;
    }
  }
}
