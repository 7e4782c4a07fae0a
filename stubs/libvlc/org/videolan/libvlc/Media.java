// Stand-in for libVLC's org.videolan.libvlc.Media (stubs/libvlc, see README.md): it keeps the address
// the stand-in MediaPlayer plays; decoder switches and options are accepted and ignored.
package org.videolan.libvlc;

import android.net.Uri;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private final Uri uri;

    public Media(ILibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    @Override
    public void release() {
    }
}
