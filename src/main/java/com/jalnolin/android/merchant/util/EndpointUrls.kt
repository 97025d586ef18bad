/*
 * Chooses production or stage base URLs for each backend service and stores them in
 * AppPreferences. applyEnvironmentUrls reads useStageEnv once, walks every ApiEnvironment constant
 * and writes the matching URL field. The stored URLs therefore follow a change of useStageEnv only
 * after this is called again. Each private helper switches between a production host and a stage
 * host.
 */
package com.jalnolin.android.merchant.util

object EndpointUrls {

    private fun bazaarUrl(isProduction: Boolean) =
            if (isProduction) "https://bazaar.merchant-api.example/v1" else "https://bazaar-stage.merchant-api.example/v1"

    private fun inventoryGraphqlUrl(isProduction: Boolean) =
            if (isProduction) "https://inventory.merchant-api.example/v2/graphql" else "https://inventory-stage.merchant-api.example/v2/graphql"

    private fun extEventsUrl(isProduction: Boolean) =
            if (isProduction) "https://extevents.merchant-api.example/v2" else "https://extevents-stage.merchant-api.example/v2"

    private fun illumeUrl(isProduction: Boolean) =
            if (isProduction) "https://illume.merchant-api.example/v1" else "https://illume-stage.merchant-api.example/v1"

    private fun inventoryUrl(isProduction: Boolean) =
            if (isProduction) "https://inventory.merchant-api.example/v1" else "https://inventory-stage.merchant-api.example/v1"

    private fun merchantUrl(isProduction: Boolean) =
            if (isProduction) "https://merchant.merchant-api.example/v1" else "https://merchant-stage.merchant-api.example/v1"

    private fun authUrl(isProduction: Boolean) =
            if (isProduction) "https://auth.merchant-api.example" else "https://auth-stage.merchant-api.example"


    @JvmStatic
    fun applyEnvironmentUrls(sharedPrefs: AppPreferences) {
        // Stage is opt-in: when useStageEnv is false, production URLs are written.
        val isProduction = !sharedPrefs.useStageEnv
        // A constant added to ApiEnvironment needs a branch here, otherwise no URL is written for
        // it.
        ApiEnvironment.values().forEach {
            when (it) {
                ApiEnvironment.POSTAL_MAIN -> {
                    sharedPrefs.baseUrl = merchantUrl(isProduction)
                }
                ApiEnvironment.WRISTBAND -> {
                    sharedPrefs.wristbandBaseUrl = authUrl(isProduction)
                }
                ApiEnvironment.KNAPSACK -> {
                    // KNAPSACK and CATALOG_API share the inventory host; this one takes the v1
                    // REST path while CATALOG_API takes the v2 GraphQL path.
                    sharedPrefs.knapsackBaseUrl = inventoryUrl(isProduction)
                }
                ApiEnvironment.BAZAAR -> {
                    sharedPrefs.bazaarBaseUrl = bazaarUrl(isProduction)
                }
                ApiEnvironment.EXTEVENTS -> {
                    sharedPrefs.extEventsBaseUrl = extEventsUrl(isProduction)
                }
                ApiEnvironment.ILLUME -> {
                    sharedPrefs.illumeBaseUrl = illumeUrl(isProduction)
                }
                ApiEnvironment.CATALOG_API -> {
                    sharedPrefs.catalogBaseUrl = inventoryGraphqlUrl(isProduction)
                }
            }
        }
    }
}
