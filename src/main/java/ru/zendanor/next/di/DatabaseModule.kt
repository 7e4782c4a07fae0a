/*
 * Builds the app's single Room database on the file zendanor-next.db and exposes each DAO from it,
 * so every DAO binding reads from the same singleton instance. An existing file at schema version
 * 3 goes through the explicit migration below, and any other missing upgrade path recreates the
 * schema.
 */
package ru.zendanor.next.di

import android.content.Context

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.zendanor.next.core.database.ZendanorDatabase
import ru.zendanor.next.core.database.dao.FavoriteDao
import ru.zendanor.next.core.database.dao.FolderDao
import ru.zendanor.next.core.database.dao.ListCacheDao
import ru.zendanor.next.core.database.dao.SearchHistoryDao
import ru.zendanor.next.core.database.dao.SearchIndexDao
import ru.zendanor.next.core.database.dao.WatchHistoryDao

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    // v4: номера сезона и серии в истории просмотра (NULL для старых записей).
    private val MIGRATION_3_4 = object : Migration(3, 4) {
        // Each column needs its own statement because SQLite's ALTER TABLE adds one column at a
        // time. The column types must match the entity, or Room's schema validation fails after
        // migrating.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE watch_history ADD COLUMN seasonNumber INTEGER")
            db.execSQL("ALTER TABLE watch_history ADD COLUMN episodeNumber INTEGER")
        }
    }

    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context,
    ): ZendanorDatabase =
        Room.databaseBuilder(context, ZendanorDatabase::class.java, "zendanor-next.db")
            .addMigrations(MIGRATION_3_4)
            .fallbackToDestructiveMigration()
            .build()

    /**
     * The DAO providers are unscoped; each injection asks the singleton database for its DAO.
     */
    @Provides
    fun provideListCacheDao(db: ZendanorDatabase): ListCacheDao = db.listCacheDao()

    @Provides
    fun provideSearchIndexDao(db: ZendanorDatabase): SearchIndexDao = db.searchIndexDao()

    @Provides
    fun provideSearchHistoryDao(db: ZendanorDatabase): SearchHistoryDao = db.searchHistoryDao()

    @Provides
    fun provideFavoriteDao(db: ZendanorDatabase): FavoriteDao = db.favoriteDao()

    @Provides
    fun provideFolderDao(db: ZendanorDatabase): FolderDao = db.folderDao()

    @Provides
    fun provideWatchHistoryDao(db: ZendanorDatabase): WatchHistoryDao = db.watchHistoryDao()
}
