/*
 * Builds I18n objects from a Context and a Json instance, each pulled from its own stored provider
 * at the moment get() runs; create() returns a new factory on every call.
 */
package com.solbenor.android.i18n;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class I18n_Factory implements Factory<I18n> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  public I18n_Factory(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public I18n get() {
    // A fresh I18n is built on every call, so any sharing of instances has to come from whatever
    // wraps this factory.
    return newInstance(contextProvider.get(), jsonProvider.get());
  }

  public static I18n_Factory create(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    return new I18n_Factory(contextProvider, jsonProvider);
  }

  public static I18n newInstance(Context context, Json json) {
    return new I18n(context, json);
  }
}
