package com.jalnolin.android.merchant.service.model;

import com.google.gson.annotations.SerializedName;

import shared.common.android.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of GSON models for deserializing a list of completed deliveries.
 */
public class DeliveriesResponse {

  @SerializedName("jobs") private List<CompletedJob> mJobs = new ArrayList<>();

  public List<CompletedJob> getJobs() {
    // When CollectionUtils.isEmpty(mJobs) holds, callers get a new empty list, so changes to it never reach mJobs.
    return CollectionUtils.isEmpty(mJobs) ? new ArrayList<>() : mJobs;
  }
}
