/*
 * Creates SessionViewModel for Dagger from a TokenManager, an I18n instance and a
 * kotlinx.serialization Json. get() resolves the three providers in constructor order and hands
 * them to newInstance, which calls the constructor.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.network.TokenManager;
import com.solbenor.android.i18n.I18n;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<TokenManager> tokensProvider;

  private final Provider<I18n> i18nProvider;

  /**
   * The Json configuration comes from its own binding, so the view model uses whatever encoder
   * settings that binding provides.
   */
  private final Provider<Json> jsonProvider;

  public SessionViewModel_Factory(Provider<TokenManager> tokensProvider, Provider<I18n> i18nProvider,
      Provider<Json> jsonProvider) {
    this.tokensProvider = tokensProvider;
    this.i18nProvider = i18nProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SessionViewModel get() {
    return newInstance(tokensProvider.get(), i18nProvider.get(), jsonProvider.get());
  }

  public static SessionViewModel_Factory create(Provider<TokenManager> tokensProvider,
      Provider<I18n> i18nProvider, Provider<Json> jsonProvider) {
    return new SessionViewModel_Factory(tokensProvider, i18nProvider, jsonProvider);
  }

  /**
   * Static path for callers that already hold all three objects.
   */
  public static SessionViewModel newInstance(TokenManager tokens, I18n i18n, Json json) {
    return new SessionViewModel(tokens, i18n, json);
  }
}
