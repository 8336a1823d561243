/*
 * Builds the customer ApiService by handing an OkHttpClient and a Json, both taken from providers,
 * to NetworkModule.provideCustomerApiService, and fails if that returns null.
 */
package com.solbenor.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideCustomerApiServiceFactory implements Factory<ApiService> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideCustomerApiServiceFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ApiService get() {
    // Both providers are read on each call, so whether the client or Json is reused depends on how
    // those providers are scoped.
    return provideCustomerApiService(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideCustomerApiServiceFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideCustomerApiServiceFactory(clientProvider, jsonProvider);
  }

  public static ApiService provideCustomerApiService(OkHttpClient client, Json json) {
    // checkNotNullFromProvides throws on a null module result instead of passing it on.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCustomerApiService(client, json));
  }
}
