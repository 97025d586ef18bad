package com.jalnolin.android.merchant.network

/**
 * Represents the network type
 */
enum class NetworkType {
    ETHERNET,
    /**
     * Stands for any cellular transport.
     */
    LTE,
    /**
     * Marks a lost network. UNKNOWN marks an available one with no recognised transport.
     */
    NONE,
    WIFI,
    UNKNOWN
}
