/*
 * Tracks internet-capable networks through a ConnectivityManager callback that is registered when
 * the view model is created and unregistered in onCleared. Each availability change is posted to a
 * LiveData as a NetworkMetaData. It carries the transport of the newest network still available,
 * or NONE and disconnected once no tracked network is left. Observers read this stream through
 * getNetworkLiveData.
 */
package com.jalnolin.android.merchant.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class NetworkStatusViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private val TAG = NetworkStatusViewModel::class.java.name ?: ""
        val tag: String
            get() = TAG
    }

    private val connectivityManager =
        app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkLiveData = MutableLiveData<NetworkMetaData>()

    /**
     * Insertion order lets onLost fall back to the most recently added network that is still up;
     * adding a network that is already in the set does not move it.
     */
    private val availableNetworks = LinkedHashSet<Network>()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            availableNetworks.add(network)
            val transportType = connectivityManager.getAvailableTransportType(network)
            // postValue is used because these callbacks may arrive off the main thread.
            networkLiveData.postValue(NetworkMetaData(transportType,true))
            Log.i(tag,"network available with transport type: $transportType")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Disconnected is reported only when no matching network remains available.
            availableNetworks.remove(network)
            // Example: networks A and then B are added, then B is lost, so A's transport is
            // reported as still connected.
            val remaining = availableNetworks.lastOrNull()
            if (remaining != null) {
                networkLiveData.postValue(NetworkMetaData(connectivityManager.getAvailableTransportType(remaining),true))
                return
            }
            networkLiveData.postValue(NetworkMetaData(NetworkType.NONE,false))
            Log.i(tag,"network disconnected")
        }
    }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback)
    }

    override fun onCleared() {
        super.onCleared()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun getNetworkLiveData(): MutableLiveData<NetworkMetaData> {
        return networkLiveData
    }
}
