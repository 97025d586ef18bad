/*
 * Holds a transport type and a connected flag; only the flag is readable.
 */
package com.jalnolin.android.merchant.network

data class NetworkMetaData(private val type: NetworkType, private val isConnected: Boolean) {

    fun isConnected(): Boolean {
        return isConnected
    }
}
