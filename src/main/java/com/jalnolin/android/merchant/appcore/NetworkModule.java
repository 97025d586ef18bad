/*
 * Builds the networking stack for the app. It creates an OkHttp client with set timeouts, no cache
 * and an optional interceptor, a Gson with snake_case names, a Date adapter and a response adapter
 * factory, and one Retrofit per backend from those two. AuthHeaderInterceptor is a singleton that
 * must be initialised with preferences and a user agent before any request passes through it;
 * otherwise intercept throws. At request time it reads the PM header to pick a backend and moves
 * the request onto that backend's base URL, which is parsed during init. It also adds User-Agent,
 * Accept-Language and, for most backends, a Basic Authorization header and a device-id header.
 */
package com.jalnolin.android.merchant.appcore;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnolin.android.merchant.curbside.util.LocaleUtils;
import com.jalnolin.android.merchant.service.util.AuthHeaders;
import com.jalnolin.android.merchant.service.util.GenericResponseTypeAdapterFactory;
import com.jalnolin.android.merchant.service.util.MerchantPreferences;

import okhttp3.CacheControl;
import shared.common.android.core.gson.DateAdapter;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {
  private static final String TAG = "s";

  // Copies the encoded path and query of the request's URL onto the given base URL's scheme, host and port.
  private static HttpUrl rewriteUrl(Request request, HttpUrl url) {
    HttpUrl.Builder builder = url
            .newBuilder();
    builder.encodedPath(request.url().encodedPath())
            .encodedQuery(request.url().encodedQuery());
    return builder.build();
  }

  /**
   * The write timeout reuses the read timeout value. cache(null) disables the response cache. The
   * interceptor is added as an application interceptor, so it runs once per call before OkHttp's
   * retry and redirect handling.
   */
  public static OkHttpClient createHttpClient(Interceptor interceptor) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    builder.connectTimeout(NetworkTimeouts.getConnectTimeoutMillis(), TimeUnit.MILLISECONDS);
    builder.readTimeout(NetworkTimeouts.getReadTimeoutMillis(), TimeUnit.MILLISECONDS);
    builder.writeTimeout(NetworkTimeouts.getReadTimeoutMillis(), TimeUnit.MILLISECONDS);

    builder.cache(null);
    if (interceptor != null) {
      builder.addInterceptor(interceptor);
    }
    return builder.build();
  }

  public static Gson createGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Maps Java field names to JSON keys such as customerName to customer_name.
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter());
    gsonBuilder.registerTypeAdapterFactory(new GenericResponseTypeAdapterFactory());
    return gsonBuilder.create();
  }

  private static Retrofit buildRetrofit(OkHttpClient client, Gson gson, String endpoint) {
    if (!TextUtils.isEmpty(endpoint) && !endpoint.endsWith("/")) {
      endpoint += "/";
    }

    Retrofit.Builder builder = new Retrofit.Builder();
    builder.addConverterFactory(GsonConverterFactory.create(gson));
    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    builder.client(client);
    builder.baseUrl(endpoint);
    return builder.build();
  }

  /**
   * These factories differ only in the preference that supplies the base URL. When the client
   * carries AuthHeaderInterceptor, the host is chosen by the PM header and not by this base URL: a
   * request without PM goes to getBaseUrl's host, with this URL's path kept.
   */
  public static Retrofit createWristbandRetrofit(OkHttpClient client, MerchantPreferences endpoints,
                                                 Gson gson) {
    return buildRetrofit(client, gson, endpoints.getWristbandBaseUrl());
  }

  public static Retrofit createMainRetrofit(OkHttpClient client, MerchantPreferences endpoints,
                                            Gson gson) {
    return buildRetrofit(client, gson, endpoints.getBaseUrl());
  }

  public static Retrofit createKnapsackRetrofit(OkHttpClient client, MerchantPreferences endpoints,
                                                Gson gson) {
    return buildRetrofit(client, gson, endpoints.getKnapsackBaseUrl());
  }

  /**
   * Uses its own client with no interceptor, so requests get no added headers and no URL
   * rewriting.
   */
  public static Retrofit createDefaultService(Gson gson) {
    OkHttpClient client = createHttpClient(null);
    return buildRetrofit(client, gson, "https://www.merchant.example");
  }

  public static Retrofit createBazaarRetrofit(OkHttpClient client, MerchantPreferences endpoints,
                                              Gson gson) {
    return buildRetrofit(client, gson, endpoints.getBazaarBaseUrl());
  }

  public static Retrofit createExtEventsRetrofit(OkHttpClient client, MerchantPreferences endpoints,
                                                 Gson gson) {
    return buildRetrofit(client, gson, endpoints.getExtEventsBaseUrl());
  }

  public static Retrofit createIllumeRetrofit(OkHttpClient client, MerchantPreferences endpoints,
                                              Gson gson) {
    return buildRetrofit(client, gson, endpoints.getIllumeBaseUrl());
  }

  public static class AuthHeaderInterceptor implements Interceptor {
    /**
     * Created eagerly and shared by every client given it, so one init call affects all of them.
     */
    private static final AuthHeaderInterceptor INSTANCE = new AuthHeaderInterceptor();

    /**
     * Set by init; intercept treats either being null as not initialised.
     */
    String userAgent;
    MerchantPreferences endpoints;
    /**
     * Base URL per backend; the value stays null when init could not parse the string, and then
     * intercept leaves the request URL as it was.
     */
    private volatile HttpUrl knapsackClient;
    private volatile HttpUrl postalClient;
    private volatile HttpUrl authClient;
    private volatile HttpUrl defaultClient;
    private volatile HttpUrl illumeClient;
    private volatile HttpUrl bazaarClient;

    private AuthHeaderInterceptor() {
      // singleton
    }

    public static AuthHeaderInterceptor getInstance() {
      return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();
      if (endpoints == null || userAgent == null) {
        throw new IllegalStateException("Interceptor has not been initialized properly");
      }

      // The "PM" header selects the backend stack; it is removed before the request is sent.
      String stackType = request.header("PM");
      // A missing or empty PM header selects the main stack.
      if (TextUtils.isEmpty(stackType)) {
        stackType = "POSTAL_MAIN";
      }
      Request.Builder builder = request.newBuilder();
      builder.header("User-Agent", userAgent);
      builder.header("Accept-Language", LocaleUtils.getAcceptLanguageHeader());
      builder.method(request.method(), request.body());

      boolean sendApiKey = false;

      HttpUrl baseUrl = null;

      // EXT_API alone sends fixed client credentials and skips the API key, WB_API only changes
      // the host, and every other case sends the API key.
      switch (stackType) {
        case "POSTAL_MAIN":
          baseUrl = postalClient;
          sendApiKey = true;
          break;

        case "EXT_API":
          baseUrl = authClient;
          String credentials = "CLIENT_ID_PLACEHOLDER:CLIENT_SECRET_PLACEHOLDER";
          String base64AuthString = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
          builder.header("Authorization", AuthHeaders.basicAuthHeader(base64AuthString));
          break;

        case "WB_API":
          baseUrl = defaultClient;
          break;

        case "KS_API":
          baseUrl = knapsackClient;
          builder.header("X-Knapsack-Client", "merchant_app_menu_manager");
          sendApiKey = true;
          break;

        case "ILLUME_API":
          baseUrl = illumeClient;
          sendApiKey = true;
          break;

        case "BAZAAR":
          baseUrl = bazaarClient;
          builder.header("X-Knapsack-Client", "merchant_app_menu_manager");
          sendApiKey = true;
          break;

        default:
          // Unknown stacks are sent to the main stack.
          baseUrl = postalClient;
          sendApiKey = true;
          break;
      }

      // Only the scheme, host and port change; the path and query come from the original request.
      if (baseUrl != null) {
        HttpUrl url = rewriteUrl(request, baseUrl);
        builder.url(url);
      }

      // Reads the incoming request, not the builder, so a caller-supplied Authorization suppresses
      // both the API-key header and the device-id header.
      String authHeaderValue = request.header("Authorization");
      if (sendApiKey && authHeaderValue == null) {
        String email = endpoints.getEmail();
        String apiKey = endpoints.getApiKey();
        // The encoding is computed before the emptiness check but is only used when both email and
        // key are non-empty.
        String auth = Base64.encodeToString((email + ":" + apiKey).getBytes(), Base64.NO_WRAP);

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(apiKey)) {
          Log.d(TAG, "not adding auth header because no user name or api key");
        } else {
          builder.header("Authorization", AuthHeaders.basicAuthHeader(auth));
        }
        // The device-id header is sent even when the Authorization header was skipped for missing
        // credentials.
        String devUuid = endpoints.getAppInstanceId();
        builder.header("X-Jalnolin-DID", devUuid);
      }
      // Removed after its value was read, so the routing header never reaches the server.
      builder.removeHeader("PM");
      // Sets Cache-Control: no-cache on the outgoing request.
      builder.cacheControl(CacheControl.FORCE_NETWORK);
      return chain.proceed(builder.build());
    }

    /**
     * Synchronized so concurrent inits do not interleave. Calling it again switches the base URLs
     * for later requests. The mapping is: WB_API uses getWristbandBaseUrl, EXT_API uses
     * getExtEventsBaseUrl, and POSTAL_MAIN uses getBaseUrl.
     */
    public synchronized void init(MerchantPreferences endpoints, String userAgent) {
      this.endpoints = endpoints;
      this.userAgent = userAgent;

      // HttpUrl.parse returns null for an empty or malformed string, which leaves that backend's
      // requests on their original URL.
      defaultClient = HttpUrl.parse(endpoints.getWristbandBaseUrl());
      authClient = HttpUrl.parse(endpoints.getExtEventsBaseUrl());
      postalClient = HttpUrl.parse(endpoints.getBaseUrl());
      knapsackClient = HttpUrl.parse(endpoints.getKnapsackBaseUrl());
      illumeClient = HttpUrl.parse(endpoints.getIllumeBaseUrl());
      bazaarClient = HttpUrl.parse(endpoints.getBazaarBaseUrl());
    }

  }
}
