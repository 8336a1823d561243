/*
 * Produces an ApiService by passing an OkHttpClient and a Json, read from providers, to
 * NetworkModule.provideStaffApiService, and refuses a null result.
 */
package com.solbenor.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideStaffApiServiceFactory implements Factory<ApiService> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideStaffApiServiceFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ApiService get() {
    // The client provider given to create decides which OkHttpClient backs this service, because
    // the factory takes whatever that provider returns.
    return provideStaffApiService(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideStaffApiServiceFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideStaffApiServiceFactory(clientProvider, jsonProvider);
  }

  public static ApiService provideStaffApiService(OkHttpClient client, Json json) {
    // Throws through checkNotNullFromProvides when the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStaffApiService(client, json));
  }
}
