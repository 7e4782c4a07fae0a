// Stand-in for libVLC's org.videolan.libvlc.util.VLCVideoLayout (stubs/libvlc, see README.md): an empty
// FrameLayout, since the stand-in MediaPlayer draws no video.
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
