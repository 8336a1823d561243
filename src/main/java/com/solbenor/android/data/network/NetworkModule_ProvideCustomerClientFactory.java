/*
 * Builds an OkHttpClient by passing a TokenManager and a SessionExpiredBus, each fetched from its
 * provider, to NetworkModule.provideCustomerClient, and rejects a null result.
 */
package com.solbenor.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideCustomerClientFactory implements Factory<OkHttpClient> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<SessionExpiredBus> busProvider;

  public NetworkModule_ProvideCustomerClientFactory(Provider<TokenManager> tokenManagerProvider,
      Provider<SessionExpiredBus> busProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.busProvider = busProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get asks both providers again, so whether the token manager and bus are shared objects
    // is decided by those providers.
    return provideCustomerClient(tokenManagerProvider.get(), busProvider.get());
  }

  public static NetworkModule_ProvideCustomerClientFactory create(
      Provider<TokenManager> tokenManagerProvider, Provider<SessionExpiredBus> busProvider) {
    return new NetworkModule_ProvideCustomerClientFactory(tokenManagerProvider, busProvider);
  }

  public static OkHttpClient provideCustomerClient(TokenManager tokenManager,
      SessionExpiredBus bus) {
    // A null client from the module makes checkNotNullFromProvides throw here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCustomerClient(tokenManager, bus));
  }
}
