/*
 * Dagger factory for GetAvailableStorageUseCase: create wraps a StorageRepository provider, and
 * each get() fetches a repository from it and builds a fresh use case through newInstance.
 */
package com.galbevia.MyCleaner.domain.usecases.storage;

import com.galbevia.MyCleaner.domain.repository.StorageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAvailableStorageUseCase_Factory implements Factory<GetAvailableStorageUseCase> {
  private final Provider<StorageRepository> storageRepositoryProvider;

  public GetAvailableStorageUseCase_Factory(
      Provider<StorageRepository> storageRepositoryProvider) {
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  @Override
  public GetAvailableStorageUseCase get() {
    // Each call yields a new use case; whether the repository is shared depends on the provider.
    return newInstance(storageRepositoryProvider.get());
  }

  public static GetAvailableStorageUseCase_Factory create(
      Provider<StorageRepository> storageRepositoryProvider) {
    return new GetAvailableStorageUseCase_Factory(storageRepositoryProvider);
  }

  /**
   * Direct construction for callers that already hold a repository.
   */
  public static GetAvailableStorageUseCase newInstance(StorageRepository storageRepository) {
    return new GetAvailableStorageUseCase(storageRepository);
  }
}
