/*
 * Creates AccountViewModel objects from a TokenManager, a Json instance and a BrowseState, each
 * taken from its own stored provider when get() runs. create() wraps three providers in a new
 * factory, and newInstance() skips providers for callers already holding the objects.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.network.TokenManager;
import com.solbenor.android.data.state.BrowseState;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<TokenManager> tokensProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<BrowseState> browseProvider;

  public AccountViewModel_Factory(Provider<TokenManager> tokensProvider,
      Provider<Json> jsonProvider, Provider<BrowseState> browseProvider) {
    this.tokensProvider = tokensProvider;
    this.jsonProvider = jsonProvider;
    this.browseProvider = browseProvider;
  }

  @Override
  public AccountViewModel get() {
    // The providers are read left to right on each call; because all three types differ, passing
    // them in the wrong order fails to compile.
    return newInstance(tokensProvider.get(), jsonProvider.get(), browseProvider.get());
  }

  public static AccountViewModel_Factory create(Provider<TokenManager> tokensProvider,
      Provider<Json> jsonProvider, Provider<BrowseState> browseProvider) {
    return new AccountViewModel_Factory(tokensProvider, jsonProvider, browseProvider);
  }

  public static AccountViewModel newInstance(TokenManager tokens, Json json, BrowseState browse) {
    return new AccountViewModel(tokens, json, browse);
  }
}
