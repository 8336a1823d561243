/*
 * Builds a StaffRepository from an ApiService, a TokenManager and a Json, which are fetched from
 * providers on each get and passed on in that order.
 */
package com.solbenor.android.data.repository;

import com.solbenor.android.data.network.ApiService;
import com.solbenor.android.data.network.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class StaffRepository_Factory implements Factory<StaffRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<TokenManager> tokensProvider;

  private final Provider<Json> jsonProvider;

  public StaffRepository_Factory(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokensProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokensProvider = tokensProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public StaffRepository get() {
    // Every call yields a new StaffRepository, and its ApiService is whichever one the bound
    // provider returns, since create does not constrain it.
    return newInstance(apiProvider.get(), tokensProvider.get(), jsonProvider.get());
  }

  public static StaffRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokensProvider, Provider<Json> jsonProvider) {
    return new StaffRepository_Factory(apiProvider, tokensProvider, jsonProvider);
  }

  /**
   * This mirrors the constructor signature, so a change to StaffRepository's parameters needs a
   * matching change here and in get.
   */
  public static StaffRepository newInstance(ApiService api, TokenManager tokens, Json json) {
    return new StaffRepository(api, tokens, json);
  }
}
