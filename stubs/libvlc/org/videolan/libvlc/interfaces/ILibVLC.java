// Stand-in for libVLC's org.videolan.libvlc.interfaces.ILibVLC (stubs/libvlc, see README.md): the type
// that the MediaPlayer and Media constructors take.
package org.videolan.libvlc.interfaces;

import android.content.Context;

public interface ILibVLC {
    Context getAppContext();

    void release();
}
