package com.jalnolin.android.merchant.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Deserialized model of an http response, holding the http status code, the payload
 * and the action.
 */
public class GenericResponse<T> {
  /**
   * Read from the JSON key "status"; payload and action use their own field names.
   */
  @SerializedName("status") public int httpCode;
  public T payload;
  public String action;

  @Override public String toString() {
    return "GenericResponse{" +
        "payload=" + payload +
        ", httpCode=" + httpCode +
        ", action='" + action + '\'' +
        '}';
  }
}
