package com.jalnolin.android.merchant.network.api;

import com.jalnolin.android.merchant.api.DeviceApi2;

import java.io.IOException;

import io.reactivex.exceptions.Exceptions;
import retrofit2.Response;

public class DeviceRegistrar {

  private final DeviceApi2 api;

  public DeviceRegistrar(DeviceApi2 api) {
    this.api = api;
  }

  /**
   * Registers the device on the backend with the given registration token.
   *
   * @param gcmRegistrationToken the registration token to send.
   */
  public Response<Void> register(String gcmRegistrationToken) {
    try {
      // execute() blocks the calling thread.
      return api.registerDevice(gcmRegistrationToken).execute();
    } catch (IOException e) {
      // Non-2xx responses are returned, not thrown. IOException is rethrown unchecked.
      throw Exceptions.propagate(e);
    }
  }

}
