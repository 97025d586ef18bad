/*
 * Keeps the current JobsResponse together with at most one pending job held outside it. Each time
 * a response is set, the pending job is appended to that response's job list, so it stays visible
 * across refreshes until cancelPendingJob or clear drops it. removeJob, replaceJob and
 * cancelPendingJob use the stored response directly, so one of setJobsResponse, setPendingJob or
 * getJobsResponse must have run first. The static helpers build a sample job, either parsed from a
 * raw resource or assembled in code from created items, options and pricing lines.
 */
package com.jalnolin.android.merchant.appcore;

import android.content.Context;
import android.util.Log;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.service.model.Job;
import com.jalnolin.android.merchant.service.model.JobsResponse;
import com.jalnolin.android.merchant.service.model.Order;
import com.jalnolin.android.merchant.service.model.OrderItem;
import com.jalnolin.android.merchant.service.model.place.Image;
import com.jalnolin.android.merchant.service.model.place.ImageResolution;
import com.jalnolin.android.merchant.util.AppUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class JobsCache {
  private static final String TAG = "l";
  private JobsResponse jobsResponse = null;
  /**
   * Job re-added to every response passed to setJobsResponse; null means there is none.
   */
  private Job pendingJob;

  public JobsCache() {
  }

  /**
   * Called only from setJobsResponse. Nothing checks whether the job is already in the list, so
   * setting the same response object twice appends it twice.
   */
  private void appendPendingJob() {
    if (this.hasPendingJob()) {
      this.jobsResponse.getJobs()
              .add(this.pendingJob);
    }
  }

  /**
   * The pricing lines are literal values and are not computed from the items; they add up as 77 +
   * 7.50 + 2.32 = 86.82, the Total line.
   */
  private static Job createMockJob() {
    Job mockJob = new Job();

    mockJob.uuid = "test_job_uuid";
    mockJob.customerName = "Customer Name";

    mockJob.courierImage = new Image();
    ImageResolution resolution = new ImageResolution();
    resolution.url =
            "https://images.merchant.example/288x288/smart/orig.png";
    mockJob.courierImage.resolutions = Collections.singletonList(resolution);

    mockJob.order = new Order();
    mockJob.order.state = Order.State.NEW;

    OrderItem item = JobsCache.createOrderItem("Margherita", 1, 14f);
    // Each item gets a fresh random uuid, and knapsackProductUuid is set to that same string so
    // both identifiers match.
    item.uuid = UUID.randomUUID()
            .toString();
    item.knapsackProductUuid = item.uuid;

    OrderItem.OptionGroup opt = new OrderItem.OptionGroup();
    opt.name = "Toppings";

    // Arrays.asList returns a fixed-size list, so later code cannot add options to this group,
    // unlike the default list used for Extras below.
    opt.options = Arrays.asList(
            JobsCache.createOption("Arugula", 3f),
            JobsCache.createOption("Fra’Mani Salame Piccante", 3f),
            JobsCache.createOption("Hen of the Woods Mushrooms", 3f),
            JobsCache.createOption("Housemade Fennel Sausage", 3f),
            JobsCache.createOption("Prosciutto di Parma", 3f));
    item.optionGroups.add(opt);

    mockJob.order.items.add(item);

    item = createOrderItem("Broccoli Raab", 2, 17f);
    item.uuid = UUID.randomUUID()
            .toString();
    item.knapsackProductUuid = item.uuid;

    opt = new OrderItem.OptionGroup();
    opt.name = "Extras";
    // Relies on a new OptionGroup, like a new OrderItem and Order, starting with a non-null
    // mutable list.
    opt.options.add(JobsCache.createOption("Salt-Packet Anchovies", 1f));
    item.optionGroups.add(opt);

    mockJob.order.items.add(item);

    item = JobsCache.createOrderItem("Belfiore Burrate", 1, 12f);
    item.uuid = UUID.randomUUID()
            .toString();
    item.knapsackProductUuid = item.uuid;
    item.specialInstructions = "Extra crostini please!";

    mockJob.order.items.add(item);

    mockJob.pricingLineItems.add(JobsCache.createPricingLineItem("Subtotal", 77f, false));
    mockJob.pricingLineItems.add(JobsCache.createPricingLineItem("Tax", 7.50f, false));
    mockJob.pricingLineItems.add(JobsCache.createPricingLineItem("Custom Fees", 2.32f, false));
    mockJob.pricingLineItems.add(JobsCache.createPricingLineItem("Total", 86.82f, true));

    mockJob.mCreatedDate = new Date();
    return mockJob;
  }

  /**
   * A null context gives the in-code job. Otherwise the raw resource is parsed into a Job, and any
   * exception is logged, reported and replaced by the in-code job. Both paths stamp the created
   * date with the current time.
   */
  public static Job loadTestJob(Context context) {
    if (context == null) {
      return JobsCache.createMockJob();
    }
    try {
      Job job =
              AppUtils.fromRawResource(context, R.raw.mock_training_order, Job.class);
      job.mCreatedDate = new Date();
      return job;
    } catch (Exception e) {
      Log.e(TAG, "Error while generating test job from raw resource: ", e);
      CrashReporter.recordException(e);
      return JobsCache.createMockJob();
    }
  }

  private boolean hasPendingJob() {
    return this.pendingJob != null;
  }

  public static OrderItem.OptionGroup.Option createOption(String name, float price) {
    OrderItem.OptionGroup.Option opt = new OrderItem.OptionGroup.Option();
    opt.productUuid = UUID.randomUUID()
            .toString();
    opt.name = name;
    // new BigDecimal(float) keeps the float's exact binary value: 3f gives exactly 3, while 2.32f
    // gives a long expansion close to 2.32.
    opt.price = new BigDecimal(price);
    return opt;
  }

  public static OrderItem createOrderItem(String name, int quantity, float price) {
    OrderItem item = new OrderItem();
    item.name = name;
    item.quantity = quantity;
    item.basePrice = new BigDecimal(price);
    return item;
  }

  public static Job.PricingLineItem createPricingLineItem(String name, float price, Boolean isTotal) {
    Job.PricingLineItem lineItem = new Job.PricingLineItem();
    lineItem.name = name;
    lineItem.value = new BigDecimal(price);
    lineItem.isTotal = isTotal;
    return lineItem;
  }

  public void clear() {
    this.jobsResponse = null;
    this.pendingJob = null;
  }

  /**
   * Returns false when there is no pending job. Otherwise it removes that job from the response by
   * equals and forgets it, so later responses no longer get it appended.
   */
  public boolean cancelPendingJob() {
    if (this.pendingJob == null) {
      return false;
    }

    this.removeJob(this.pendingJob);
    this.pendingJob = null;
    return true;
  }

  /**
   * Creates a response with constructor argument true on first use, or after clear, and returns
   * the same object until it is replaced.
   */
  public JobsResponse getJobsResponse() {
    if (this.jobsResponse == null) {
      this.jobsResponse = new JobsResponse(true);
    }
    return this.jobsResponse;
  }

  /**
   * List.remove drops only the first equal element and does nothing if the job is absent.
   */
  public void removeJob(Job job) {
    this.jobsResponse.getJobs()
            .remove(job);
  }

  /**
   * Matches by uuid, which must be non-null on the argument, and replaces only the first match in
   * place, keeping its position. If no job matches, the list is left unchanged.
   */
  public void replaceJob(Job job) {
    List<Job> jobs = this.jobsResponse.getJobs();
    for (int i = 0; i < jobs.size(); i++) {
      Job cachedJob = jobs.get(i);
      if (job.uuid.equals(cachedJob.uuid)) {
        jobs.set(i, job);
        break;
      }
    }
  }

  public void setJobsResponse(JobsResponse jobsResponse) {
    this.jobsResponse = jobsResponse;

    this.appendPendingJob();
  }

  /**
   * When a response already exists, the job is not added to it now, only when the next
   * setJobsResponse runs. A previous pending job that is already in the list stays there.
   */
  public void setPendingJob(Job job) {
    this.pendingJob = job;
    // If there are no other jobs in the cache, wrap the job in a JobsResponse.
    if (this.jobsResponse == null) {
      this.setJobsResponse(new JobsResponse());
    }
  }
}
