/*
 * Stores merchant app settings in three SharedPreferences files. The default file holds service
 * base URLs, skip counters and refresh timestamps. A separate file buffers Kinesis connection
 * entries and events as JSON lists capped at 50. The user file from SecurePreferenceStore holds
 * credentials, the selected place, the Knapsack token and the app instance id. onInitialize copies
 * the user keys from the default file into the user file, and initialize deletes them from the
 * default file after the superclass step. Every write uses apply, so it reaches memory at once and
 * disk asynchronously.
 */
package com.jalnolin.android.merchant.service.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnolin.android.merchant.service.model.kinesis.KinesisConnectionEntry;
import com.jalnolin.android.merchant.service.model.kinesis.KinesisEvent;
import com.jalnolin.android.merchant.service.model.place.Place;

import shared.common.android.util.collection.CollectionUtils;
import shared.common.android.util.gson.GsonFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MerchantPreferences extends SecurePreferenceStore {

    protected static final String LOG_TAG = "com.jalnolin.android.merchant.service.util.b";

    private static final String PREFS_NAME_DEFAULT = "jalnolin_preferences";
    private static final String PREFS_NAME_KINESIS = "jalnolin_preferences_kinesis";

    /**
     * Holds base URLs, counters and timestamps. It also holds legacy copies of the user keys until
     * initialize removes them.
     */
    protected SharedPreferences prefs;      // default shared
    protected SharedPreferences kinesisPrefs;
    /**
     * Taken from the superclass's getPreferences(). Credentials, place data, the Knapsack token
     * and the app instance id are read from here.
     */
    protected SharedPreferences userPrefs;  // user shared

    private static final String PROD_BASE_URL_VALUE = "https://merchant.vendor.example/v1";
    private static final String STAGE_BASE_URL_VALUE = "https://merchant-stage.vendor.example/v1";
    private static final String BAZAAR_BASE_URL_VALUE = "https://bazaar.vendor.example/v1";
    private static final String EXTEVENTS_BASE_URL_VALUE = "https://extevents.vendor.example/v2";
    private static final String KNAPSACK_BASE_URL_VALUE = "https://inventory.vendor.example/v1";
    private static final String CATALOG_BASE_URL_VALUE = "https://inventory.vendor.example/v2/graphql";
    private static final String ILLUME_BASE_URL_VALUE = "https://illume.vendor.example/v1";
    private static final String WRISTBAND_BASE_URL_VALUE = "https://auth.vendor.example";
    /**
     * getBaseUrl returns this local address whenever the build config reports a running test
     * suite, ignoring any stored value.
     */
    private static final String TEST_BASE_URL_VALUE = "http://127.0.0.1:9009/v1";

    private static final String BASE_URL_KEY = "base_url";
    private static final String BAZAAR_BASE_URL_KEY = "bazaar_base_url";
    private static final String EXTEVENTS_BASE_URL_KEY = "extevents_base_url";
    private static final String KNAPSACK_BASE_URL_KEY = "knapsack_base_url";
    private static final String CATALOG_BASE_URL_KEY = "catalog_base_url";
    private static final String ILLUME_BASE_URL_KEY = "illume_base_url";
    private static final String WRISTBAND_BASE_URL_KEY = "wristband_base_url";

    private static final String EMAIL_KEY = "email";
    private static final String API_KEY_KEY = "api_key";
    private static final String SELECTED_PLACE_KEY = "selected_place";
    private static final String PLACE_NAME_KEY = "place_name";
    private static final String PLACE_UUID_KEY = "place_uuid";

    private static final String AU_SKIPER_COUNT_KEY = "au_skiper_count_key";
    private static final String DND_SKIPER_COUNT_KEY = "dnd_skiper_count_key";

    private static final String APP_INSTANCE_ID_KEY = "app_instance_id";

    private static final String KINESIS_CONNECTION_ENTRIES_KEY = "kinesis_connection_entries";
    private static final String KINESIS_EVENTS_KEY = "kinesis_events";

    private static final String KNAPSACK_ACCESS_TOKEN_KEY = "knapsack_access_token";

    private static final String LAST_EXPERIMENT_REFRESH_TS_KEY = "last_experiment_refresh_ts";
    private static final String LAST_PLACE_REFRESH_TS_KEY = "last_place_refresh_ts";

    private Gson gson;

    /**
     * Both plain files are opened through the application context in private mode. userPrefs comes
     * from the superclass once its constructor has run, and gson must be set before any Kinesis or
     * place method is used.
     */
    protected MerchantPreferences(Context context) {
        super(context);

        this.gson = GsonFactory.create();

        Context appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREFS_NAME_DEFAULT, Context.MODE_PRIVATE);
        this.kinesisPrefs = appContext.getSharedPreferences(PREFS_NAME_KINESIS, Context.MODE_PRIVATE);

        this.userPrefs = this.getPreferences();
    }


    /**
     * A missing counter reads as 0, so the first call stores 1. clearAuSkiperCount removes the
     * key, which restarts the count from 0.
     */
    public void incrementAuSkiperCount() {
        int count = this.prefs.getInt(MerchantPreferences.AU_SKIPER_COUNT_KEY, 0);
        this.prefs.edit().putInt(MerchantPreferences.AU_SKIPER_COUNT_KEY, count+1).apply();
    }

    public void incrementDndSkiperCount() {
        int count = this.prefs.getInt(MerchantPreferences.DND_SKIPER_COUNT_KEY, 0);
        this.prefs.edit().putInt(MerchantPreferences.DND_SKIPER_COUNT_KEY, count+1).apply();
    }


    /**
     * Needs both a non-empty API key and a non-empty place UUID in the user file. Because
     * getPlaceUuid defaults to an empty string, a missing UUID counts as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(this.getApiKey()) && !TextUtils.isEmpty(this.getPlaceUuid());
    }

    /**
     * Compares against the staging constant ignoring case. During a test suite getBaseUrl returns
     * the local URL, so this is false.
     */
    public boolean isStagingUrl() {
        return STAGE_BASE_URL_VALUE.equalsIgnoreCase(this.getBaseUrl());
    }

    public void clearAuSkiperCount() {
        this.prefs.edit().remove(MerchantPreferences.AU_SKIPER_COUNT_KEY).apply();
    }

    public void clearDndSkiperCount() {
        this.prefs.edit().remove(MerchantPreferences.DND_SKIPER_COUNT_KEY).apply();
    }


    public void setBazaarBaseUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BAZAAR_BASE_URL_KEY, url);
        editor.apply();
    }

    public void setCatalogBaseUrl(String url){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CATALOG_BASE_URL_KEY, url);
        editor.apply();
    }

    /**
     * The password argument is stored under the api_key key, which is what getApiKey returns and
     * isLoggedIn checks.
     */
    public void setCredentials(String username, String password) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(EMAIL_KEY, username);
        editor.putString(API_KEY_KEY, password);
        editor.apply();
    }

    public void setExtEventsBaseUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EXTEVENTS_BASE_URL_KEY, url);
        editor.apply();
    }


    public void setIllumeBaseUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ILLUME_BASE_URL_KEY, url);
        editor.apply();
    }

    /**
     * Keeps only the newest 50 entries. With 120 entries fromIndex is 70, so indices 70 to 119 are
     * stored; with 30 entries all are kept. When CollectionUtils.isEmpty holds, or serialization
     * throws, the key is removed instead.
     */
    public void saveKinesisConnectionEntries(List<KinesisConnectionEntry> entries) {
        if(CollectionUtils.isEmpty(entries)){
            this.kinesisPrefs.edit().remove(KINESIS_CONNECTION_ENTRIES_KEY).apply();
        }
        else {
            try {
                int count = entries.size();

                int fromIndex = Math.max(0, count - 50);
                int toIndex = count;

                final List<KinesisConnectionEntry> subList = entries.subList(fromIndex, toIndex);

                Type listType = new TypeToken<List<KinesisConnectionEntry>>() {}.getType();
                String json = gson.toJson(subList, listType);
                this.kinesisPrefs.edit().putString(KINESIS_CONNECTION_ENTRIES_KEY, json).apply();
            } catch (Exception e) {
                this.kinesisPrefs.edit().remove(KINESIS_CONNECTION_ENTRIES_KEY).apply();
            }
        }
    }

    /**
     * Applies the same newest-50 cap and the same removal rules as the connection entries.
     */
    public void saveKinesisEvents(List<KinesisEvent> events) {
        if(CollectionUtils.isEmpty(events)){
            this.kinesisPrefs.edit().remove(KINESIS_EVENTS_KEY).apply();
        }
        else {
            try {
                int count = events.size();

                int fromIndex = Math.max(0, count - 50);
                int toIndex = count;

                final List<KinesisEvent> subList = events.subList(fromIndex, toIndex);

                Type listType = new TypeToken<List<KinesisEvent>>() {}.getType();

                String json = gson.toJson(subList, listType);
                this.kinesisPrefs.edit().putString(KINESIS_EVENTS_KEY, json).apply();
            } catch (Exception e) {
                this.kinesisPrefs.edit().remove(KINESIS_EVENTS_KEY).apply();
            }
        }
    }

    public void setKnapsackAccessToken(String token) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(MerchantPreferences.KNAPSACK_ACCESS_TOKEN_KEY, token);
        editor.apply();
    }

    public void setKnapsackBaseUrl(String inventoryBaseUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KNAPSACK_BASE_URL_KEY, inventoryBaseUrl);
        editor.apply();
    }

    public void setLastExperimentRefreshTs(long nowMs) {
        this.prefs.edit().putLong(LAST_EXPERIMENT_REFRESH_TS_KEY, nowMs).apply();
    }

    public void setLastPlaceRefreshTs(long nowMs) {
        this.prefs.edit().putLong(LAST_PLACE_REFRESH_TS_KEY, nowMs).apply();
    }

    /**
     * A non-null place is stored as JSON along with its uuid and name, and the refresh time is set
     * to now. Null clears all three and sets the timestamp to -1. Each write is a separate apply,
     * so an exception after the JSON write leaves the later fields unchanged.
     */
    public void setSelectedPlace(Place place) {
        if (place != null) {
            try {
                String json = this.gson.toJson(place);
                userPrefs.edit().putString(SELECTED_PLACE_KEY, json).apply();

                setPlaceUuid(place.uuid);
                setPlaceName(place.name);

                this.setLastPlaceRefreshTs(System.currentTimeMillis());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error setting place: ", e);
            }
        } else {
            // remove if present
            userPrefs.edit().putString(SELECTED_PLACE_KEY, null).apply();
            setPlaceUuid(null);
            setPlaceName(null);
            // reset last refresh
            setLastPlaceRefreshTs(-1);
        }
    }


    public void setPlaceName(String placeName) {
        userPrefs.edit().putString(PLACE_NAME_KEY, placeName).apply();
    }

    public void setPlaceUuid(String placeUuid) {
        userPrefs.edit().putString(PLACE_UUID_KEY, placeUuid).apply();
    }

    /**
     * Runs the superclass step first, then deletes the user-specific keys from the default file.
     * Afterwards those keys live only in userPrefs, if anywhere.
     */
    @Override
    public void initialize() {
        super.initialize();

        SharedPreferences.Editor editor;

        editor = prefs.edit();
        // clean up any old entries here
        editor.remove(APP_INSTANCE_ID_KEY);
        editor.remove(API_KEY_KEY);
        editor.remove(EMAIL_KEY);
        editor.remove(SELECTED_PLACE_KEY);
        editor.remove(KNAPSACK_ACCESS_TOKEN_KEY);
        editor.remove(PLACE_NAME_KEY);
        editor.remove(PLACE_UUID_KEY);

        editor.apply();
    }

    /**
     * Copies each legacy key from the default file into userPrefs. A missing key is written as
     * null, which removes it, except place name and uuid, which become empty strings. Values only
     * carry over if this runs before initialize removes them from the default file.
     */
    @Override
    public void onInitialize() {
        SharedPreferences.Editor editor;

        editor = userPrefs.edit();

        editor.putString(APP_INSTANCE_ID_KEY, prefs.getString(APP_INSTANCE_ID_KEY, null));
        editor.putString(API_KEY_KEY, prefs.getString(API_KEY_KEY, null));
        editor.putString(EMAIL_KEY, prefs.getString(EMAIL_KEY, null));
        editor.putString(SELECTED_PLACE_KEY, prefs.getString(SELECTED_PLACE_KEY, null));
        editor.putString(KNAPSACK_ACCESS_TOKEN_KEY, prefs.getString(KNAPSACK_ACCESS_TOKEN_KEY, null));
        editor.putString(PLACE_NAME_KEY, prefs.getString(PLACE_NAME_KEY, ""));
        editor.putString(PLACE_UUID_KEY, prefs.getString(PLACE_UUID_KEY, ""));

        editor.apply();
    }

    /**
     * Reads, modifies and writes the whole stored list: the entry is appended to a fresh copy, and
     * saveKinesisConnectionEntries then trims it to the newest 50. A null entry changes nothing.
     */
    public void addKinesisConnectionEntry(KinesisConnectionEntry kinesisEntry) {
        if(kinesisEntry == null){
            return;
        }
        final List<KinesisConnectionEntry> connections = this.getKinesisConnectionEntries();
        connections.add(kinesisEntry);
        saveKinesisConnectionEntries(connections);
    }

    public void addKinesisEvent(KinesisEvent event) {
        if(event == null){
            return;
        }
        final List<KinesisEvent> events = this.getKinesisEvents();
        events.add(event);
        saveKinesisEvents(events);
    }



    public String getApiKey() {
        return userPrefs.getString(API_KEY_KEY, null);
    }


    /**
     * Synchronized so two concurrent first calls cannot both create an id. apply updates memory at
     * once, so the next caller sees the stored UUID, which is reused until the key is removed.
     */
    public synchronized String getAppInstanceId() {
        String appInstanceId = userPrefs.getString(APP_INSTANCE_ID_KEY, null);
        if (appInstanceId == null) {
            appInstanceId = UUID.randomUUID().toString();

            userPrefs.edit().putString(APP_INSTANCE_ID_KEY, appInstanceId).apply();
        }
        return appInstanceId;
    }

    public int getAuSkiperCount() {
        return this.prefs.getInt(MerchantPreferences.AU_SKIPER_COUNT_KEY, 0);
    }

    /**
     * Falls back to production both when the key is absent and when it holds an empty string.
     */
    public String getBaseUrl() {
        // test suite runs always use the local test server
        if (BuildConfigReader.isRunningTestSuite()) {
            return TEST_BASE_URL_VALUE;
        }
        String baseUrl = this.prefs.getString(BASE_URL_KEY, PROD_BASE_URL_VALUE);
        if (TextUtils.isEmpty(baseUrl)) {
            return PROD_BASE_URL_VALUE;
        }
        return baseUrl;
    }

    public String getBazaarBaseUrl() {
        return prefs.getString(BAZAAR_BASE_URL_KEY, BAZAAR_BASE_URL_VALUE);
    }

    public String getCatalogBaseUrl() {
        return prefs.getString(CATALOG_BASE_URL_KEY, CATALOG_BASE_URL_VALUE);
    }

    public int getDndSkiperCount() {
        return this.prefs.getInt(MerchantPreferences.DND_SKIPER_COUNT_KEY, 0);
    }

    public String getEmail() {
        return userPrefs.getString(EMAIL_KEY, null);
    }

    public String getExtEventsBaseUrl() {
        return prefs.getString(EXTEVENTS_BASE_URL_KEY, EXTEVENTS_BASE_URL_VALUE);
    }


    public String getIllumeBaseUrl() {
        return prefs.getString(ILLUME_BASE_URL_KEY, ILLUME_BASE_URL_VALUE);
    }

    /**
     * Returns a new empty list when nothing is stored. JSON that fails to parse is deleted from
     * storage and also yields an empty list.
     */
    public List<KinesisConnectionEntry> getKinesisConnectionEntries() {
        String json = this.kinesisPrefs.getString(KINESIS_CONNECTION_ENTRIES_KEY, null);
        if (json != null) {
            Type listType = new TypeToken<List<KinesisConnectionEntry>>() {
            }.getType();
            try {
                return (List<KinesisConnectionEntry>) this.gson.fromJson(json, listType);
            }
            catch(Exception e){
                this.saveKinesisConnectionEntries(null);
            }
        }
        return new ArrayList<KinesisConnectionEntry>();
    }

    /**
     * Follows the same fallback and cleanup rules as getKinesisConnectionEntries.
     */
    public List<KinesisEvent> getKinesisEvents() {
        String json = this.kinesisPrefs.getString(KINESIS_EVENTS_KEY, null);
        if (json != null) {
            Type listType = new TypeToken<List<KinesisEvent>>() {
            }.getType();
            try {
                return (List<KinesisEvent>) this.gson.fromJson(json, listType);
            }
            catch(Exception e){
                this.saveKinesisEvents(null);
            }
        }
        return new ArrayList<KinesisEvent>();
    }

    public String getKnapsackAccessToken() {
        return userPrefs.getString(KNAPSACK_ACCESS_TOKEN_KEY, null);
    }

    public String getKnapsackBaseUrl() {
        return prefs.getString(KNAPSACK_BASE_URL_KEY, KNAPSACK_BASE_URL_VALUE);
    }

    public long getLastExperimentRefreshTs() {
        return this.prefs.getLong(MerchantPreferences.LAST_EXPERIMENT_REFRESH_TS_KEY, 0);
    }

    /**
     * Returns 0 when never set. After the selected place is cleared it reads -1.
     */
    public long getLastPlaceRefreshTs() {
        return this.prefs.getLong(MerchantPreferences.LAST_PLACE_REFRESH_TS_KEY, 0);
    }

    /**
     * Returns null when no place is selected or the stored place JSON fails to parse.
     */
    public String getPostalMerchantUuid() {
        Place place = getSelectedPlace();
        if (place != null) {
            return place.getPostalMerchantUuid();
        }
        return null;
    }

    /**
     * Missing JSON, empty JSON and parse errors all yield null. Errors are logged, not thrown.
     */
    public Place getSelectedPlace() {
        try {
            String json = userPrefs.getString(SELECTED_PLACE_KEY, null);
            if (!TextUtils.isEmpty(json)) {
                return this.gson.fromJson(json, Place.class);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while getting place ", e);
        }

        return null;
    }

    /**
     * Defaults to an empty string rather than null, unlike getApiKey and getEmail.
     */
    public String getPlaceName() {
        return userPrefs.getString(PLACE_NAME_KEY, "");
    }

    public String getPlaceUuid() {
        return userPrefs.getString(PLACE_UUID_KEY, "");
    }

    public String getWristbandBaseUrl() {
        return prefs.getString(WRISTBAND_BASE_URL_KEY, WRISTBAND_BASE_URL_VALUE);
    }

}
