/*
 * Fetches TV channels, programs, days and archives through TvApi and parses the XML replies with
 * TvParser, returning everything as Result. Channel listing and favorite toggling need a session
 * with TV access. A blank tvHash selects the network-variant endpoints, and any other hash is
 * passed to the API.
 */
package ru.zendanor.next.core.tv

import javax.inject.Inject
import javax.inject.Singleton

import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.network.TvApi
import ru.zendanor.next.core.network.xml.TvParser

@Singleton
class TvRepository @Inject constructor(
    private val api: TvApi
) {
    suspend fun channels(session: AuthSession?): Result<List<TvChannel>> {
        if (session == null || !session.hasTvAccess) {
            return Result.failure(IllegalStateException("Нужен вход Kraslan или Zendanor с ТВ-доступом"))
        }
        // A session with TV access but a blank hash uses the endpoint that takes no hash.
        val result = if (session.tvHash.isBlank()) {
            api.channelsNetwork()
        } else {
            api.channels(session.tvHash)
        }
        // mapCatching turns a parser exception into a failed Result, while an API failure passes
        // through unparsed.
        return result.mapCatching { xml -> TvParser.parseChannels(xml) }
    }

    suspend fun program(channelId: String): Result<TvProgram> {
        // A null parse result becomes a failure, so success always carries a program.
        return api.program(channelId).mapCatching { xml ->
            TvParser.parseProgram(xml) ?: throw IllegalStateException("Нет данных программы")
        }
    }

    suspend fun days(channelId: String): Result<List<TvDay>> {
        return api.days(channelId).mapCatching { xml -> TvParser.parseDays(xml) }
    }

    suspend fun archive(channelId: String, date: String): Result<List<TvArchiveItem>> {
        return api.archive(channelId, date).mapCatching { xml -> TvParser.parseArchive(xml) }
    }

    suspend fun toggleFavorite(channel: TvChannel, session: AuthSession?): Result<TvChannel> {
        if (session == null || !session.hasTvAccess) {
            return Result.failure(IllegalStateException("Нужен вход Kraslan или Zendanor с ТВ-доступом"))
        }
        // The current favorite flag picks unstar or star, and on success the returned copy has
        // that flag inverted.
        return if (session.tvHash.isBlank()) {
            if (channel.isFavorite) api.unstarNetwork(channel.id) else api.starNetwork(channel.id)
        } else {
            if (channel.isFavorite) api.unstar(channel.id, session.tvHash) else api.star(channel.id, session.tvHash)
        }.map { channel.copy(isFavorite = !channel.isFavorite) }
    }
}
