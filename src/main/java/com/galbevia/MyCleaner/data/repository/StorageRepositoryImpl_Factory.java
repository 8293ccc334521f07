/*
 * Dagger factory for StorageRepositoryImpl: get() pulls a StorageController from the stored
 * Provider and hands it to newInstance, which calls the repository constructor.
 */
package com.galbevia.MyCleaner.data.repository;

import com.galbevia.MyCleaner.data.controllers.storage.StorageController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageRepositoryImpl_Factory implements Factory<StorageRepositoryImpl> {
  private final Provider<StorageController> storageControllerProvider;

  public StorageRepositoryImpl_Factory(Provider<StorageController> storageControllerProvider) {
    this.storageControllerProvider = storageControllerProvider;
  }

  @Override
  public StorageRepositoryImpl get() {
    // No caching here: each call asks the provider again and returns a new repository.
    return newInstance(storageControllerProvider.get());
  }

  public static StorageRepositoryImpl_Factory create(
      Provider<StorageController> storageControllerProvider) {
    return new StorageRepositoryImpl_Factory(storageControllerProvider);
  }

  /**
   * Static path that skips providers, for callers already holding a controller.
   */
  public static StorageRepositoryImpl newInstance(StorageController storageController) {
    return new StorageRepositoryImpl(storageController);
  }
}
