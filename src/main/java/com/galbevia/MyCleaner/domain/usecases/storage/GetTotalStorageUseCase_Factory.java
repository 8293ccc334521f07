/*
 * Dagger factory for GetTotalStorageUseCase: the stored StorageRepository provider is queried on
 * every get(), and newInstance builds the use case from the result.
 */
package com.galbevia.MyCleaner.domain.usecases.storage;

import com.galbevia.MyCleaner.domain.repository.StorageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetTotalStorageUseCase_Factory implements Factory<GetTotalStorageUseCase> {
  private final Provider<StorageRepository> storageRepositoryProvider;

  public GetTotalStorageUseCase_Factory(Provider<StorageRepository> storageRepositoryProvider) {
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  @Override
  public GetTotalStorageUseCase get() {
    // A new use case per call; sharing of the repository is up to the provider.
    return newInstance(storageRepositoryProvider.get());
  }

  public static GetTotalStorageUseCase_Factory create(
      Provider<StorageRepository> storageRepositoryProvider) {
    return new GetTotalStorageUseCase_Factory(storageRepositoryProvider);
  }

  /**
   * Static path that bypasses providers entirely.
   */
  public static GetTotalStorageUseCase newInstance(StorageRepository storageRepository) {
    return new GetTotalStorageUseCase(storageRepository);
  }
}
