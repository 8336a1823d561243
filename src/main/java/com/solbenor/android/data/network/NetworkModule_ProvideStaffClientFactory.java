/*
 * Builds an OkHttpClient for staff calls from a TokenManager and a SessionExpiredBus via
 * NetworkModule.provideStaffClient. get reads both providers, and the static method can be called
 * directly with ready instances.
 */
package com.solbenor.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideStaffClientFactory implements Factory<OkHttpClient> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<SessionExpiredBus> busProvider;

  public NetworkModule_ProvideStaffClientFactory(Provider<TokenManager> tokenManagerProvider,
      Provider<SessionExpiredBus> busProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.busProvider = busProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are consulted on every get, so repeated calls may yield distinct clients unless
    // the module or the providers cache them.
    return provideStaffClient(tokenManagerProvider.get(), busProvider.get());
  }

  public static NetworkModule_ProvideStaffClientFactory create(
      Provider<TokenManager> tokenManagerProvider, Provider<SessionExpiredBus> busProvider) {
    return new NetworkModule_ProvideStaffClientFactory(tokenManagerProvider, busProvider);
  }

  public static OkHttpClient provideStaffClient(TokenManager tokenManager, SessionExpiredBus bus) {
    // A null from the module is turned into an exception rather than returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStaffClient(tokenManager, bus));
  }
}
