/*
 * Serializable order summary nested in CompletedJob. Gson maps order_number and currency_type, and
 * items starts empty unless deserialization replaces it.
 */
package com.jalnolin.android.merchant.service.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompletedOrder implements Serializable {
    @SerializedName("order_number") public int orderNumber;
    @SerializedName("currency_type") public String currencyType;

    public List<OrderItem> items = new ArrayList<>();
}
