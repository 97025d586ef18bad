/*
 * Holds one merchant place as read from JSON (Gson maps the snake_case keys named in
 * @SerializedName onto the fields) and lets it move between Android components as a Parcelable.
 * Besides plain getters, it derives several values: a one-line street address, coordinates with a
 * fixed fallback, a single pickup or delivery handoff type chosen from option lists, feature flags
 * built from catalog ids and place type, and a currency code. Raw regular and special hour rows
 * are turned on first use into per-weekday and per-date wrapper maps. These maps are cached in
 * transient fields and built under the instance lock.
 */
package com.jalnolin.android.merchant.service.model.place;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.base.models.hours.HourSegment;
import com.jalnolin.android.merchant.base.models.hours.RegularHours;
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper;
import com.jalnolin.android.merchant.base.models.hours.SpecialHours;
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper;
import com.jalnolin.android.merchant.curbside.util.LocaleUtils;

import shared.common.android.util.collection.CollectionUtils;
import lib.core.android.common.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Place implements Parcelable {

    /**
     * Rebuilds a Place through the private Parcel constructor, which must read values in the same
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
    /**
     * Fallback coordinates that getLatitude and getLongitude return when the stored value is
     * exactly 0, which is also the value of a double the JSON never set.
     */
    public static final double SF_LATITUDE = 37.791437;
    public static final double SF_LONGITUDE = -122.398419;
    public String name;
    public String description;
    @SerializedName("street_address_1")
    public String streetAddress1;
    @SerializedName("street_address_2")
    public String streetAddress2;
    public String city;
    public String state;
    @SerializedName("zip_code")
    public String zipCode;
    public String uuid;
    @SerializedName("handoff_notification_escalation_times")
    public CurbsideHandoffConfiguration curbsideHandoffConfiguration;
    @SerializedName("merchant_country")
    private String merchantCountry;
    @SerializedName("currency_type")
    private String mCurrencyType;
    @SerializedName("phone_number")
    private String mPhoneNumber;
    @SerializedName("merchant_uuid")
    private String mPostalMerchantUuid;
    @SerializedName("knapsack_merchant_uuid")
    private String mKnapsackMerchantUuid;
    @SerializedName("knapsack_place_uuid")
    private String mKnapsackPlaceUuid;
    @SerializedName("header_img")
    private Image mHeaderImg;
    @SerializedName("hours")
    private List<RegularHours> mRegularHoursList;
    @SerializedName("special_hours")
    private List<SpecialHours> mSpecialHours;
    @SerializedName("default_reject_time")
    private int mDefaultRejectTime;
    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongitude;
    @SerializedName("allows_kiosk_auto_confirm")
    private boolean mAllowsKioskAutoConfirm;
    @SerializedName("kiosk_auto_confirm")
    private boolean mKioskAutoConfirmEnabled;
    @SerializedName("enable_24_hours")
    private boolean mEnable24Hours;
    @SerializedName("allows_pos_push_enabled")
    private boolean mAllowsPosPushEnabled;
    @SerializedName("pos_push_enabled")
    private boolean mPosPushEnabled;
    @SerializedName("place_type")
    private String mPlaceType;
    @SerializedName("allows_auto_confirm_printer_not_required")
    private boolean mAllowsAutoConfirmPrinterNotRequired;
    @SerializedName("allows_merchant_buyer_comms")
    private boolean mAllowsMerchantBuyerComms;
    @SerializedName("is_catalog_api")
    private boolean mOnCatalogApi;

    @SerializedName("chime_with_auto_confirm")
    private boolean mChimeWithAutoConfirm;
    @SerializedName("fulfills_own_deliveries")
    private boolean mFulfillsOwnDeliveries;
    @SerializedName("pickup_handoff_options")
    private List<HandoffType> mPickupHandoffOptions = new ArrayList<>();
    @SerializedName("delivery_handoff_options")
    private List<HandoffType> mDeliveryHandoffOptions = new ArrayList<>();
    @SerializedName("default_pickup_instructions")
    private String mDefaultPickupInstructions;
    @SerializedName("default_customer_pickup_instructions")
    private String mDefaultCustomerPickupInstructions;
    @SerializedName("pickup_instructions")
    private String mPickupInstructions;
    @SerializedName("customer_pickup_instructions")
    private String mCustomerPickupInstructions;

    @SerializedName("ubereats_login_info")
    private UberEatsLoginInfo mUberEatsLoginInfo;

    /**
     * Caches built lazily from mRegularHoursList and mSpecialHours; transient keeps Gson from
     * reading or writing them, and the Parcel code does not carry them, so after unparceling they
     * are null until first use.
     */
    private transient Map<Integer, RegularHoursWrapper> mRegularHoursWrapperMap;
    private transient Map<String, SpecialHoursWrapper> mSpecialHoursWrapperMap;

    public Place() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, only a sequence of values, so this order is a contract
        // with Place(Parcel): adding, removing or reordering a write needs the same change to the
        // reads.
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.streetAddress1);
        dest.writeString(this.streetAddress2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zipCode);
        dest.writeString(this.merchantCountry);
        dest.writeString(this.mCurrencyType);
        dest.writeString(this.mPhoneNumber);
        dest.writeString(this.mPostalMerchantUuid);
        dest.writeString(this.mKnapsackMerchantUuid);
        dest.writeString(this.mKnapsackPlaceUuid);
        // Typed lists pair with createTypedArrayList and the element CREATORs on the read side.
        dest.writeTypedList(this.mRegularHoursList);
        dest.writeTypedList(this.mSpecialHours);
        dest.writeInt(this.mDefaultRejectTime);
        dest.writeDouble(this.mLatitude);
        dest.writeDouble(this.mLongitude);
        // Booleans go out as 1 or 0 ints and are read back with == 1.
        dest.writeInt(this.mAllowsKioskAutoConfirm ? 1 : 0);
        dest.writeInt(this.mKioskAutoConfirmEnabled ? 1 : 0);
        dest.writeInt(this.mEnable24Hours ? 1 : 0);
        dest.writeInt(this.mAllowsPosPushEnabled ? 1 : 0);
        dest.writeInt(this.mPosPushEnabled ? 1 : 0);
        dest.writeString(this.mPlaceType);
        dest.writeInt(this.mAllowsAutoConfirmPrinterNotRequired ? 1 : 0);
        dest.writeInt(this.mAllowsMerchantBuyerComms ? 1 : 0);
        dest.writeInt(this.mOnCatalogApi ? 1 : 0);
        dest.writeInt(this.mChimeWithAutoConfirm ? 1 : 0);
        dest.writeInt(this.mFulfillsOwnDeliveries ? 1 : 0);
        // Enum values are written as their name() strings so writeList only carries plain Strings;
        // the constructor turns them back with HandoffType.valueOf.
        List<String> pickupHandoffOptions = new ArrayList<>(mPickupHandoffOptions.size());
        for (HandoffType handoffType : mPickupHandoffOptions) {
            pickupHandoffOptions.add(handoffType.name());
        }
        List<String> deliveryHandoffOptions = new ArrayList<>(mPickupHandoffOptions.size());
        for (HandoffType handoffType : mDeliveryHandoffOptions) {
            deliveryHandoffOptions.add(handoffType.name());
        }
        dest.writeList(pickupHandoffOptions);
        dest.writeList(deliveryHandoffOptions);
        dest.writeString(this.mDefaultPickupInstructions);
        dest.writeString(this.mDefaultCustomerPickupInstructions);
        dest.writeString(this.mPickupInstructions);
        dest.writeString(this.mCustomerPickupInstructions);
    }

    /**
     * Reads every value in the exact order writeToParcel wrote it; the transient hour maps stay
     * null and are rebuilt on first lookup.
     */
    private Place(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.streetAddress1 = in.readString();
        this.streetAddress2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zipCode = in.readString();
        this.merchantCountry = in.readString();
        this.mCurrencyType = in.readString();
        this.mPhoneNumber = in.readString();
        this.mPostalMerchantUuid = in.readString();
        this.mKnapsackMerchantUuid = in.readString();
        this.mKnapsackPlaceUuid = in.readString();
        this.mRegularHoursList = in.createTypedArrayList(RegularHours.CREATOR);
        this.mSpecialHours = in.createTypedArrayList(SpecialHours.CREATOR);
        this.mDefaultRejectTime = in.readInt();
        this.mLatitude = in.readDouble();
        this.mLongitude = in.readDouble();
        this.mAllowsKioskAutoConfirm = in.readInt() == 1;
        this.mKioskAutoConfirmEnabled = in.readInt() == 1;
        this.mEnable24Hours = in.readInt() == 1;
        this.mAllowsPosPushEnabled = in.readInt() == 1;
        this.mPosPushEnabled = in.readInt() == 1;
        this.mPlaceType = in.readString();
        this.mAllowsAutoConfirmPrinterNotRequired = in.readInt() == 1;
        this.mAllowsMerchantBuyerComms = in.readInt() == 1;
        this.mOnCatalogApi = in.readInt() == 1;
        this.mChimeWithAutoConfirm = in.readInt() == 1;
        this.mFulfillsOwnDeliveries = in.readInt() == 1;
        List<String> pickupHandoffOptions = new ArrayList<>();
        // A null class loader is enough here because the list holds only Strings written by
        // writeToParcel.
        in.readList(pickupHandoffOptions, null);
        for (String handoffTypeString : pickupHandoffOptions) {
            // Enum.valueOf throws IllegalArgumentException for a name the HandoffType enum does
            // not have, so both ends of the Parcel must share the same enum constants.
            mPickupHandoffOptions.add(HandoffType.valueOf(handoffTypeString));
        }
        List<String> deliveryHandoffOptions = new ArrayList<>();
        in.readList(deliveryHandoffOptions, null);
        for (String handoffTypeString : deliveryHandoffOptions) {
            mDeliveryHandoffOptions.add(HandoffType.valueOf(handoffTypeString));
        }
        this.mDefaultPickupInstructions = in.readString();
        this.mDefaultCustomerPickupInstructions = in.readString();
        this.mPickupInstructions = in.readString();
        this.mCustomerPickupInstructions = in.readString();
    }

    /**
     * Joins the two address lines with one space, for example "1 Main St" and "Suite 2" give "1
     * Main St Suite 2"; with an empty or null second line only streetAddress1 is returned, and
     * that may itself be null.
     */
    public String streetAddress() {
        if (TextUtils.isEmpty(streetAddress2)) return streetAddress1;
        return String.format("%s %s", streetAddress1, streetAddress2);
    }

    public int getDefaultRejectTime() {
        return mDefaultRejectTime;
    }

    /**
     * The menu option is shown for any place that is not legacy, which means it has both catalog
     * ids or is on the catalog API.
     */
    public boolean canShowMenuOption() {
        return !isLegacyPlace();
    }

    /**
     * Promos need both catalog ids and the place must not be on the catalog API; a place with the
     * ids and mOnCatalogApi true gets the menu option but not promos.
     */
    public boolean canShowPromosOption() {
        return hasKnapsackCatalog() && !isOnCatalogApi();
    }

    public double getLatitude() {
        // Only an exact 0 triggers the fallback: 0.0 returns SF_LATITUDE, while 0.0001 is returned
        // as is.
        return mLatitude == 0 ? SF_LATITUDE : mLatitude;
    }

    public double getLongitude() {
        return mLongitude == 0 ? SF_LONGITUDE : mLongitude;
    }

    public Image getHeaderImage() {
        return mHeaderImg;
    }

    public String getPostalMerchantUuid() {
        return mPostalMerchantUuid;
    }

    public String getKnapsackMerchantUuid() {
        return mKnapsackMerchantUuid;
    }

    public String getKnapsackPlaceUuid() {
        return mKnapsackPlaceUuid;
    }

    public boolean hasKnapsackCatalog() {
        // Both uuids must be non-null and non-empty; one of them alone does not count as a
        // catalog.
        return !TextUtils.isEmpty(getKnapsackMerchantUuid()) && !TextUtils.isEmpty(getKnapsackPlaceUuid());
    }

    public boolean allowsKioskAutoConfirm() {
        // The server flag alone is not enough: a place whose type string maps to
        // PLACE_TYPE_ALCOHOL never allows kiosk auto-confirm, whatever the JSON says.
        return mAllowsKioskAutoConfirm && PlaceType.getTypeFromString(getPlaceType()) != PlaceType.PLACE_TYPE_ALCOHOL;
    }

    public boolean isKioskAutoConfirmEnabled() {
        return mKioskAutoConfirmEnabled;
    }

    public boolean isLegacyPlace() {
        // True only when neither catalog source applies, that is, the ids are incomplete and
        // mOnCatalogApi is false.
        return !hasKnapsackCatalog() && !isOnCatalogApi();
    }

    public boolean isOnCatalogApi() {
        return mOnCatalogApi;
    }

    public boolean allowsAutoConfirmPrinterNotRequired() {
        return mAllowsAutoConfirmPrinterNotRequired;
    }

    public boolean allowsMerchantBuyerComms() {
        return mAllowsMerchantBuyerComms;
    }

    public boolean allowsPosPush() {
        return mAllowsPosPushEnabled;
    }

    public boolean isPosPushEnabled() {
        return mPosPushEnabled;
    }

    public String getMerchantCountry() {
        return merchantCountry;
    }

    /**
     * Returns place's currency code, falling back to the merchant country's currency.
     *
     * @return Currency code to use for this place.
     */
    public String getPlaceCurrencyCode() {
        // An explicit currency from the JSON wins; otherwise LocaleUtils derives it from
        // merchantCountry.
        if (!TextUtils.isEmpty(mCurrencyType)) {
            return mCurrencyType;
        }
        return LocaleUtils.currencyCodeForCountry(merchantCountry);
    }

    /**
     * Accepts Calendar day constants 1 to 7 and returns null for anything else; synchronized so
     * the lazy build and the lookup happen under the same lock as buildRegularHoursMap.
     */
    public synchronized RegularHoursWrapper findRegularHoursByDay(int weekday) {
        // Sunday == 1...Saturday == 7
        if (weekday < Calendar.SUNDAY || weekday > Calendar.SATURDAY) {
            return null;
        }

        if (mRegularHoursWrapperMap == null) {
            buildRegularHoursMap();
        }

        return mRegularHoursWrapperMap.get(weekday);
    }

    /**
     * The key is the raw date string from SpecialHours.getDate with no normalisation, so the
     * caller must pass the date in exactly that format; an empty or null date returns null without
     * building the map.
     */
    public synchronized SpecialHoursWrapper findSpecialHourByDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        if (mSpecialHoursWrapperMap == null) {
            buildSpecialHoursMap();
        }

        return mSpecialHoursWrapperMap.get(date);
    }

    public String getPlacePhoneNumber() {
        // The stored number is returned through LocaleUtils.formatPhoneNumber rather than as
        // received.
        return LocaleUtils.formatPhoneNumber(mPhoneNumber);
    }

    public String getDefaultPickupInstructions() {
        return mDefaultPickupInstructions;
    }

    public String getDefaultCustomerPickupInstructions() {
        return mDefaultCustomerPickupInstructions;
    }

    public boolean chimeWithAutoConfirm() {
        return mChimeWithAutoConfirm;
    }

    public boolean fulfillsOwnDeliveries() {
        return mFulfillsOwnDeliveries;
    }

    public String getPlaceType() {
        return mPlaceType;
    }

    public HandoffType getPickupHandoffType() {
        return getHandoffTypeFromHandoffOptions(mPickupHandoffOptions);
    }

    public HandoffType getDeliveryHandoffType() {
        return getHandoffTypeFromHandoffOptions(mDeliveryHandoffOptions);
    }

    private HandoffType getHandoffTypeFromHandoffOptions(List<HandoffType> handoffOptionList) {
        // CURBSIDE wins wherever it appears; otherwise the last option in the list is used, and an
        // empty list gives IN_STORE. For example [IN_STORE, CURBSIDE] gives CURBSIDE, [IN_STORE]
        // gives IN_STORE, and [] gives IN_STORE.
        HandoffType handoffType = HandoffType.IN_STORE; //default to in-store
        for (HandoffType option : handoffOptionList) {
            handoffType = option;
            //Precedence is given to Curbside over In-Store
            if (option == HandoffType.CURBSIDE) {
                break;
            }
        }

        return handoffType;
    }

    /**
     * @return  pickup instructions for the place, null if not set
     */
    public String getPickupInstructions() {
        return mPickupInstructions;
    }

    /**
     * @return  customer pickup instructions for the place, null if not set
     */
    public String getCustomerPickupInstructions() {
        return mCustomerPickupInstructions;
    }

    public List<SpecialHoursWrapper> getSpecialHoursList() {
        // The map is rebuilt when it is null and also when it is empty, so a place with no usable
        // special hours rebuilds on every call; the result is a new list in the TreeMap's
        // date-string order.
        if (CollectionUtils.isNullOrEmpty(mSpecialHoursWrapperMap)) {
            buildSpecialHoursMap();
        }

        return new ArrayList<>(mSpecialHoursWrapperMap.values());
    }

    public Map<Integer, RegularHoursWrapper> getRegularHoursMap() {
        // Unlike getSpecialHoursList, this hands out the cached map itself, so changes made by the
        // caller change what findRegularHoursByDay later returns.
        if (CollectionUtils.isNullOrEmpty(mRegularHoursWrapperMap)) {
            buildRegularHoursMap();
        }
        return mRegularHoursWrapperMap;
    }

    /**
     * Utility method to populate the map using Calendar.DAY_OF_WEEK
     */
    private synchronized void buildRegularHoursMap() {
        // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so both loops below visit exactly seven
        // days.
        int startIndex = Calendar.SUNDAY;
        int endIndex = Calendar.SATURDAY;

        // LinkedHashMap keeps the insertion order Sunday through Saturday for callers that iterate
        // the map; any earlier cache is replaced.
        mRegularHoursWrapperMap = new LinkedHashMap<>(7);

        //Preparing empty hours structure in case of no hours set
        if (CollectionUtils.isEmpty(mRegularHoursList)) {

            // With no hour rows, each day gets an empty segment list, or a single 24-hour segment
            // per day when mEnable24Hours is set.
            for (int index = startIndex; index <= endIndex; index++) {
                List<HourSegment> hoursSegmentList = new ArrayList<>();
                if (mEnable24Hours) {
                    hoursSegmentList.add(HourSegment.create24HourSegment(index));
                }
                mRegularHoursWrapperMap.put(index, new RegularHoursWrapper(index, hoursSegmentList));
            }

        } else {
            // All seven days are created first, so days without rows still appear with an empty
            // list and the lookup in the next loop finds a wrapper.
            for (int index = startIndex; index <= endIndex; index++) {
                mRegularHoursWrapperMap.put(index, new RegularHoursWrapper(index));
            }

            for (RegularHours regularHours : mRegularHoursList) {
                // The display day must be one of the keys 1 to 7 created above, because the get
                // result is used without a null check.
                int dayOfWeek = regularHours.getDisplayDayOfWeek();
                List<HourSegment> hoursSegmentList = mRegularHoursWrapperMap.get(dayOfWeek)
                        .getHoursSegmentList();
                hoursSegmentList.add(HourSegment.createHourSegment(regularHours));
                // Sorting after each add keeps a day's segments ordered no matter how the rows
                // arrived; for example a 17:00 row followed by a 09:00 row ends up as 09:00 then
                // 17:00.
                Collections.sort(hoursSegmentList);
            }
        }

    }

    private synchronized void buildSpecialHoursMap() {
        // A fresh TreeMap replaces any earlier cache and orders the entries by the natural order
        // of the date strings; with no rows it stays empty.
        mSpecialHoursWrapperMap = new TreeMap<>();

        if (CollectionUtils.isEmpty(mSpecialHours)) {
            return;
        }

        boolean isDateRecognized;
        for (SpecialHours specialHours : mSpecialHours) {
            String date = specialHours.getDate();
            isDateRecognized = false;
            try {
                // If parsing fails, the exception is logged and the flag stays false, so the entry
                // is still stored.
                isDateRecognized = DateHelper.isDateRecognized(date);
            } catch (ParseException e) {
                Log.e("ParseException", "processSpecialHours: ", e);
            }
            // An entry is stored only when its date is non-empty and DateHelper.isDateRecognized
            // returned false; all other rows are dropped.
            if (!TextUtils.isEmpty(date) && !isDateRecognized) {
                // Several rows with the same date are merged into one wrapper, so a date can
                // collect multiple segments.
                if (!mSpecialHoursWrapperMap.containsKey(date)) {
                    mSpecialHoursWrapperMap.put(date, new SpecialHoursWrapper(date));
                }

                SpecialHoursWrapper specialHoursWrapper = mSpecialHoursWrapperMap.get(date);
                if (specialHours.isClosed()) {
                    // A closed row marks the whole date closed and passes its hour id as a string;
                    // no segment is added for it.
                    specialHoursWrapper.setClosed(specialHours.isClosed(), String.valueOf(specialHours.getHourId()));
                } else {
                    List<HourSegment> hoursSegments = specialHoursWrapper.getHoursSegmentList();
                    hoursSegments.add(HourSegment.createHourSegment(specialHours));
                    // Open rows for the same date are appended and sorted again each time, the
                    // same way as for regular hours.
                    Collections.sort(hoursSegments);
                }
            }
        }
    }

    public UberEatsLoginInfo getUberEatsLoginInfo() {
        return mUberEatsLoginInfo;
    }

}
