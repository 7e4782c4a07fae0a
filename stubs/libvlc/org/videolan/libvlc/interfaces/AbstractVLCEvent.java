// Stand-in for libVLC's org.videolan.libvlc.interfaces.AbstractVLCEvent (stubs/libvlc, see README.md):
// the event type field and the listener interface that MediaPlayer.EventListener extends, with the
// same erased onEvent signature as the real library, so code compiled against libvlc-all links here.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;
    protected final long arg1;

    public AbstractVLCEvent(int type) {
        this(type, 0L);
    }

    public AbstractVLCEvent(int type, long arg1) {
        this.type = type;
        this.arg1 = arg1;
    }

    public interface Listener<T extends AbstractVLCEvent> {
        void onEvent(T event);
    }
}
