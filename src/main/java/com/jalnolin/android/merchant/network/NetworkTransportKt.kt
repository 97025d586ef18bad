/*
 * ConnectivityManager extensions that classify a network's transport and test whether the active
 * network is local (Wi-Fi or Ethernet) with internet capability.
 */
package com.jalnolin.android.merchant.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Checked in the order Wi-Fi, cellular, Ethernet, so a network with both Wi-Fi and cellular maps
 * to WIFI; a null network, missing capabilities or any other transport gives UNKNOWN.
 */
fun ConnectivityManager.getAvailableTransportType(network: Network?): NetworkType {
    return network?.let {
        getNetworkCapabilities(it)?.let { networkCapabilities ->
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.LTE
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
                else -> NetworkType.UNKNOWN
            }
        }
    } ?: NetworkType.UNKNOWN
}

/**
 * Returns false when there is no active network or when only cellular is present.
 */
fun ConnectivityManager.hasLocalNetworkConnectivity(): Boolean {
    return getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    } ?: false
}
