// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer (stubs/libvlc, see README.md). libVLC's native
// engine cannot load on the JVM, so this player decodes nothing and reports playback from a clock.
// The first play() of a media asks its address once on a background thread (an HTTP(S) GET; other
// schemes are taken as they are). An address that does not answer gives EncounteredError; any other
// gives Playing and a Vout event with one video output, and from then on the time runs on
// SystemClock.uptimeMillis() (the clock Robolectric drives) up to LENGTH_MS, where EndReached comes.
// Like libVLC, it delivers its events on the main thread. The members are those the app calls, with
// the real library's signatures, so code compiled against libvlc-all runs against this class.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.net.HttpURLConnection;
import java.net.URL;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    /** The length every media reports once it has opened. */
    public static final long LENGTH_MS = 60_000L;

    public static class Event extends AbstractVLCEvent {
        // The real library's values: Kotlin and Java callers inline these constants.
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int Vout = 274;

        protected Event(int type, long arg1) {
            super(type, arg1);
        }

        public int getVoutCount() {
            return (int) arg1;
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<Event> {
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable end = this::reachEnd;
    private EventListener listener;
    private IMedia media;
    private boolean opening, opened, wantPlaying, playing, released;
    /** The position at the uptime `since`; while playing the time runs on from there. */
    private long position, since;
    private int audioTrack = 1, spuTrack = -1;

    public MediaPlayer(ILibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void attachViews(VLCVideoLayout layout, DisplayManager displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public void setMedia(IMedia media) {
        halt();
        this.media = media;
        opening = false;
        opened = false;
        position = 0;
    }

    public void play() {
        wantPlaying = true;
        if (media == null || released || playing || opening) return;
        if (!opened) {
            open(media);
            return;
        }
        if (position >= LENGTH_MS) position = 0;
        run();
        post(Event.Playing, 0);
    }

    public void pause() {
        wantPlaying = false;
        if (!playing) return;
        halt();
        post(Event.Paused, 0);
    }

    public void stop() {
        wantPlaying = false;
        boolean was = playing;
        halt();
        position = 0;
        if (was) post(Event.Stopped, 0);
    }

    public void release() {
        released = true;
        halt();
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return playing ? Math.min(LENGTH_MS, position + SystemClock.uptimeMillis() - since) : position;
    }

    public long setTime(long time) {
        boolean was = playing;
        halt();
        position = Math.max(0L, Math.min(LENGTH_MS, time));
        if (was) run();
        return position;
    }

    public long getLength() {
        return opened ? LENGTH_MS : 0L;
    }

    public int getVideoTracksCount() {
        return opened ? 1 : 0;
    }

    public TrackDescription[] getAudioTracks() {
        return opened ? new TrackDescription[] {new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1")} : null;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }

    /** The stand-in's media carry no subtitles. */
    public TrackDescription[] getSpuTracks() {
        return null;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }

    private void open(IMedia opening) {
        this.opening = true;
        String address = String.valueOf(opening.getUri());
        Thread thread = new Thread(() -> {
            boolean answers = answers(address);
            main.post(() -> opened(opening, answers));
        }, "libvlc-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void opened(IMedia which, boolean answers) {
        if (released || which != media) return;
        opening = false;
        if (!answers) {
            post(Event.EncounteredError, 0);
            return;
        }
        opened = true;
        if (!wantPlaying) return;
        run();
        post(Event.Playing, 0);
        post(Event.Vout, 1);
    }

    private static boolean answers(String address) {
        if (!address.startsWith("http://") && !address.startsWith("https://")) return true;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(5_000);
            try {
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void run() {
        playing = true;
        since = SystemClock.uptimeMillis();
        main.removeCallbacks(end);
        main.postDelayed(end, LENGTH_MS - position);
    }

    private void halt() {
        if (playing) position = getTime();
        playing = false;
        main.removeCallbacks(end);
    }

    private void reachEnd() {
        halt();
        position = LENGTH_MS;
        wantPlaying = false;
        post(Event.EndReached, 0);
    }

    private void post(int type, long arg) {
        main.post(() -> {
            EventListener target = listener;
            if (target != null && !released) target.onEvent(new Event(type, arg));
        });
    }
}
