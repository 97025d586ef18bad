/*
 * Registers the device with the server in one form post. The post carries hardware, power, network
 * and identity details, and the response body is discarded.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.base.models.deviceinfo.SerialNumberMap
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeviceApi {
    @FormUrlEncoded
    @POST("merchant_devices")
    fun registerDevice(
            @Field("identifier") identifier: String?,
            @Field("serial_number_list") serialNumbers: SerialNumberMap?,
            @Field("deploy_target") deployTarget: String,
            @Field("additional_info") additionalInfo: String,
            @Field("printer_connected") printerConnected: Boolean,
            @Field("power_connected") powerConnected: Boolean,
            @Field("battery_life") batteryLife: Int?,
            @Field("play_services_version") playServicesVersion: String?,
            @Field("imei_number") imeiNumber: String?,
            @Field("iccid_number") iccidNumber: String?,
            @Field("tablet_description") tabletDescription: String?,
            @Field("mac_address") macAddress: String?,
            @Field("network_ssid") networkSsid: String?,
            @Field("network_strength_dbm") networkStrength: Int?,
            @Field("ip_address") ipAddress: String?
    ): Call<Void>

}
