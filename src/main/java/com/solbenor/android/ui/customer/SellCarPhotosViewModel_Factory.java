/*
 * Builds SellCarPhotosViewModel for Dagger from a SellCarPhotos provider. It resolves the provider
 * in get() and passes the result to newInstance, which calls the constructor.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.state.SellCarPhotos;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SellCarPhotosViewModel_Factory implements Factory<SellCarPhotosViewModel> {
  private final Provider<SellCarPhotos> storeProvider;

  public SellCarPhotosViewModel_Factory(Provider<SellCarPhotos> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public SellCarPhotosViewModel get() {
    // Whether view models share one SellCarPhotos object depends on how that binding is scoped,
    // not on this factory.
    return newInstance(storeProvider.get());
  }

  public static SellCarPhotosViewModel_Factory create(Provider<SellCarPhotos> storeProvider) {
    return new SellCarPhotosViewModel_Factory(storeProvider);
  }

  public static SellCarPhotosViewModel newInstance(SellCarPhotos store) {
    return new SellCarPhotosViewModel(store);
  }
}
