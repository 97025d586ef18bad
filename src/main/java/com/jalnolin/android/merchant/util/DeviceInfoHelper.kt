/*
 * Collects device facts for the merchant app: package versions, deploy target, battery state,
 * network addresses and signal, telephony identifiers and serial numbers. Each public method looks
 * up a system service through private helpers, and several return null when a runtime permission
 * is not granted. Signal strength and IP address branch on hasLocalNetworkConnectivity: when it is
 * true they read WifiManager, otherwise they read cellular cell info or the first non-loopback
 * IPv4 interface address. Serial numbers are gathered into an ordered map from system properties
 * and Build, and then the first non-empty value is picked. The object holds no state beyond its
 * log tag.
 */
package com.jalnolin.android.merchant.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.models.deviceinfo.DeployTarget
import com.jalnolin.android.merchant.base.models.deviceinfo.DeviceInfo.SerialNumberType
import com.jalnolin.android.merchant.base.models.deviceinfo.SerialNumberMap
import com.jalnolin.android.merchant.curbside.util.getHomePackageName
import com.jalnolin.android.merchant.curbside.util.isPlayStoreInstall
import com.jalnolin.android.merchant.network.hasLocalNetworkConnectivity
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.util.Collections
import java.util.LinkedHashMap

object DeviceInfoHelper {

    private val TAG = DeviceInfoHelper::class.java.name

    @JvmStatic
    fun isPackageInstalled(ctx: Context, packageName: String): Boolean {
        // An empty version name counts the same as a missing package, so an installed package that
        // declares no versionName reports false.
        val packageVersionName = getPackageVersionName(ctx, packageName)
        return !(packageVersionName == null || packageVersionName.isEmpty())
    }

    @JvmStatic
    fun isMdmDevice(context: Context): Boolean {
        return DeployTarget.isMdm(getDeployTarget(context))
    }

    fun isAffectedAndroidVersion(): Boolean {
        // True only for API 26 through 28 inclusive (O, O_MR1, P). getSerialNumberMap uses it to
        // decide whether to call Build.getSerial().
        val sdkInt = Build.VERSION.SDK_INT
        return sdkInt >= Build.VERSION_CODES.O && sdkInt <= Build.VERSION_CODES.P
    }

    fun isCharging(context: Context): Boolean {
        // Registering a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent and
        // subscribes to nothing, so there is nothing to unregister. A null intent maps to -1.
        val receiver = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val plugged = receiver?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        // Only AC and USB count as charging; any other plug value, including the -1 fallback,
        // gives false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
    }

    /**
     * retrieves the wifi signal strength
     */
    fun getWifiSignalStrength(context: Context): Int? {
        // Both branches require ACCESS_FINE_LOCATION, even the cellular path; without it the
        // result is null.
        return if (!hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            null
        } else {
            // With local connectivity this returns the Wi-Fi RSSI in dBm. Otherwise it returns the
            // first GSM cell's dBm, which is null if no GSM cell info is reported.
            if (getConnectivityManager(context).hasLocalNetworkConnectivity()) getWifiRssi(context) else getGsmSignalDbm(context)
        }
    }

    /**
     * retrieves the id of the device
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getDeviceId(ctx: Context): String? {
        // Returns null above API 26 as well as without READ_PHONE_STATE, so deviceId is read only
        // on O or lower.
        return if (!hasPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            null
        } else {
            getTelephonyManager(ctx).deviceId
        }
    }

    /**
     * retrieves the version name of the google mobile services package
     */
    fun getGmsVersionName(ctx: Context): String? {
        return getPackageVersionName(ctx, "com.google.android.gms")
    }

    /**
     * retrieves the phone serialnumber of the device
     */
    fun getSerialNumber(context: Context): String {
        // Returns an empty string when every collected serial is empty.
        return firstNonEmptySerial(getSerialNumberMap(context))
    }

    /**
     * Try and retrieve the serialnumber of the devcie
     */
    @SuppressLint("PrivateApi", "HardwareIds")
    fun getSerialNumberMap(context: Context): SerialNumberMap {
        val serialNumberMap = SerialNumberMap()

        // first try via reflection
        try {
            // android.os.SystemProperties is a hidden class, so it is reached by reflection.
            // get(key, default) returns the empty-string default when a property is unset, and
            // firstNonEmptySerial then skips that entry.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)


            // Properties are read and stored one after another. If a call throws, the later
            // properties are not stored, but the entries already put stay in the map.
            var fieldValue = get.invoke(c, "sys.serialnumber", "") as String
            serialNumberMap.put(SerialNumberType.SERIAL_NUMBER_TYPE_SYSTEM, fieldValue)
            Log.i(TAG, "Found serial number via field sys.serialnumber: $fieldValue")

            fieldValue = get.invoke(c, "ril.serialnumber", "") as String
            serialNumberMap.put(SerialNumberType.SERIAL_NUMBER_TYPE_RIL, fieldValue)
            Log.i(TAG, "Found serial number via field ril.serialnumber: $fieldValue")


            fieldValue = get.invoke(c, "gsm.sn1", "") as String
            serialNumberMap.put(SerialNumberType.SERIAL_NUMBER_TYPE_GSM_SN1, fieldValue)
            Log.i(TAG, "Found serial number via field gsm.sn1: $fieldValue")

            fieldValue = get.invoke(c, "ro.serialno", "") as String
            serialNumberMap.put(SerialNumberType.SERIAL_NUMBER_TYPE_RO, fieldValue)
            Log.i(TAG, "Found serial number via field ro.serialno: $fieldValue")


        } catch (ignored: Exception) {
            // Failures are logged and reported but not rethrown, so the Build-based steps below
            // still run.
            Log.e(TAG, "Error while trying to retrieve serial number via reflection:\n", ignored)
            CrashReporter.recordException(ignored)
        }

        // now attempt to retrieve it using the android api's

        if (isAffectedAndroidVersion() && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Build.getSerial() is called only on API 26–28 with READ_PHONE_STATE granted. In
            // every other case the BUILD entry is left to the Build.SERIAL fallback.
            val buildSerial = getReadPhoneStateSerialNumber()
            serialNumberMap.put(SerialNumberType.SERIAL_NUMBER_TYPE_BUILD, buildSerial)
        }

        // fall back to the Build.SERIAL field if no build serial number was found yet
        if (!serialNumberMap.containsKey(SerialNumberType.SERIAL_NUMBER_TYPE_BUILD)) {
            // Reached when the branch above stored nothing under BUILD, so BUILD ends up with one
            // value, taken from either getSerial() or Build.SERIAL.
            val buildSerial = Build.SERIAL
            serialNumberMap.put(SerialNumberType.SERIAL_NUMBER_TYPE_BUILD, buildSerial)
            Log.i(TAG, "Found serial number via field Build.SERIAL: " + buildSerial)
        }
        return serialNumberMap
    }


    /**
     * SerialNumberMap is passed as a LinkedHashMap, which iterates in insertion order. With the
     * puts in getSerialNumberMap, the system, RIL, gsm.sn1 and ro.serialno properties are tried
     * before the BUILD value. For example, if sys.serialnumber is empty and ril.serialnumber is
     * set, the RIL value is returned.
     */
    private fun firstNonEmptySerial(serialNumbers: LinkedHashMap<SerialNumberType, String>): String {
        for (value in serialNumbers.values) {
            if (value.isNotEmpty()) {
                return value
            }
        }
        return ""
    }


    /**
     * retrieves the phone number of the device
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getPhoneNumber(ctx: Context): String? {
        // Unlike getDeviceId and getSimSerialNumber there is no API-level cut-off; only the
        // permission is checked.
        return if (!hasPermission(ctx, android.Manifest.permission.READ_PHONE_STATE)) {
            null
        } else {
            getTelephonyManager(ctx).line1Number
        }
    }

    /**
     * retrieves the serial number of the sim card
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getSimSerialNumber(ctx: Context): String? {
        return if (!hasPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            null
        } else {
            getTelephonyManager(ctx).simSerialNumber
        }
    }

    fun getBatteryCapacity(context: Context): Int {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
        val batteryService = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return batteryService.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    @JvmStatic
    fun getDeployTarget(context: Context): DeployTarget {
        // A Play Store install takes precedence; only otherwise is the target mapped from the home
        // package name.
        if (isPlayStoreInstall(context)) {
            return DeployTarget.PLAY_STORE
        }
        return DeployTarget.getDeployTarget(getHomePackageName(context))
    }

    /**
     * retrieves the IP address of the device
     */
    fun getIpAddress(context: Context): String? {
        return if (!hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            null
        } else {
            // The Wi-Fi path converts WifiInfo's packed integer, while the data path scans the
            // network interfaces for an IPv4 address.
            if (getConnectivityManager(context).hasLocalNetworkConnectivity()) getWifiIpAddress(context) else dataNetworkIpAddress
        }
    }

    fun getWlanMacAddress(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (nif in Collections.list(interfaces)) {
                // Only the interface named wlan0 is considered; if none exists the loop ends and
                // null is returned.
                if (nif.name != "wlan0") continue
                // A wlan0 with no readable hardware address ends the search with null; other
                // interfaces are not checked.
                val macBytes = nif.hardwareAddress ?: return null

                val sb = StringBuilder()
                for (b in macBytes) {
                    // Each byte prints as two upper-case hex digits plus a colon, and negative
                    // bytes print as their unsigned value. For example, 0x0A and 0xAB give
                    // "0A:AB:". The trailing colon is removed below.
                    sb.append(String.format("%02X:", b))
                }

                if (sb.isNotEmpty()) {
                    sb.deleteCharAt(sb.length - 1)
                }
                return sb.toString()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving Mac Address")
            CrashReporter.recordException(e)
        }

        return null
    }

    /**
     * retrieves the SSID of the connected wifi network
     */
    fun getWifiSsid(context: Context): String? {
        return if (!hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            null
        } else {
            getWifiManager(context).connectionInfo.ssid
        }
    }

    private fun getPackageVersionName(context: Context, packageName: String): String? {
        return try {
            // Flags 0 request no extra package data. Any lookup failure, such as an unknown
            // package, maps to null.
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            Log.d(TAG, "Found package [$packageName] with version name: $versionName")
            versionName
        } catch (e: Exception) {
            Log.d(TAG, "Package [$packageName] not installed ")
            null
        }

    }

    @SuppressLint("MissingPermission")
    private fun getReadPhoneStateSerialNumber(): String {
        // Needs READ_PHONE_STATE, which getSerialNumberMap checks before calling this.
        val serial = Build.getSerial()
        Log.i(TAG, "Build.getSerial() is: $serial")
        return serial
    }

    private fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private val dataNetworkIpAddress: String?
        get() {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                // Interfaces are scanned in enumeration order, and the first one with a
                // non-loopback IPv4 address wins whatever its type. IPv6 addresses are ignored.
                for (networkInterface in Collections.list(interfaces)) {
                    val ipAddress = Collections.list(networkInterface.inetAddresses)
                            .filter { address -> !address.isLoopbackAddress && address is Inet4Address }
                            .firstOrNull()

                    if (ipAddress != null) {
                        return ipAddress.hostAddress
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error retrieving data network ip address")
                CrashReporter.recordException(e)
            }

            return null
        }

    @SuppressLint("MissingPermission")
    private fun getGsmSignalDbm(context: Context): Int? {
        val telephonyManager = getTelephonyManager(context)
        val cellInfos = telephonyManager.allCellInfo

        // Only CellInfoGsm entries are considered, and the first with a non-null dBm is returned.
        // The result is null if the cell list is null or has no GSM cells.
        return cellInfos?.firstNotNullOfOrNull { cellInfo ->
            (cellInfo as? CellInfoGsm)?.cellSignalStrength?.dbm
        }
    }

    private fun getTelephonyManager(context: Context): TelephonyManager {
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    private fun getWifiIpAddress(context: Context): String? {
        val wifiInfo = getWifiManager(context).connectionInfo
        val inet4Address = reverseBytesToInet4Address(wifiInfo.ipAddress)
        return inet4Address?.hostAddress
    }

    private fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private fun getWifiRssi(context: Context): Int {
        val wifiInfo = getWifiManager(context).connectionInfo
        return wifiInfo.rssi
    }

    private fun intToInet4Address(i: Int): Inet4Address? {
        // Splits the int high byte first, so 0xC0A80105 becomes [0xC0, 0xA8, 0x01, 0x05].
        // getByAddress with four bytes yields an Inet4Address.
        val bytes = byteArrayOf((i shr 24 and 0xFF).toByte(),
                (i shr 16 and 0xFF).toByte(),
                (i shr 8 and 0xFF).toByte(),
                (i and 0xFF).toByte())
        return try {
            InetAddress.getByAddress(bytes) as Inet4Address
        } catch (e: UnknownHostException) {
            e.message?.let { Log.e(TAG, it) }
            null
        }
    }

    private fun reverseBytesToInet4Address(i: Int): Inet4Address? {
        return intToInet4Address(Integer.reverseBytes(i))
    }

    fun hasSimCard(ctx: Context): Boolean {
        // No permission check is made here.
        return getTelephonyManager(ctx).hasIccCard()
    }

    fun hasPermission(ctx: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
    }
}
