/*
 * Keeps app-level settings as key-value entries on top of MerchantPreferences: each property reads
 * its key with a fixed default on get and writes it with apply() on set, so writes are queued
 * asynchronously and report no failure. Most keys go through prefs, but four (MDM agent, most
 * recent place, last signed-in username, seen job UUIDs) go through getPreferences(): initialize
 * removes them there, and onInitialize copies their values from prefs into getPreferences().
 * clearUserData resets the user-scoped entries, and from(context) hands out one shared instance.
 */
package com.jalnolin.android.merchant.util

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.jalnolin.android.merchant.base.models.deviceinfo.DeployTarget
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import shared.common.android.util.gson.GsonFactory
import java.text.DateFormat
import java.util.Date
import java.util.TreeSet

/**
 * The private constructor makes from(context) the only way to get an instance, so every caller
 * reads and writes through the same object.
 */
class AppPreferences private constructor(context: Context) : MerchantPreferences(context) {
    var latestVersionCode: Int
        get() = prefs.getInt("latest_version_code", 0)
        set(value) = prefs.edit().putInt("latest_version_code", value).apply()

    /**
     * Uses getPreferences() rather than prefs; this is one of the four keys that initialize
     * removes and onInitialize copies over.
     */
    var lastSignedInUsername: String?
        get() = getPreferences().getString("key_last_signed_in_username", "")
        set(value) = getPreferences().edit().putString("key_last_signed_in_username", value).apply()

    var ubereatsTabletConfirmed: Boolean
        get() = prefs.getBoolean("key_ubereats_tablet_confirmed", false)
        set(value) = prefs.edit().putBoolean("key_ubereats_tablet_confirmed", value).apply()

    fun setWristbandBaseUrl(url: String?) {
        val editor = prefs.edit()
        editor.putString("wristband_base_url", url)
        editor.apply()
    }

    fun hasBaseUrl(): Boolean = prefs.contains("base_url")

    fun setBaseUrl(url: String?) {
        val editor = prefs.edit()
        editor.putString("base_url", url)
        editor.apply()
    }

    var useStageEnv: Boolean
        get() = prefs.getBoolean("key_use_stage_env", false)
        set(value) = prefs.edit().putBoolean("key_use_stage_env", value).apply()

    var useMockInsights: Boolean
        get() = prefs.getBoolean("key_use_mock_insights", false)
        set(value) = prefs.edit().putBoolean("key_use_mock_insights", value).apply()

    var shouldFetchRemoteConfig: Boolean
        get() = prefs.getBoolean("key_should_fetch_remote_config", false)
        set(value) = prefs.edit().putBoolean("key_should_fetch_remote_config", value).apply()

    // Always returns a fresh copy of the stored set
    var seenJobUuids: Set<String>
        get() {
            // Copying matters because the set returned by getStringSet must not be modified, so
            // callers may change the copy and assign it back through the setter.
            val uuids = mutableSetOf<String>()
            getPreferences().getStringSet("seen_job_uuids", mutableSetOf())?.let {
                uuids.addAll(it)
            }
            return uuids
        }
        set(value) = getPreferences().edit().putStringSet("seen_job_uuids", value).apply()

    var knoxManagePlayStoreMigrate: String?
        get() = prefs.getString("key_knox_manage_play_store_migrate", null)
        set(value) = prefs.edit().putString("key_knox_manage_play_store_migrate", value).apply()

    var knoxManageUnenrollGuideSeenDate: String?
        get() = prefs.getString("key_knox_manage_unenroll_guide_seen_date", "")
        set(value) = prefs.edit().putString("key_knox_manage_unenroll_guide_seen_date", value).apply()

    var lastLoginMethod: String?
        get() = prefs.getString("key_last_login_method", "")
        set(value) = prefs.edit().putString("key_last_login_method", value).apply()

    var openPromptConfirmDate: String?
        get() = prefs.getString("key_open_prompt_confirm_date", "")
        set(value) = prefs.edit().putString("key_open_prompt_confirm_date", value).apply()

    /**
     * A missing key yields the UNKNOWN target's string, and the elvis maps a null result to an
     * empty string so the property stays non-null.
     */
    var mdmAgent: String
        get() = getPreferences().getString("key_device_mdm_agent", DeployTarget.UNKNOWN.toString())
                ?: ""
        set(mdmAgent) = getPreferences().edit().putString("key_device_mdm_agent", mdmAgent).apply()

    var mostRecentPlace: String?
        get() = getPreferences().getString("key_most_recent_place", "")
        set(value) = getPreferences().edit().putString("key_most_recent_place", value).apply()

    /**
     * Kept as a Gson JSON string; the anonymous TypeToken keeps the TreeSet<Date> type so Gson
     * rebuilds a sorted set of dates, and a missing key returns null without parsing.
     */
    var completedJobsCachedDates: TreeSet<Date>?
        get() {
            val jsonObject = prefs.getString("completed_jobs_cached_dates", null)
            return if (jsonObject != null) GsonFactory.create().fromJson(jsonObject, object : TypeToken<TreeSet<Date>>() {}.type) else null
        }
        set(e) {
            val setAsJson = GsonFactory.create().toJson(e)
            prefs.edit().putString("completed_jobs_cached_dates", setAsJson).apply()
        }

    /**
     * Removing the key makes the getter return null from its null branch, whereas assigning null
     * to the property writes Gson's serialization of null.
     */
    fun clearCompletedJobsCachedDates() {
        prefs.edit().remove("completed_jobs_cached_dates").apply()
    }

    /**
     * -1 marks that no job sync has been recorded; clearUserData restores this value.
     */
    var lastJobSyncTs: Long
        get() = prefs.getLong("key_last_job_sync_ts", -1L)
        set(value) = prefs.edit().putLong("key_last_job_sync_ts", value).apply()

    var prepTimeCardDisplayEndTs: Long
        get() = prefs.getLong("key_prep_time_card_display_end_ts", -1L)
        set(value) = prefs.edit().putLong("key_prep_time_card_display_end_ts", value).apply()

    var appVersionUpdated: Boolean
        get() = prefs.getBoolean("app_version_updated", false)
        set(value) = prefs.edit().putBoolean("app_version_updated", value).apply()

    var appUpdateViewTimestamp: Long
        get() = prefs.getLong("key_app_update_view_timestamp", 0)
        set(value) = prefs.edit().putLong("key_app_update_view_timestamp", value).apply()

    /**
     * Forgets the stored update state: the newest version seen and when its prompt was last shown.
     */
    fun clearUpdateInfo() {
        latestVersionCode = 0
        appUpdateViewTimestamp = 0
    }

    var blockSkipTimestamp: Long
        get() = prefs.getLong("key_block_skip_timestamp", 0)
        set(value) = prefs.edit().putLong("key_block_skip_timestamp", value).apply()

    /**
     * By lazy builds the list on first read, by which point stageApiUrls, declared below, can be
     * read; the default endpoint is always at index 0, followed by the stage ones.
     */
    val apiUrls: List<String> by lazy {
        mutableListOf<String>().apply {
            // Default api endpoint
            add("https://merchant.vendor.example/v1")
            // Stage endpoint
            addAll(stageApiUrls)
        }
    }

    private val stageApiUrls: List<String> by lazy {
        mutableListOf<String>().apply {
            add("https://merchant-stage.vendor.example/v1")
        }
    }

    /**
     * authUrls and inventoryUrls use the same order, default endpoint first and stage endpoint
     * second.
     */
    private val authUrls: List<String> by lazy {
        mutableListOf<String>().apply {
            // Default auth endpoint
            add("https://auth.vendor.example")
            // Stage endpoint
            add("https://auth-stage.vendor.example")
        }
    }

    private val inventoryUrls: List<String> by lazy {
        mutableListOf<String>().apply {
            // Default inventory endpoint
            add("https://inventory.vendor.example/v1")
            // Stage endpoint
            add("https://inventory-stage.vendor.example/v1")
        }
    }


    var pushTokenSent: Boolean
        get() = prefs.getBoolean("push_token_sent", false)
        set(value) = prefs.edit().putBoolean("push_token_sent", value).apply()

    /**
     * Runs the parent's initialize first, then removes the four getPreferences() keys in one edit
     * applied asynchronously.
     */
    override fun initialize() {
        super.initialize()
        val editor = getPreferences().edit()
        editor.remove("key_device_mdm_agent")
        editor.remove("key_most_recent_place")
        editor.remove("key_last_signed_in_username")
        editor.remove("seen_job_uuids")
        editor.apply()
    }

    /**
     * Most entries go back to their getter defaults (pushTokenSent false, lastJobSyncTs -1), while
     * openPromptConfirmDate becomes an empty string and the Knox values are set to null.
     */
    fun clearUserData() {
        setCredentials(null, null)

        completedJobsCachedDates = null
        setSelectedPlace(null)
        pushTokenSent = false
        setKnapsackAccessToken(null)
        openPromptConfirmDate = ""
        lastExperimentRefreshTs = 0
        lastJobSyncTs = -1
        lastPlaceRefreshTs = 0

        // The key is deleted while databaseEncryptionKey still holds its value; swapping these two
        // lines would pass null to deleteKey.
        SecurityUtils.deleteKey(databaseEncryptionKey)
        databaseEncryptionKey = null

        knoxManageUnenrollGuideSeenDate = null
        knoxManagePlayStoreMigrate = null
        ubereatsTabletConfirmed = false
        // Setting true matches the getter's default, so device info is marked for upload again.
        shouldUploadDeviceInfo = true
    }

    /**
     * Each of the four keys is read from prefs with the same default its getter uses and written
     * into getPreferences(), so the getters that read getPreferences() see those values.
     */
    override fun onInitialize() {
        super.onInitialize()
        val editor = getPreferences().edit()
        val oldAgentPref = prefs.getString("key_device_mdm_agent", DeployTarget.UNKNOWN.toString())
        editor.putString("key_device_mdm_agent", oldAgentPref)

        val oldMostRecentPlace = prefs.getString("key_most_recent_place", "")
        editor.putString("key_most_recent_place", oldMostRecentPlace)

        val oldLastSignedInUsername = prefs.getString("key_last_signed_in_username", "")
        editor.putString("key_last_signed_in_username", oldLastSignedInUsername)

        val oldSeenJobUuids = prefs.getStringSet("seen_job_uuids", mutableSetOf())
        editor.putStringSet("seen_job_uuids", oldSeenJobUuids)

        editor.apply()
    }

    var lastKnownCountryCode: String?
        get() = prefs.getString("key_last_known_country_code", null)
        set(value) = prefs.edit().putString("key_last_known_country_code", value).apply()

    var databaseEncryptionKey: String?
        get() = getPreferences().getString("database_encryption_key", null)
        set(value) = getPreferences().edit().putString("database_encryption_key", value).apply()

    var shouldUploadDeviceInfo: Boolean
        get() = prefs.getBoolean("should_upload_device_info", true)
        set(value) = prefs.edit().putBoolean("should_upload_device_info", value).apply()


    companion object {

        val DAY_FORMAT: DateFormat = LocaleUtils.createDateFormat("MM/dd/yyyy")

        @Volatile private var instance: AppPreferences? = null

        // Double-checked locking: the volatile read skips the lock once an instance exists, and
        // the second check inside synchronized keeps racing first calls from building two. Only
        // the first caller's context is used; later contexts are ignored.
        @JvmStatic
        fun from(context: Context): AppPreferences =
                instance ?: synchronized(this) {
                    instance ?: AppPreferences(
                            context
                    ).also { instance = it }
                }
    }
}
