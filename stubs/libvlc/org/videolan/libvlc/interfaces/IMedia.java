// Stand-in for libVLC's org.videolan.libvlc.interfaces.IMedia (stubs/libvlc, see README.md): the type
// that MediaPlayer.setMedia takes.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    void release();
}
