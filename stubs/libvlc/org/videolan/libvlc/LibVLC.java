// Stand-in for libVLC's org.videolan.libvlc.LibVLC (stubs/libvlc, see README.md). The real class loads
// the native engine, which cannot load on the JVM; this one loads nothing and ignores its options.
package org.videolan.libvlc;

import android.content.Context;
import java.util.List;
import org.videolan.libvlc.interfaces.ILibVLC;

public class LibVLC implements ILibVLC {
    private final Context appContext;

    public LibVLC(Context context, List<String> options) {
        appContext = context.getApplicationContext();
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void release() {
    }
}
