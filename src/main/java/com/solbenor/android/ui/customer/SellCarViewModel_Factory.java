/*
 * Builds SellCarViewModel for Dagger from four providers: an Android Context, a
 * CatalogueRepository, a CustomerRepository and a SellCarPhotos store. get() resolves each in
 * constructor order and passes them to newInstance, which calls the view-model constructor.
 */
package com.solbenor.android.ui.customer;

import android.content.Context;

import com.solbenor.android.data.repository.CatalogueRepository;
import com.solbenor.android.data.repository.CustomerRepository;
import com.solbenor.android.data.state.SellCarPhotos;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SellCarViewModel_Factory implements Factory<SellCarViewModel> {
  /**
   * The Context is resolved on each get() like the other dependencies; which Context the binding
   * yields is decided outside this factory.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CatalogueRepository> catalogueProvider;

  private final Provider<CustomerRepository> customersProvider;

  /**
   * This is the same SellCarPhotos type that SellCarPhotosViewModel's factory takes, so both view
   * models see one store only if that binding is scoped.
   */
  private final Provider<SellCarPhotos> photosProvider;

  public SellCarViewModel_Factory(Provider<Context> contextProvider,
      Provider<CatalogueRepository> catalogueProvider,
      Provider<CustomerRepository> customersProvider,
      Provider<SellCarPhotos> photosProvider) {
    this.contextProvider = contextProvider;
    this.catalogueProvider = catalogueProvider;
    this.customersProvider = customersProvider;
    this.photosProvider = photosProvider;
  }

  @Override
  public SellCarViewModel get() {
    return newInstance(contextProvider.get(), catalogueProvider.get(), customersProvider.get(), photosProvider.get());
  }

  public static SellCarViewModel_Factory create(Provider<Context> contextProvider,
      Provider<CatalogueRepository> catalogueProvider,
      Provider<CustomerRepository> customersProvider,
      Provider<SellCarPhotos> photosProvider) {
    return new SellCarViewModel_Factory(contextProvider, catalogueProvider, customersProvider, photosProvider);
  }

  /**
   * Argument order must match the constructor: context, catalogue, customers, photos.
   */
  public static SellCarViewModel newInstance(Context context, CatalogueRepository catalogue,
      CustomerRepository customers, SellCarPhotos photos) {
    return new SellCarViewModel(context, catalogue, customers, photos);
  }
}
