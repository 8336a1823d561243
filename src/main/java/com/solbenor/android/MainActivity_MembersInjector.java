/*
 * Fills MainActivity's two injected fields, a SessionExpiredBus and an I18n, from providers
 * captured at construction. injectMembers pulls one value from each provider and passes it to the
 * static setters, which a component can also call directly with values it already holds.
 */
package com.solbenor.android;

import com.solbenor.android.data.network.SessionExpiredBus;
import com.solbenor.android.i18n.I18n;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionExpiredBus> sessionExpiredBusProvider;

  private final Provider<I18n> i18nProvider;

  public MainActivity_MembersInjector(Provider<SessionExpiredBus> sessionExpiredBusProvider,
      Provider<I18n> i18nProvider) {
    this.sessionExpiredBusProvider = sessionExpiredBusProvider;
    this.i18nProvider = i18nProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SessionExpiredBus> sessionExpiredBusProvider, Provider<I18n> i18nProvider) {
    return new MainActivity_MembersInjector(sessionExpiredBusProvider, i18nProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The session bus is set before I18n; each call asks its provider anew, so whether the
    // activity shares an object depends on the provider's scope.
    injectSessionExpiredBus(instance, sessionExpiredBusProvider.get());
    injectI18n(instance, i18nProvider.get());
  }

  public static void injectSessionExpiredBus(MainActivity instance,
      SessionExpiredBus sessionExpiredBus) {
    // The direct field write requires MainActivity's field to be non-private and visible from this
    // package.
    instance.sessionExpiredBus = sessionExpiredBus;
  }

  public static void injectI18n(MainActivity instance, I18n i18n) {
    instance.i18n = i18n;
  }
}
