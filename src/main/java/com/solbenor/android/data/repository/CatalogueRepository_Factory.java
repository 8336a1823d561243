/*
 * Builds a CatalogueRepository from an Android Context, an ApiService and a Json, each read from
 * its provider when get runs.
 */
package com.solbenor.android.data.repository;

import android.content.Context;

import com.solbenor.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class CatalogueRepository_Factory implements Factory<CatalogueRepository> {
  /**
   * Whichever Context the bound provider supplies is passed through unchanged.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<Json> jsonProvider;

  public CatalogueRepository_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public CatalogueRepository get() {
    // A new repository is made on each call, so a single shared instance can only come from
    // scoping applied outside this factory.
    return newInstance(contextProvider.get(), apiProvider.get(), jsonProvider.get());
  }

  public static CatalogueRepository_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiProvider, Provider<Json> jsonProvider) {
    return new CatalogueRepository_Factory(contextProvider, apiProvider, jsonProvider);
  }

  /**
   * Lets callers build the repository straight from ready objects, bypassing the providers.
   */
  public static CatalogueRepository newInstance(Context context, ApiService api, Json json) {
    return new CatalogueRepository(context, api, json);
  }
}
