/*
 * Builds a SourceBrowserRepository for the Dagger graph from five dependencies: catalog, TV,
 * library, auth and DLNA. create stores one Provider for each dependency. Each get call asks every
 * provider for a value and passes the values, in constructor order, to newInstance.
 */
package ru.zendanor.next.feature.player.sources;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.auth.AuthManager;
import ru.zendanor.next.core.data.CatalogRepository;
import ru.zendanor.next.core.dlna.DlnaRepository;
import ru.zendanor.next.core.library.LibraryRepository;
import ru.zendanor.next.core.tv.TvRepository;

public final class SourceBrowserRepository_Factory implements Factory<SourceBrowserRepository> {
  private final Provider<CatalogRepository> catalogRepoProvider;

  private final Provider<TvRepository> tvRepoProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<DlnaRepository> dlnaProvider;

  /**
   * The constructor is private, so instances come only from create.
   */
  private SourceBrowserRepository_Factory(Provider<CatalogRepository> catalogRepoProvider,
      Provider<TvRepository> tvRepoProvider, Provider<LibraryRepository> libraryProvider,
      Provider<AuthManager> authProvider, Provider<DlnaRepository> dlnaProvider) {
    this.catalogRepoProvider = catalogRepoProvider;
    this.tvRepoProvider = tvRepoProvider;
    this.libraryProvider = libraryProvider;
    this.authProvider = authProvider;
    this.dlnaProvider = dlnaProvider;
  }

  @Override
  public SourceBrowserRepository get() {
    // Every call builds a new repository. Whether the five dependencies are shared between calls
    // depends only on how their providers are scoped.
    return newInstance(catalogRepoProvider.get(), tvRepoProvider.get(), libraryProvider.get(), authProvider.get(), dlnaProvider.get());
  }

  public static SourceBrowserRepository_Factory create(
      Provider<CatalogRepository> catalogRepoProvider, Provider<TvRepository> tvRepoProvider,
      Provider<LibraryRepository> libraryProvider, Provider<AuthManager> authProvider,
      Provider<DlnaRepository> dlnaProvider) {
    return new SourceBrowserRepository_Factory(catalogRepoProvider, tvRepoProvider, libraryProvider, authProvider, dlnaProvider);
  }

  /**
   * Callers that already hold the five values can use this method without going through providers.
   * Its argument order must match the SourceBrowserRepository constructor.
   */
  public static SourceBrowserRepository newInstance(CatalogRepository catalogRepo,
      TvRepository tvRepo, LibraryRepository library, AuthManager auth, DlnaRepository dlna) {
    return new SourceBrowserRepository(catalogRepo, tvRepo, library, auth, dlna);
  }
}
