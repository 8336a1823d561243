/*
 * Builds SettingsViewModel for Dagger from I18n, CatalogueRepository and TokenManager providers.
 * get() resolves all three and forwards them to newInstance, which calls the constructor.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.network.TokenManager;
import com.solbenor.android.data.repository.CatalogueRepository;
import com.solbenor.android.i18n.I18n;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<I18n> i18nProvider;

  private final Provider<CatalogueRepository> catalogueProvider;

  private final Provider<TokenManager> tokensProvider;

  public SettingsViewModel_Factory(Provider<I18n> i18nProvider,
      Provider<CatalogueRepository> catalogueProvider, Provider<TokenManager> tokensProvider) {
    this.i18nProvider = i18nProvider;
    this.catalogueProvider = catalogueProvider;
    this.tokensProvider = tokensProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Resolution order is i18n, catalogue, tokens, matching the constructor; this differs from
    // SessionViewModel, which takes tokens first.
    return newInstance(i18nProvider.get(), catalogueProvider.get(), tokensProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<I18n> i18nProvider,
      Provider<CatalogueRepository> catalogueProvider, Provider<TokenManager> tokensProvider) {
    return new SettingsViewModel_Factory(i18nProvider, catalogueProvider, tokensProvider);
  }

  /**
   * Parameter order must line up with SettingsViewModel's constructor; because all three types
   * differ, swapping them would fail to compile.
   */
  public static SettingsViewModel newInstance(I18n i18n, CatalogueRepository catalogue,
      TokenManager tokens) {
    return new SettingsViewModel(i18n, catalogue, tokens);
  }
}
