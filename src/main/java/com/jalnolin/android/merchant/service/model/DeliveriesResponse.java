package com.jalnolin.android.merchant.service.model;

import com.google.gson.annotations.SerializedName;

import d.c.a.a.b.a;

import java.util.ArrayList;
import java.util.List;

/**
 * List of GSON models for deserializing a list of completed deliveries.
 */
public class DeliveriesResponse {

  @SerializedName("jobs") private List<CompletedJob> mJobs = new ArrayList<>();

  public List<CompletedJob> getJobs() {
    // When a.a(mJobs) holds, callers get a new empty list, so changes to it never reach mJobs.
    return a.a(mJobs) ? new ArrayList<>() : mJobs;
  }
}
