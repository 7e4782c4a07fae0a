/*
 * Runs the in-app player screen. It turns a consumed playback request into a playlist, picks an
 * engine and decoder for the selected item, creates a PlayerController and mirrors that
 * controller's state into one PlayerUiState flow. Remote keys pass through PlayerKeyReducer and
 * come back as actions: open the overlay, seek, switch items, or browse a source tree whose
 * earlier levels are kept on a stack. Engine errors, missing video, stalls and ends that come too
 * early go to PlayerFallbackPolicy, which restarts the controller with another variant at the same
 * position. Progress, history, the session and a last-playback snapshot are saved during playback
 * and before every switch, stop or exit.
 */
package ru.zendanor.next.feature.player

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.ArrayDeque
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.dlna.DlnaFavorite
import ru.zendanor.next.core.dlna.DlnaFavoriteStore
import ru.zendanor.next.core.dlna.DlnaServer
import ru.zendanor.next.core.history.HistorySyncRepository
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.messages.ImportantMessageManager
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.network.ConnectivityMonitor
import ru.zendanor.next.core.network.RetryPolicy
import ru.zendanor.next.core.player.ExoController
import ru.zendanor.next.core.player.PlaybackItem
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.player.PlaybackState
import ru.zendanor.next.core.player.PlaybackChoiceStore
import ru.zendanor.next.core.player.PlaybackVariant
import ru.zendanor.next.core.player.PlayerController
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.player.PlayerFallbackPolicy
import ru.zendanor.next.core.player.TrackChoice
import ru.zendanor.next.core.player.VideoFrameAnalysis
import ru.zendanor.next.core.player.VlcController
import ru.zendanor.next.core.player.playbackErrorCode
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.resume.ResumePolicy
import ru.zendanor.next.core.player.session.PlayableItem
import ru.zendanor.next.core.player.session.PlaybackKind
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSession
import ru.zendanor.next.core.player.session.PlaybackSessionStore
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.player.session.PlaylistFactory
import ru.zendanor.next.core.player.session.PlaylistRepository
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.feature.player.sources.FavoriteSection
import ru.zendanor.next.feature.player.sources.SourceBrowserRepository
import ru.zendanor.next.feature.player.sources.SourceBrowserState
import ru.zendanor.next.feature.player.sources.SourceCategory
import ru.zendanor.next.feature.player.sources.SourceItem
import ru.zendanor.next.feature.player.sources.SourceLevel

/**
 * The mutable vars below are changed from UI calls and from viewModelScope coroutines, which run
 * on the main dispatcher. Only the library writes started in saveHistory run on the separate IO
 * scope.
 */
class PlayerViewModel @Inject constructor(private val requestStore: PlaybackRequestStore,private val sessionStore: PlaybackSessionStore,internal val playlists:PlaylistRepository,private val library:LibraryRepository,private val historySync: HistorySyncRepository,private val dlnaFavorites: DlnaFavoriteStore,private val lastPlayback: LastPlaybackStore,private val progress: PlaybackProgressStore,private val settings: SettingsRepository,private val network: ConnectivityMonitor,internal val sources: SourceBrowserRepository,private val importantMessages: ImportantMessageManager,private val choiceStore: PlaybackChoiceStore,internal val appLog: AppLog,@ApplicationContext private val context: Context):ViewModel(){
    /**
     * The single screen state. Every change is made as a copy inside update, so collectors always
     * get whole snapshots.
     */
    internal val _state=MutableStateFlow(PlayerUiState()); val state:StateFlow<PlayerUiState> = _state
    /**
     * Holds the live engine controller. It is null before the first item starts, after
     * releasePlayback, and when the SYSTEM engine is chosen, so every caller checks it before use.
     */
    internal val _controller=MutableStateFlow<PlayerController?>(null); val controller:StateFlow<PlayerController?> = _controller
    /**
     * One buffered slot lets requestExit's non-suspending tryEmit pass an exit to a collector that
     * is busy at that moment. A second exit sent before the first is taken is dropped.
     */
    private val _exitEvents=MutableSharedFlow<Unit>(extraBufferCapacity=1); val exitEvents:SharedFlow<Unit> =_exitEvents.asSharedFlow()
    /**
     * forcedEngine and forcedHardware override the remembered choice and the settings default in
     * startController, and applyItem clears them for each new item. noVideoFailureHandled makes
     * sure one controller run triggers at most one fallback.
     */
    private var keyState=PlayerKeyState(); private val fallbackPolicy=PlayerFallbackPolicy(); private var forcedEngine:PlayerEngine?=null; private var forcedHardware:Boolean?=null; internal var noVideoFailureHandled=false
    /**
     * These video-detection and stall flags are reset at the top of startController, so each
     * controller start is judged on its own. permanentPause keeps the overlay from timing out
     * while the user has paused.
     */
    private var recoveryTried=false; private var surfaceRefreshTried=false; internal var videoPresenceConfirmed=false; internal var videoSignalWarningLogged=false; internal var videoMissingSince=0L; internal var lastObservedPosition=-1L; internal var hostActive=true; private var stateJob:Job?=null; private var timeoutJob:Job?=null; private var permanentPause=false
    /**
     * pendingResume records that playback was running when the host stopped. currentSession is the
     * playlist source saveCurrent falls back on. activeTrackChoices lines up index for index with
     * the open track menu's labels.
     */
    internal var pendingResume=false; private var currentSession:PlaybackSession?=null; private var choiceSavedForCurrent=false; private var activeTrackChoices=emptyList<TrackChoice>()
    /**
     * The stall watchdog compares each new position with lastObservedPosition and measures the
     * time since lastObservedAt on the elapsed-realtime clock.
     */
    internal var lastObservedAt=0L; internal var stallHandled=false; private var startPositionMs=0L
    /**
     * sourceStack holds the browser levels above the one shown, and its size is the source depth.
     * historyScope uses a SupervisorJob and is not tied to viewModelScope, so one failed history
     * write does not cancel the others.
     */
    private val sourceStack=ArrayDeque<SourceBrowserState>(); private val historyScope=CoroutineScope(SupervisorJob()+Dispatchers.IO); internal var lastSavedPosition=0L
    internal var playingBeforeMessage=false
    /**
     * The source list OK went down on in the sources block. OK acts on key down, so by the time a
     * long press ends it may have opened that row; the favorite is toggled on this list's row.
     */
    private var okDownSource:SourceBrowserState?=null
    init{
        // Going online triggers an automatic retry only when an error is shown and nothing is
        // loading, so a working or loading player is never restarted.
        viewModelScope.launch { network.online.collect{ online->if(online&&_state.value.error!=null&&!_state.value.isLoading) retryCurrent() } }
        viewModelScope.launch { dlnaFavorites.favorites.collect(FavoritesCollector(this@PlayerViewModel)) }
        // While an important message is shown, VOD playback that is running is paused and
        // remembered. Once the message clears, it resumes only if the host is still active and a
        // VOD item is still current. pendingResume is cleared so that a host start cannot resume
        // playback under the message. Live items are never paused here.
        viewModelScope.launch { importantMessages.current.collect{message->val controller=_controller.value; val current=_state.value.current; if(message!=null&&controller!=null&&current?.kind==PlaybackKind.VOD&&controller.state.value.isPlaying){playingBeforeMessage=true; controller.pause(); pendingResume=false}else if(message==null&&playingBeforeMessage){playingBeforeMessage=false; if(hostActive&&_state.value.current?.kind==PlaybackKind.VOD) controller?.play()} } }
        // The browser starts at the root list. sourceUp rebuilds this same list when the stack is
        // empty.
        _state.update{it.copy(sourceState=SourceBrowserState(items=sources.root()))}
        // The initial decoding mode comes from the settings; per-item choices and fallbacks change it later.
        _state.update{it.copy(hardwareDecoding=settings.settings.value.hardwareAcceleration.enabled)}
        // With no request waiting, the screen goes straight to an error with loading off.
        // Otherwise loading runs in viewModelScope.
        val request=requestStore.consume(); if(request==null) _state.value=PlayerUiState(error="Нет запроса на воспроизведение",isLoading=false) else viewModelScope.launch{load(request)}
    }
    /**
     * Routes remote keys. BACK while loading or on an error exits at once. An open track menu
     * takes every key first, and any other key goes through PlayerKeyReducer.
     */
    fun onKey(key:PlayerKey){
        okDownSource=if(key==PlayerKey.OK&&_state.value.overlayVisible&&_state.value.block==OverlayBlock.SOURCES)_state.value.sourceState else null
        if(key==PlayerKey.BACK&&(_state.value.isLoading||_state.value.error!=null)){requestExit(); return}
        // The track menu is modal. Keys it does not handle are swallowed, so they never reach the
        // reducer.
        if(_state.value.trackMenu!=null){when(key){PlayerKey.UP->moveTrackMenu(-1);PlayerKey.DOWN->moveTrackMenu(1);PlayerKey.OK->selectTrackMenu();PlayerKey.BACK->closeTrackMenu();else->Unit}; return}
        val result=PlayerKeyReducer.reduce(keyState,key); keyState=result.state
        // Copies the reducer's fields into the UI, so the two are in step after every key.
        _state.update{it.copy(overlayVisible=result.state.phase==PlayerPhase.OVERLAY,block=result.state.block,sourceDepth=result.state.sourceDepth,infoScrollMode=result.state.infoScrollMode,timelineMode=result.state.timelineMode)}
        // Each key handled while the overlay phase is active restarts the auto-hide timer.
        result.action?.let(::handleAction); if(keyState.phase==PlayerPhase.OVERLAY)scheduleOverlayTimeout()
    }
    /**
     * Takes a snapshot of the controller's audio or subtitle choices and shows their labels with
     * the first one focused. An empty list opens no menu, so the menu always has at least one
     * entry.
     */
    fun openTrackMenu(kind:TrackMenuKind){val controller=_controller.value?:return; val choices=if(kind==TrackMenuKind.AUDIO)controller.audioTracks() else controller.subtitleTracks(); if(choices.isEmpty())return; activeTrackChoices=choices; _state.update{it.copy(trackMenu=TrackMenuUi(kind,choices.map(TrackChoice::label),0))}}
    /**
     * Clamps focus to the label range. With 3 labels, index 2 plus 1 stays 2, and index 0 minus 1
     * stays 0.
     */
    fun moveTrackMenu(delta:Int){val menu=_state.value.trackMenu?:return; _state.update{it.copy(trackMenu=menu.copy(selectedIndex=(menu.selectedIndex+delta).coerceIn(0,menu.labels.lastIndex)))}}
    /**
     * Runs the chosen track's own select callback and then closes the menu. An index with no
     * choice only closes it.
     */
    fun selectTrackMenu(){val menu=_state.value.trackMenu?:return; activeTrackChoices.getOrNull(menu.selectedIndex)?.select?.invoke(); closeTrackMenu()}
    fun closeTrackMenu(){activeTrackChoices=emptyList(); _state.update{it.copy(trackMenu=null)}}
    /**
     * If the overlay opens while the controller is paused, permanentPause pins the overlay against
     * the timeout. With no controller the comparison is false, so the pin is not set.
     */
    fun openOverlay(){if(_state.value.current==null)return; permanentPause=_controller.value?.state?.value?.isPlaying==false; keyState=keyState.copy(phase=PlayerPhase.OVERLAY,block=OverlayBlock.CONTROLS); _state.update{it.copy(overlayVisible=true,block=OverlayBlock.CONTROLS,trackMenu=null)}; scheduleOverlayTimeout()}
    fun closeOverlay(){timeoutJob?.cancel(); keyState=keyState.copy(phase=PlayerPhase.PLAYING); _state.update{it.copy(overlayVisible=false,sourceMenuVisible=false,infoScrollMode=false,trackMenu=null)}}
    /**
     * Pausing with the overlay visible pins it and cancels its timer. Resuming clears the pin and
     * pending resume, and closes the overlay. The final schedule call therefore starts no timer
     * after a pinned pause.
     */
    fun togglePlay(){val controller=_controller.value?:return; if(controller.state.value.isPlaying){pendingResume=false; controller.pause(); if(_state.value.overlayVisible){permanentPause=true; timeoutJob?.cancel()}}else{permanentPause=false; pendingResume=false; controller.play(); if(_state.value.overlayVisible)closeOverlay()}; scheduleOverlayTimeout()}
    /**
     * Menu opens the overlay straight on the source browser as a menu of its own. PlayerScreen then
     * hands every key to handleSourceMenuKey, so the auto-hide timer is stopped until closeOverlay or
     * a started item closes it.
     */
    fun openSourceMenu(){if(_state.value.current==null)return; openOverlay(); keyState=keyState.copy(block=OverlayBlock.SOURCES); _state.update{it.copy(block=OverlayBlock.SOURCES,sourceMenuVisible=true)}; timeoutJob?.cancel()}
    fun toggleOverlay(){if(_state.value.overlayVisible)closeOverlay() else openOverlay()}
    /**
     * The media Play and Pause keys go through togglePlay, and only when they change something.
     */
    fun play(){if(_controller.value?.state?.value?.isPlaying==false)togglePlay()}
    fun pause(){if(_controller.value?.state?.value?.isPlaying==true)togglePlay()}
    /**
     * Moves delta items through the playlist. An index outside it is ignored by switchTo.
     */
    fun jumpTrack(delta:Int){_state.value.playlist?.let{switchTo(it.selectedIndex+delta)}}
    /**
     * OK itself was sent on key down. A hold of 600 ms or more on the source browser also toggles the
     * favorite of the row OK went down on.
     */
    fun onOkKeyUp(durationMs:Long){val pressed=okDownSource; okDownSource=null; if(durationMs>=600L&&pressed!=null)toggleSourceFavorite(pressed)}
    fun seekTo(positionMs:Long){_controller.value?.seekTo(positionMs.coerceAtLeast(0L))}
    /**
     * The target is measured from the controller's reported position and never goes below zero.
     * For example, 5000 ms minus 10000 ms seeks to 0.
     */
    fun seekBy(deltaMs:Long){val controller=_controller.value?:return; controller.seekTo((controller.state.value.positionMs+deltaMs).coerceAtLeast(0L))}
    /**
     * Saves progress before the old controller is torn down. It then forces the new engine for the
     * current item, clears fallback history and stores the engine as the settings default. The
     * restart keeps the current position.
     */
    fun setEngine(engine:PlayerEngine){if(_state.value.engine==engine)return; saveCurrent(); forcedEngine=engine; fallbackPolicy.reset(); noVideoFailureHandled=false; settings.setPlayerEngine(engine); recreateControllerAtCurrentPosition()}
    /**
     * Unlike setEngine, the decoder choice is not written to settings. It only forces the variant
     * for the current item before restarting at the same position.
     */
    fun setHardware(enabled:Boolean){if(_state.value.hardwareDecoding==enabled)return; saveCurrent(); forcedHardware=enabled; fallbackPolicy.reset(); noVideoFailureHandled=false; _state.update{it.copy(hardwareDecoding=enabled)}; recreateControllerAtCurrentPosition()}
    /**
     * Builds a DlnaFavorite for the focused item with an id of the form dlna:udn:objectId. A
     * server is saved as its root container, object 0. Containers are flagged as such, and only
     * videos carry a stream URL. An existing favorite item is toggled as it stands, and other item
     * types are ignored.
     * The list is the one shown unless a long OK press names its own.
     */
    fun toggleSourceFavorite(source:SourceBrowserState=_state.value.sourceState){
        val item=source.items.getOrNull(source.selectedIndex)?:return
        val favorite=when(item){
            is SourceItem.DlnaServerItem->DlnaFavorite("dlna:${item.server.udn}:0",item.server.udn,item.server.name,item.server.location,item.server.controlUrl,"0",item.server.name,true)
            is SourceItem.DlnaContainerItem->DlnaFavorite("dlna:${item.server.udn}:${item.entry.id}",item.server.udn,item.server.name,item.server.location,item.server.controlUrl,item.entry.id,item.entry.name,true,imageUrl=item.entry.imageUrl)
            is SourceItem.DlnaVideoItem->DlnaFavorite("dlna:${item.server.udn}:${item.entry.id}",item.server.udn,item.server.name,item.server.location,item.server.controlUrl,item.entry.id,item.entry.name,false,item.entry.streamUrl,item.entry.imageUrl)
            is SourceItem.DlnaFavoriteItem->{dlnaFavorites.toggle(item.favorite); return}
            else->return
        }
        dlnaFavorites.toggle(favorite)
    }
    /**
     * Clamps the focused source row to the list. An empty list leaves the selection as it is.
     */
    fun moveSource(delta:Int){val source=_state.value.sourceState; if(source.items.isEmpty())return; _state.update{it.copy(sourceState=source.copy(selectedIndex=(source.selectedIndex+delta).coerceIn(0,source.items.lastIndex)))}}
    /**
     * Dispatches on the focused item. Movies play at once, and other content opens its seasons.
     * Channels take a playback source worked out from the current browser level, and LoadMore
     * appends the next page.
     */
    fun activateSource(){
        val source=_state.value.sourceState; val item=source.items.getOrNull(source.selectedIndex)?:return
        when(item){
            is SourceItem.Category->loadCategory(item.category); is SourceItem.Content->{if(item.item.section==Section.MOVIE)playContent(item.item,null)else loadSeasons(item.item)}; is SourceItem.SeasonItem->loadEpisodes(item.content,item.season); is SourceItem.EpisodeItem->playContent(item.content,item.episode.id); is SourceItem.Channel->playChannel(item.channel.id,sourcePlaybackSource(source.level)); SourceItem.LoadMore->loadMore(source); is SourceItem.FavoritesSectionItem->loadFavoriteSection(item.section); is SourceItem.DlnaServerItem->loadDlna(item.server); is SourceItem.DlnaContainerItem->loadDlnaContainer(item.server,item.entry.id,item.entry.name); is SourceItem.DlnaVideoItem->playDlna(item.server,item.entry); is SourceItem.DlnaFavoriteItem->activateDlnaFavorite(item.favorite)
        }
    }
    /**
     * Follows the pattern shared by the browser loaders. The current level shows loading, the
     * fetch is retried through withNetworkRetry, and success pushes a new level while failure puts
     * the message on the current one.
     */
    private fun loadFavoriteSection(section:FavoriteSection)=
        viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))}; withNetworkRetry { sources.favorites(section) }.onSuccess{items->pushSource(SourceBrowserState(SourceLevel.FavoritesItems(section),section.label,items))}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    /**
     * Rebuilds the server from the stored fields. Containers are browsed. Videos become a
     * one-entry local playlist, and a video with no stream URL does nothing.
     */
    private fun activateDlnaFavorite(favorite:DlnaFavorite){
        val server=DlnaServer(favorite.serverUdn,favorite.serverName,favorite.location,favorite.controlUrl)
        if(favorite.isContainer) loadDlnaContainer(server,favorite.objectId,favorite.title)
        else favorite.streamUrl?.let{
            val playlist=PlaylistFactory.local(favorite.serverName,listOf(favorite.serverUdn to DlnaEntry(favorite.objectId,favorite.title,false,it,favorite.imageUrl)),favorite.objectId)
            startNewPlaylist(playlist,favorite.objectId)
        }
    }
    /**
     * DLNA browsing starts from object id 0, the root container.
     */
    private fun loadDlna(server:DlnaServer)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))}; withNetworkRetry { sources.browseDlna(server,"0") }.onSuccess{pushSource(SourceBrowserState(SourceLevel.DlnaServerLevel(server),server.name,it))}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    private fun loadDlnaContainer(server:DlnaServer,id:String,title:String)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))}; withNetworkRetry { sources.browseDlna(server,id) }.onSuccess{pushSource(SourceBrowserState(SourceLevel.DlnaContainerLevel(server,id),title,it))}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    /**
     * Builds a local playlist from every video row in the current listing, so next and previous
     * move through its siblings. A listing with no videos is ignored.
     */
    private fun playDlna(server:DlnaServer,selected:DlnaEntry){
        val videos=(_state.value.sourceState.items.filterIsInstance<SourceItem.DlnaVideoItem>().map{it.server.udn to it.entry})
        if(videos.isEmpty())return
        val playlist=PlaylistFactory.local(_state.value.sourceState.title,videos,selected.id)
        // The preferred id joins the server UDN and the entry id. startNewPlaylist looks for it
        // among the item ids and otherwise uses the playlist's own selectedIndex.
        startNewPlaylist(playlist,"${server.udn}:${selected.id}")
    }
    /**
     * Paging only applies to catalogue levels that have a section. The fetch asks for page plus
     * one, for example page 2 after page 1. Results are applied to the captured source snapshot:
     * its trailing LoadMore row is removed, the new items are appended and a fresh LoadMore row
     * goes at the end.
     */
    private fun loadMore(source:SourceBrowserState){
        val category=(source.level as? SourceLevel.Category)?.category?.section?:return
        viewModelScope.launch{_state.update{it.copy(sourceState=source.copy(isLoading=true))}; withNetworkRetry { sources.catalog(category,source.page+1) }.onSuccess{next->_state.update{it.copy(sourceState=source.copy(items=source.items.filterNot{item->item is SourceItem.LoadMore}+next+SourceItem.LoadMore,page=source.page+1,isLoading=false))}}.onFailure{_state.update{state->state.copy(sourceState=source.copy(isLoading=false,error=it.message))}}}
    }
    /**
     * Pops the previous level and clears any loading flag it held. An empty stack falls back to a
     * freshly built root list. The depth is synced to both the key state and the UI.
     */
    fun sourceUp(){val previous=if(sourceStack.isEmpty())null else sourceStack.removeLast(); keyState=keyState.copy(sourceDepth=sourceStack.size); _state.update{it.copy(sourceDepth=sourceStack.size,sourceState=previous?.copy(isLoading=false)?:SourceBrowserState(items=sources.root()))}}
    /**
     * Resumes only if playback was running when the host stopped and the device is online. A
     * controller that reports an error is rebuilt through retryCurrent instead of just told to
     * play. While offline, pendingResume stays set for the next start.
     */
    fun onHostStart(){hostActive=true; if(pendingResume&&network.online.value){pendingResume=false; _controller.value?.let{controller->appLog.i("Player","host start: resuming after network"); if(controller.state.value.error!=null) retryCurrent() else controller.play()}}}
    /**
     * Saves first, while the controller still reports the live position. pendingResume is set only
     * if something was playing. The launched wait only logs when the engine has visually stopped.
     */
    fun onHostStop(){hostActive=false; saveCurrent(); _controller.value?.let{controller->if(_state.value.isPlaying)pendingResume=true; controller.pause(); _state.update{state->state.copy(isPlaying=false)}; appLog.i("Player","host stop: playback paused, resumePending=$pendingResume"); viewModelScope.launch{controller.awaitVisualStop(); appLog.i("Player","host stop: playback stopped")} }}
    /**
     * Saves before releasing, so the position is read from the live controller. The state
     * collector is cancelled before release, so the released controller's states are not
     * processed.
     */
    fun releasePlayback(){saveCurrent(); stateJob?.cancel(); _controller.value?.release(); _controller.value=null}
    fun requestExit(){saveCurrent(); _exitEvents.tryEmit(Unit)}
    /**
     * History sync is given at most 2.5 s and its failures are swallowed, so a slow sync cannot
     * hold up playback. Its result is not used.
     */
    private suspend fun load(request:PlaybackRequest){_state.update{it.copy(isLoading=true,error=null)}; withTimeoutOrNull(2500){runCatching{historySync.sync()}}
        // Each request type yields a playlist. Content and Tv are fetched with network retry,
        // Local and Archive are built in place, and Snapshot reuses the stored session's playlist.
        val result=when(request){
            is PlaybackRequest.Content->withNetworkRetry { playlists.content(request.contentId,request.section,request.title,request.imageUrl,request.description,request.episodeId,request.source) }
            is PlaybackRequest.Tv->withNetworkRetry { playlists.tv(request.channelId,request.source) }
            is PlaybackRequest.Local->Result.success(PlaylistFactory.local(request.title,request.entries,request.selectedId))
            is PlaybackRequest.Archive->Result.success(PlaybackPlaylist(PlaybackSource.TV_ALL,request.channelName,items=listOf(PlayableItem(request.archiveId,PlaybackKind.VOD,request.title,request.channelName,request.streamUrl,request.imageUrl)),selectedIndex=0))
            is PlaybackRequest.Snapshot->Result.success(request.snapshot.session.playlist)
        }
        // An empty playlist ends loading with an error instead of starting a controller.
        result.fold({playlist->
            if(playlist.items.isEmpty()) _state.update{it.copy(isLoading=false,error="Нет доступных видео")}
            else{
                val snapshot=(request as? PlaybackRequest.Snapshot)?.snapshot
                // A snapshot's index wins over the playlist's, and the result is clamped. For
                // example, index 7 in a 5-item list becomes 4.
                val index=(snapshot?.session?.playlist?.selectedIndex?:playlist.selectedIndex).coerceIn(0,playlist.items.lastIndex)
                val item=playlist.items[index]
                // Snapshot position and duration take priority over the per-item progress store.
                // Live items always start at 0. VOD start positions come from ResumePolicy given
                // the saved values.
                val saved=snapshot?.session?.positionMs?:progress.positionMs(item.id)
                val savedDuration=snapshot?.session?.durationMs?:progress.durationMs(item.id)
                val start=if(item.kind==PlaybackKind.LIVE)0L else ResumePolicy.startPosition(saved,savedDuration)
                applyItem(playlist.copy(selectedIndex=index),index,start,savedDuration)
            }
        },{e->_state.update{it.copy(isLoading=false,error=e.message?:"Не удалось подготовить плейлист")}})
    }
    // Network failures (or any failure while offline) wait for connectivity and back off before the next attempt
    private suspend fun <T> withNetworkRetry(block:suspend ()->Result<T>):Result<T> {
        // The loop has no attempt cap. Success returns at once, and a failure that is not a
        // network error returns when online. Otherwise networkWaiting is shown while the call
        // suspends until online, then waits RetryPolicy's delay for the current attempt number
        // before counting up and trying again.
        var attempt=0
        while(true) {
            val result=block()
            if(result.isSuccess) return result
            val failure=result.exceptionOrNull()
            if(network.online.value && failure !is AppError.Network) return result
            _state.update { it.copy(networkWaiting=true) }
            network.awaitOnline()
            delay(RetryPolicy.delayMs(attempt))
            _state.update { it.copy(networkWaiting=false) }
            attempt++
        }
    }
    /**
     * Clears the per-item overrides and fallback history, so a new item starts from the remembered
     * or default variant. The session and the snapshot are stored before the controller starts, so
     * they exist even if the start fails.
     */
    private fun applyItem(playlist:PlaybackPlaylist,index:Int,positionMs:Long,durationMs:Long){
        val item=playlist.items[index]; forcedEngine=null; forcedHardware=null; choiceSavedForCurrent=false; fallbackPolicy.reset(); noVideoFailureHandled=false
        val session=PlaybackSession(playlist,positionMs,durationMs)
        currentSession=session; sessionStore.set(session); lastPlayback.save(LastPlaybackSnapshot(session,System.currentTimeMillis())); lastSavedPosition=positionMs
        _state.update{it.copy(playlist=playlist,current=item,isPlaying=false,isLoading=false,positionMs=positionMs,durationMs=durationMs,error=null)}
        startController(positionMs)
    }
    /**
     * Resets all watchdogs and closes the track menu. The old state collector is cancelled before
     * the old controller is released, so a released controller's final states cannot trigger
     * fallbacks or saves for the new item.
     */
    private fun startController(startPositionMs:Long){
        val item=_state.value.current?:return
        videoMissingSince=0L; recoveryTried=false; noVideoFailureHandled=false
        choiceSavedForCurrent=false; lastObservedPosition=-1L; lastObservedAt=android.os.SystemClock.elapsedRealtime(); stallHandled=false; this.startPositionMs=startPositionMs
        videoSignalWarningLogged=false; videoPresenceConfirmed=false; surfaceRefreshTried=false; closeTrackMenu(); stateJob?.cancel(); _controller.value?.release()
        val localSource=_state.value.playlist?.source==PlaybackSource.LOCAL
        // This key of the form contentId:itemId is the one onFrameProbe saves under. An empty
        // content id gives a key such as :itemId.
        val videoKey="${_state.value.playlist?.contentId.orEmpty()}:${item.id}"
        val remembered=if(localSource) null else choiceStore.get(videoKey)
        // Local sources always use VLC and the current decoder setting. For other sources the
        // order of precedence is forced variant, then the remembered choice for this video, then
        // the settings default.
        val engine=if(localSource) PlayerEngine.VLC else forcedEngine?:remembered?.engine?:settings.settings.value.playerEngine
        val hardware=if(localSource) _state.value.hardwareDecoding else forcedHardware?:remembered?.hardware?:_state.value.hardwareDecoding
        if(hardware!=_state.value.hardwareDecoding) _state.update{it.copy(hardwareDecoding=hardware)}
        val decoder=if(hardware) "HW" else "SW"
        val host=item.streamUrl.substringBefore('?').substringAfter("://").substringBefore('/')
        appLog.i("Player","start engine=$engine decoder=$decoder position=$startPositionMs local=$localSource host=$host")
        // SYSTEM yields no controller. It is reported as an error below, after the engine has been
        // recorded.
        val native=when(engine){
            PlayerEngine.EXO->ExoController(context,item.streamUrl,startPositionMs,settings.settings.value.bufferSize.milliseconds,hardware)
            PlayerEngine.VLC->VlcController(context,item.streamUrl,startPositionMs,settings.settings.value.subtitleEncoding.value,settings.settings.value.audioOutput.value,_state.value.hardwareDecoding,settings.settings.value.deblocking.value,settings.settings.value.chroma.value,settings.settings.value.bufferSize.milliseconds)
            PlayerEngine.SYSTEM->null
        }
        _controller.value=native
        // If a message is already up and the new controller reports playing straight away, it is
        // paused at once and marked to resume when the message clears.
        if(native!=null&&importantMessages.current.value!=null&&item.kind==PlaybackKind.VOD&&native.state.value.isPlaying){
            playingBeforeMessage=true; native.pause()
        }
        _state.update{it.copy(engine=engine)}
        if(native==null){_state.update{it.copy(isLoading=false,error="Системный плеер недоступен внутри приложения")};return}
        // Every controller emission updates the UI first. It is then checked in order for an
        // error, an end, missing video, progress saving and a stall.
        stateJob=viewModelScope.launch{
            native.state.collect{playback->
                _state.update{it.copy(isPlaying=playback.isPlaying,isLoading=playback.isBuffering,positionMs=playback.positionMs,durationMs=playback.durationMs,videoRendered=playback.videoRendered,videoTrackDetected=playback.videoTrackDetected)}
                val now=SystemClock.elapsedRealtime()
                val failure=playback.error
                // Only the first error of a controller run starts a fallback. Later error states
                // are ignored until startController resets the flag.
                if(failure!=null){if(!noVideoFailureHandled){noVideoFailureHandled=true; tryFallback(playbackErrorCode(failure),playback)}; return@collect}
                if(playback.ended){pendingResume=false; handleEnded(playback); return@collect}
                if(playback.videoRendered){videoMissingSince=0L; videoPresenceConfirmed=true}
                else if(playback.isPlaying&&!videoPresenceConfirmed&&!noVideoFailureHandled){
                    if(videoMissingSince==0L)videoMissingSince=now
                    else if(now-videoMissingSince>20_000L){
                        if(!videoSignalWarningLogged){videoSignalWarningLogged=true; appLog.w("Player","no video signal: trying next player")}
                        noVideoFailureHandled=true; tryFallback("NO_VIDEO",playback); return@collect
                    }
                }
                // Progress, history and the session are saved on every emission while playing.
                if(playback.isPlaying){pendingResume=false; saveProgress(playback.positionMs,playback.durationMs)}
                // Any position change resets the stall timer. A position that stays unchanged
                // while loading for over 30 s triggers one fallback per stretch of no progress.
                if(playback.positionMs!=lastObservedPosition){lastObservedPosition=playback.positionMs; lastObservedAt=now; stallHandled=false}
                else if(!stallHandled&&playback.isBuffering&&now-lastObservedAt>30_000L){stallHandled=true; appLog.w("Player","playback stalled: trying next player"); tryFallback("STALLED",playback)}
            }
        }
    }
    /**
     * Reads position and duration from the old controller before startController releases it, and
     * falls back to the UI values when there is no controller.
     */
    private fun recreateControllerAtCurrentPosition(){val old=_controller.value; val position=old?.state?.value?.positionMs?:_state.value.positionMs; val duration=old?.state?.value?.durationMs?:_state.value.durationMs; _state.update{it.copy(positionMs=position,durationMs=duration)}; startController(position)}
    /**
     * Handles a frame probe. Real video confirms presence and stores the working variant under the
     * key startController reads. A black frame falls back at once. Any other failure first asks
     * for a new surface and falls back on the second failure.
     */
    fun onFrameProbe(result: VideoFrameAnalysis) {
        appLog.i(
            "Player",
            "frame probe: hasVideo=${result.hasVideo}, black=${result.isBlack}, reportedRendered=${_state.value.videoRendered}, engine=${_state.value.engine}, decoder=${if (_state.value.hardwareDecoding) "HW" else "SW"}, reason=${result.reason}",
        )
        if (result.hasVideo) {
            videoPresenceConfirmed = true

            choiceSavedForCurrent = true
            choiceStore.save(
                "${_state.value.playlist?.contentId.orEmpty()}:${_state.value.current?.id.orEmpty()}",
                _state.value.engine,
                _state.value.hardwareDecoding,
            )
            appLog.i(
                "Player",
                "choice saved after probe engine=${_state.value.engine} decoder=${if (_state.value.hardwareDecoding) "HW" else "SW"}",
            )
            // A confirmed frame also clears any error shown for this item.
            _state.update { it.copy(error = null) }
            return
        }
        if (result.isBlack) {
            noVideoFailureHandled = true
            // With no controller there is no state to fall back from, so nothing happens.
            tryFallback("NO_VIDEO", _controller.value?.state?.value ?: return)
            return
        }
        if (!result.hasVideo) {
            val playback = _controller.value?.state?.value ?: return
            if (!surfaceRefreshTried) {
                surfaceRefreshTried = true
                appLog.w("Player", "frame probe failed: recreating surface")
                // The surfaceGeneration bump is the request for a fresh surface.
                // surfaceRefreshTried limits it to once per controller start.
                _state.update { it.copy(surfaceGeneration = it.surfaceGeneration + 1) }
            } else {
                appLog.w("Player", "frame probe failed twice: falling back")
                noVideoFailureHandled = true
                tryFallback("PROBE_FAILED", playback)
            }
        }
    }
    /**
     * Local sources show the error directly, with no other variant tried. Otherwise the policy
     * records the failed variant and returns the next one, or none once it has run out.
     */
    internal fun tryFallback(reason:String,playback:PlaybackState){
        if(_state.value.playlist?.source==PlaybackSource.LOCAL){_state.update{it.copy(isPlaying=false,error="Не удалось воспроизвести видео ($reason)")};return}
        val attempt=fallbackPolicy.onFailure(PlaybackVariant(_state.value.engine,_state.value.hardwareDecoding),reason); val next=attempt.next
        // When a next variant exists, progress is saved, the variant is forced and the surface is
        // bumped. The controller then restarts at the failed position, clamped to at least 0.
        if(next==null){appLog.w("Player","fallback exhausted: code=${attempt.errorCode}, attempts=${attempt.attemptsForVariant}, switches=${attempt.switches}"); _state.update{it.copy(isPlaying=false,error="Не удалось воспроизвести видео (${attempt.errorCode})")}}
        else{val position=playback.positionMs.coerceAtLeast(0L); saveCurrent(); forcedEngine=next.engine; forcedHardware=next.hardware; appLog.w("Player","fallback ${PlaybackVariant(_state.value.engine,_state.value.hardwareDecoding).label} -> ${next.label}, code=${attempt.errorCode}, attempt=${attempt.attemptsForVariant}, switch=${attempt.switches}"); _state.update{it.copy(isPlaying=false,positionMs=position,durationMs=playback.durationMs,engine=next.engine,hardwareDecoding=next.hardware,error=null,surfaceGeneration=it.surfaceGeneration+1)}; startController(position)}
    }
    private fun handleAction(action:PlayerAction){
        // ExitPlayer with a pinned-pause overlay resumes and closes the overlay instead of
        // exiting. Otherwise it saves and emits an exit.
        when(action){PlayerAction.OpenOverlay->openOverlay();PlayerAction.CloseOverlay->closeOverlay();PlayerAction.ExitPlayer->if(_state.value.overlayVisible&&permanentPause){permanentPause=false; _controller.value?.play(); closeOverlay()}else requestExit();PlayerAction.Previous->previous();PlayerAction.Next->next();is PlayerAction.SeekBy->seekBy(action.deltaMs);PlayerAction.SourceUp->sourceUp()
            is PlayerAction.MoveInsideBlock->when(_state.value.block){OverlayBlock.CONTROLS->if(_state.value.timelineMode)seekBy(action.delta*10_000L)else _state.update{it.copy(controlFocus=(it.controlFocus+action.delta).coerceIn(0,5))}; OverlayBlock.SOURCES->moveSource(action.delta); OverlayBlock.DESCRIPTION->Unit};PlayerAction.Activate->when(_state.value.block){OverlayBlock.CONTROLS->when(_state.value.controlFocus){0->togglePlay();1->setHardware(!_state.value.hardwareDecoding);2->setEngine(if(_state.value.engine==PlayerEngine.EXO)PlayerEngine.VLC else PlayerEngine.EXO);3->openTrackMenu(TrackMenuKind.AUDIO);4->openTrackMenu(TrackMenuKind.SUBTITLES);5->{val enabled=!_state.value.timelineMode; keyState=keyState.copy(timelineMode=enabled); _state.update{it.copy(timelineMode=enabled)}};else->Unit}; OverlayBlock.SOURCES->activateSource(); OverlayBlock.DESCRIPTION->Unit};PlayerAction.ScrollInfo->Unit
            PlayerAction.MoveBlock->Unit
        }
    }
    /**
     * Favorites come from local data with no retry. Categories that have a section get a trailing
     * LoadMore row and start at page 1.
     */
    private fun loadCategory(category:SourceCategory)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))}
        val result=when(category){
            SourceCategory.FAVORITES->Result.success(sources.favoriteSections())
            SourceCategory.TV->withNetworkRetry { sources.tvAll() }
            SourceCategory.VIDEO_SERVERS->{
                // Saved DLNA favorites stay available even when server discovery fails
                val favorites=dlnaFavorites.favorites.value.map{SourceItem.DlnaFavoriteItem(it)}
                // Discovered servers are appended after the saved favorites. If discovery fails
                // and there are no favorites, the failure is passed on.
                // With saved favorites discovery is tried once, so offline they show at once.
                (if(favorites.isEmpty())withNetworkRetry { sources.videoServers() } else sources.videoServers()).map{favorites+it}.recoverCatching{if(favorites.isEmpty())throw it; favorites}
            }
            else->withNetworkRetry { sources.catalog(category.section!!,1) }
        }
        result.onSuccess{pushSource(SourceBrowserState(SourceLevel.Category(category),category.label,if(category.section==null)it else it+SourceItem.LoadMore,page=1))}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message?:"Не удалось загрузить список"))}}}
    private fun loadSeasons(content:ContentItem)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))}; withNetworkRetry { sources.seasons(content) }.onSuccess{pushSource(SourceBrowserState(SourceLevel.Series(content),content.title,it))}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    private fun loadEpisodes(content:ContentItem,season:Season)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))}; withNetworkRetry { sources.episodes(content,season) }.onSuccess{pushSource(SourceBrowserState(SourceLevel.Season(content,season),season.title,it))}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    /**
     * The current level is pushed with its loading and error cleared, so returning to it shows a
     * clean list. The depth is then synced to the key state and the UI.
     */
    private fun pushSource(source:SourceBrowserState){sourceStack.addLast(_state.value.sourceState.copy(isLoading=false,error=null)); keyState=keyState.copy(sourceDepth=sourceStack.size); _state.update{it.copy(sourceDepth=sourceStack.size,sourceState=source)}}
    /**
     * Channels picked inside Favorites, or under the TV favorites section, are played as TV
     * favorites. Other favorite sections map to FAVORITES, and everything else maps to CATALOG.
     */
    private fun sourcePlaybackSource(level:SourceLevel):PlaybackSource=when(level){is SourceLevel.Category->if(level.category==SourceCategory.FAVORITES)PlaybackSource.TV_FAVORITES else PlaybackSource.CATALOG;is SourceLevel.FavoritesItems->if(level.section==FavoriteSection.TV)PlaybackSource.TV_FAVORITES else PlaybackSource.FAVORITES;else->PlaybackSource.CATALOG}
    /**
     * The episode id is passed as the preferred id. For a movie it is null, so the playlist's own
     * selection is used.
     */
    private fun playContent(content:ContentItem,episodeId:String?)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))};withNetworkRetry { playlists.content(content.id,content.section,content.title,content.imageUrl,content.description,episodeId,PlaybackSource.CATALOG) }.onSuccess{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false))}; startNewPlaylist(it,episodeId)}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    private fun playChannel(channelId:String,source:PlaybackSource)=viewModelScope.launch{_state.update{it.copy(sourceState=it.sourceState.copy(isLoading=true,error=null))};withNetworkRetry { playlists.tv(channelId,source) }.onSuccess{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false))}; startNewPlaylist(it,channelId)}.onFailure{_state.update{state->state.copy(sourceState=state.sourceState.copy(isLoading=false,error=it.message))}}}
    private fun startNewPlaylist(playlist:PlaybackPlaylist,preferredId:String?){
        // An empty playlist is ignored. The preferred id picks the item, and if none matches, the
        // clamped selectedIndex does. The key state resets and the overlay closes before applyItem
        // starts playback.
        if(playlist.items.isEmpty())return; val index=playlist.items.indexOfFirst{it.id==preferredId}.let{if(it>=0)it else playlist.selectedIndex.coerceIn(0,playlist.items.lastIndex)}; val item=playlist.items[index]; val start=if(item.kind==PlaybackKind.LIVE)0L else ResumePolicy.startPosition(progress.positionMs(item.id),progress.durationMs(item.id)); timeoutJob?.cancel(); keyState=PlayerKeyState(sourceDepth=sourceStack.size); _state.update{it.copy(overlayVisible=false,sourceMenuVisible=false,infoScrollMode=false,timelineMode=false)}; applyItem(playlist.copy(selectedIndex=index),index,start,progress.durationMs(item.id))
    }
    /**
     * Pins the current variant, so the retry restarts the same engine and decoder at the current
     * position instead of the remembered one. With no current item (the playlist never loaded)
     * there is nothing to restart, and the error stays shown.
     */
    fun retryCurrent(){if(_state.value.current==null)return; forcedEngine=_state.value.engine; forcedHardware=_state.value.hardwareDecoding; fallbackPolicy.reset(); noVideoFailureHandled=false; _state.update{it.copy(isLoading=true,error=null)}; startController(_state.value.positionMs)}
    /**
     * On the last item it only shows an error and leaves playback as it is.
     */
    fun skipToNext(){val playlist=_state.value.playlist?:return; val index=playlist.selectedIndex; if(index>=playlist.items.lastIndex){_state.update{it.copy(error="Это последняя серия в плейлисте")};return}; _state.update{it.copy(isLoading=true,error=null)}; switchTo(index+1)}
    /**
     * An index outside the playlist, such as -1 on the first item, is ignored by switchTo.
     */
    private fun previous(){switchTo(_state.value.playlist?.let{it.selectedIndex-1}?:0)}
    private fun next(){switchTo(_state.value.playlist?.let{it.selectedIndex+1}?:0)}
    /**
     * Saves the outgoing item before switching. The incoming item's start position is worked out
     * the same way as in load.
     */
    private fun switchTo(index:Int){val playlist=_state.value.playlist?:return; if(index<0||index>=playlist.items.size)return; saveCurrent(); val item=playlist.items[index]; val start=if(item.kind==PlaybackKind.LIVE)0L else ResumePolicy.startPosition(progress.positionMs(item.id),progress.durationMs(item.id)); applyItem(playlist.copy(selectedIndex=index),index,start,progress.durationMs(item.id))}
    /**
     * Treats an end as real only if the duration is over 5 s and the position is within its last 5
     * s. With a duration of 60000, position 56000 counts as real, while 30000 goes to fallback
     * with code ZERO_DURATION.
     */
    internal fun handleEnded(playback:PlaybackState){
        val playlist=_state.value.playlist?:return; val index=playlist.selectedIndex
        appLog.i("Player","ended engine=${_state.value.engine} pos=${playback.positionMs} dur=${playback.durationMs}")
        // A real end moves to the next item only with autoNext on and a later item available.
        // Otherwise it saves and clears the last-playback snapshot.
        if(playback.durationMs>5_000L&&playback.positionMs >= playback.durationMs-5_000L)if(settings.settings.value.autoNext&&index<playlist.items.lastIndex)next()else{saveCurrent();lastPlayback.clear();_state.update{it.copy(isPlaying=false)}}
        else{appLog.w("Player","ended without valid playback: trying next player");tryFallback("ZERO_DURATION",playback)}
    }
    /**
     * Only VOD items are saved. Live items return before any store is touched.
     */
    internal fun saveProgress(positionMs:Long,durationMs:Long){
        val item=_state.value.current?:return; if(item.kind!=PlaybackKind.VOD)return
        progress.save(item.id,positionMs,durationMs)
        saveHistory(item,positionMs,durationMs)
        lastSavedPosition=positionMs; val playlist=_state.value.playlist?:return
        val session=PlaybackSession(playlist,positionMs,durationMs); currentSession=session; sessionStore.set(session); lastPlayback.save(LastPlaybackSnapshot(session,System.currentTimeMillis()))
    }
    /**
     * Playlists with a blank content id are skipped. playedAt is taken before the launch, so it
     * marks when the save was requested. An episode with a blank subtitle uses the item title.
     */
    private fun saveHistory(item:PlayableItem,positionMs:Long,durationMs:Long){
        val playlist=_state.value.playlist?:return
        if(playlist.contentId.isBlank())return
        val playedAt=System.currentTimeMillis()
        historyScope.launch{
            val content=PlaybackItem(
                title=playlist.title,
                section=playlist.section,
                episodes=emptyList(),
                selectedIndex=0,
                contentId=playlist.contentId,
                imageUrl=playlist.imageUrl,
            )
            val episode=Episode(item.id,item.subtitle.ifBlank{item.title},item.streamUrl,item.imageUrl)
            library.saveProgress(content,episode,positionMs,durationMs,playedAt,item.seasonNumber,item.episodeNumber)
        }
    }
    /**
     * Prefers the controller's live values over the UI's. Live items skip progress and history but
     * still update the session, which falls back to currentSession's playlist.
     */
    internal fun saveCurrent(){
        val item=_state.value.current?:return
        val state=_controller.value?.state?.value
        val position=state?.positionMs?:_state.value.positionMs
        val duration=state?.durationMs?:_state.value.durationMs
        if(item.kind==PlaybackKind.VOD){progress.save(item.id,position,duration);saveHistory(item,position,duration)}
        val playlist=_state.value.playlist?:currentSession?.playlist?:return
        val session=PlaybackSession(playlist,position,duration); currentSession=session; sessionStore.set(session); lastPlayback.save(LastPlaybackSnapshot(session,System.currentTimeMillis()))
    }
    /**
     * The overlay auto-hides after 5 s, unless it is pinned by a pause, in info scroll or timeline
     * mode, or showing a track menu.
     */
    private fun scheduleOverlayTimeout(){timeoutJob?.cancel(); if(!permanentPause&&!_state.value.infoScrollMode&&!_state.value.timelineMode&&_state.value.trackMenu==null)timeoutJob=viewModelScope.launch{delay(5000);if(_state.value.overlayVisible)closeOverlay()}}
    /**
     * Releases playback, which also saves progress, before the view model's scope is cancelled.
     */
    override fun onCleared(){releasePlayback(); timeoutJob?.cancel(); super.onCleared()}
}
