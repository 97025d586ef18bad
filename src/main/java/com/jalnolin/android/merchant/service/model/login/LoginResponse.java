package com.jalnolin.android.merchant.service.model.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("api_key")
    private String apiKey;

    /**
     * No-arg constructor for Gson; apiKey stays null if "api_key" is absent.
     */
    public LoginResponse() {
    }

    /**
     * Get api key returned from server
     * @return api key
     */
    public String getApiKey() {
        return apiKey;
    }

}
