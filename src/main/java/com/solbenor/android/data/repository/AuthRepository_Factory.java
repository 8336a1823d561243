/*
 * Builds an AuthRepository from two ApiService providers, a TokenManager provider and a Json
 * provider. get reads all four and passes them to newInstance, which calls the constructor in that
 * same order.
 */
package com.solbenor.android.data.repository;

import com.solbenor.android.data.network.ApiService;
import com.solbenor.android.data.network.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  /**
   * The two ApiService fields share one type, so only argument position tells the customer service
   * from the staff one, and swapping them in create or the constructor would still compile.
   */
  private final Provider<ApiService> customerApiProvider;

  private final Provider<ApiService> staffApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<Json> jsonProvider;

  public AuthRepository_Factory(Provider<ApiService> customerApiProvider,
      Provider<ApiService> staffApiProvider, Provider<TokenManager> tokenManagerProvider,
      Provider<Json> jsonProvider) {
    this.customerApiProvider = customerApiProvider;
    this.staffApiProvider = staffApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AuthRepository get() {
    // The order here must match the constructor: customer service first, then staff service, token
    // manager and Json.
    return newInstance(customerApiProvider.get(), staffApiProvider.get(), tokenManagerProvider.get(), jsonProvider.get());
  }

  public static AuthRepository_Factory create(Provider<ApiService> customerApiProvider,
      Provider<ApiService> staffApiProvider, Provider<TokenManager> tokenManagerProvider,
      Provider<Json> jsonProvider) {
    return new AuthRepository_Factory(customerApiProvider, staffApiProvider, tokenManagerProvider, jsonProvider);
  }

  public static AuthRepository newInstance(ApiService customerApi, ApiService staffApi,
      TokenManager tokenManager, Json json) {
    return new AuthRepository(customerApi, staffApi, tokenManager, json);
  }
}
