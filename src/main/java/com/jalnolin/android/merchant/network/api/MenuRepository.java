/*
 * Wraps each call on the store menu API in a deferred observable, so no request runs until
 * subscription and a thrown exception reaches the subscriber as an error. Each callable turns a
 * non-successful HTTP response into an error result built by ApiErrors from that response, and a
 * successful one into a success result holding the body's payload. The write methods build their
 * update objects inside the callable from the place's currency code and place uuid.
 */
package com.jalnolin.android.merchant.network.api;

import android.util.Log;

import com.jalnolin.android.merchant.base.models.menu.Availability;
import com.jalnolin.android.merchant.base.models.menu.AvailabilityUpdate;
import com.jalnolin.android.merchant.base.models.menu.Category;
import com.jalnolin.android.merchant.base.models.menu.InventoryUpdate;
import com.jalnolin.android.merchant.base.models.menu.ModifierGroup;
import com.jalnolin.android.merchant.base.models.menu.Product;
import com.jalnolin.android.merchant.service.model.GenericResponse;
import com.jalnolin.android.merchant.service.model.place.Place;
import com.jalnolin.android.merchant.service.util.ApiErrors;
import com.jalnolin.android.merchant.service.util.Result;

import java.math.BigDecimal;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.Response;

/**
 * Repository for retrieving menu data of a Place
 */
public class MenuRepository {
  private static final String TAG = "x";
  /**
   * The API methods return a Response directly, so each request runs synchronously on whatever
   * scheduler the subscription uses.
   */
  private final StoreMenuApi api;

  public MenuRepository(StoreMenuApi api) {
    this.api = api;
  }

  
  /**
   * Fetches the place's categories; on failure the error result carries no value.
   */
  public Observable<Result<List<Category>>> getCategories(final String authToken, final Place place) {
    return Observable.fromCallable(() -> {
      Response<GenericResponse<List<Category>>> response = api.getCategories(authToken, place);
      if (!response.isSuccessful()) {
        // The explicit type witness is needed because the null value gives the compiler nothing to
        // infer the list type from.
        return Result.<List<Category>>error(ApiErrors.toApiException(response), null);
      } else {
        // Callers receive the payload field of the response wrapper, not the wrapper itself.
        return Result.success(response.body().payload);
      }
    });
  }

  /**
   * Get modifier groups of a Place.
   */
  public Observable<Result<List<ModifierGroup>>> getModifierGroups(final String authToken, final Place place) {
    return Observable.fromCallable(() -> {
      Response<GenericResponse<List<ModifierGroup>>> response = api.getModifierGroups(authToken, place);
      if (!response.isSuccessful()) {
        return Result.<List<ModifierGroup>>error(ApiErrors.toApiException(response), null);
      } else {
        return Result.success(response.body().payload);
      }
    });
  }

  /**
   * Get the products of a Place.
   */
  public Observable<Result<List<Product>>> getProducts(final String authToken, final Place place) {
    return Observable.fromCallable(() -> {
      Response<GenericResponse<List<Product>>> response = api.getProducts(authToken, place);
      if (!response.isSuccessful()) {
        return Result.<List<Product>>error(ApiErrors.toApiException(response), null);
      } else {
        return Result.success(response.body().payload);
      }
    });
  }

  /**
   * Sends the given inventory update for a place; on failure the update is returned with the error.
   */
  public Observable<Result<InventoryUpdate>> patchModifierChoice
      (final String authToken, final Place place, final InventoryUpdate update) {
    return Observable.fromCallable(() -> {
      // This update goes through updateInventoryChoices, not the sku-specific updateInventory that
      // updatePrice uses.
      Response<GenericResponse<InventoryUpdate>> response = api.updateInventoryChoices(authToken, place, update);
      if (!response.isSuccessful()) {
        return Result.error(ApiErrors.toApiException(response), update);
      } else {
        Log.d(TAG, "patchModifierChoice is successful");
        return Result.success(response.body().payload);
      }
    });
  }

  /**
   * Sets the price of one sku by building an inventory update from the price, the place's currency
   * code, the sku and the place uuid.
   */
  public Observable<Result<InventoryUpdate>> updatePrice
      (final String authToken, final Place place, final String sku, final BigDecimal price) {
    return Observable.fromCallable(() -> {
      InventoryUpdate update = InventoryUpdate.Companion.createFromPrice(price, place
          .getPlaceCurrencyCode(), sku, place.getKnapsackPlaceUuid());
      Response<GenericResponse<InventoryUpdate>> response = api.updateInventory(authToken,
          place, sku, update);
      if (!response.isSuccessful()) {
        // The locally built update is returned with the error, so the caller still has the price
        // it tried to set.
        return Result.error(ApiErrors.toApiException(response), update);
      } else {
        return Result.success(response.body().payload);
      }
    });
  }

  /**
   * Sets one sku's availability; unlike the inventory writes, a failure carries no value back.
   */
  public Observable<Result<AvailabilityUpdate>> updateAvailability
      (final String authToken, final Place place, final String sku, final Availability availability) {
    return Observable.fromCallable(() -> {
      AvailabilityUpdate update = new AvailabilityUpdate(availability,
          place.getKnapsackPlaceUuid());
      Response<GenericResponse<AvailabilityUpdate>> response =
          api.updateAvailability(authToken, place, sku, update);
      if (!response.isSuccessful()) {
        return Result.error(ApiErrors.toApiException(response), null);
      } else {
        return Result.success(response.body().payload);
      }
    });
  }
}
