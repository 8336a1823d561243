/*
 * Creates EditProfileViewModel objects from a CustomerRepository, a TokenManager and a Json
 * instance, each fetched from its own stored provider when get() runs. create() builds a new
 * factory around three providers, and newInstance() serves callers that already hold the objects.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.network.TokenManager;
import com.solbenor.android.data.repository.CustomerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  private final Provider<TokenManager> tokensProvider;

  private final Provider<Json> jsonProvider;

  public EditProfileViewModel_Factory(Provider<CustomerRepository> repoProvider,
      Provider<TokenManager> tokensProvider, Provider<Json> jsonProvider) {
    this.repoProvider = repoProvider;
    this.tokensProvider = tokensProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // The arguments are evaluated left to right, in the constructor's order; since their three
    // types differ, a mismatched order fails to compile.
    return newInstance(repoProvider.get(), tokensProvider.get(), jsonProvider.get());
  }

  public static EditProfileViewModel_Factory create(Provider<CustomerRepository> repoProvider,
      Provider<TokenManager> tokensProvider, Provider<Json> jsonProvider) {
    return new EditProfileViewModel_Factory(repoProvider, tokensProvider, jsonProvider);
  }

  public static EditProfileViewModel newInstance(CustomerRepository repo, TokenManager tokens,
      Json json) {
    return new EditProfileViewModel(repo, tokens, json);
  }
}
