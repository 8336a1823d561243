/*
 * Builds a CustomerRepository from an ApiService and a Json taken from providers, constructing a
 * new repository on each get.
 */
package com.solbenor.android.data.repository;

import com.solbenor.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class CustomerRepository_Factory implements Factory<CustomerRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<Json> jsonProvider;

  public CustomerRepository_Factory(Provider<ApiService> apiProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public CustomerRepository get() {
    // Arguments reach the constructor in order, service first and then Json.
    return newInstance(apiProvider.get(), jsonProvider.get());
  }

  public static CustomerRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<Json> jsonProvider) {
    return new CustomerRepository_Factory(apiProvider, jsonProvider);
  }

  /**
   * Static entry point for building from ready instances without providers.
   */
  public static CustomerRepository newInstance(ApiService api, Json json) {
    return new CustomerRepository(api, json);
  }
}
