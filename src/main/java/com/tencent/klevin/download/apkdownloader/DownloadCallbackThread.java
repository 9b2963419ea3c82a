/*
 * Delivers download events to registered listeners on one background thread. postEvent queues each
 * event on the thread's Handler, so listeners handle events one at a time in the order they were
 * posted. Each dispatch first copies the listener list under its lock, so listeners can be added
 * or removed from any thread, even during a callback.
 */
package com.tencent.klevin.download.apkdownloader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.tencent.klevin.KlevinManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadCallbackThread extends HandlerThread {


    private Handler handler;
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * A reused buffer touched only on the handler thread; it is cleared after each dispatch so the
     * next one starts empty.
     */
    private final List<DownloadListener> snapshot = new ArrayList<>();

    private static final class InstanceHolder {
        /**
         * Created when the holder class is first loaded by getInstance, which also starts the
         * thread.
         */
        private static DownloadCallbackThread instance = new DownloadCallbackThread();
    }


    public static DownloadCallbackThread getInstance() {
        return InstanceHolder.instance;
    }

    private DownloadCallbackThread() {
        super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
        // start() must come first, because getLooper waits for the started thread to create its
        // Looper.
        start();
        handler = new Handler(getLooper());
    }


    private void dispatch(DownloadTask downloadInfo) {
        synchronized (listeners) {
            snapshot.addAll(listeners);
        }
        try {
            notifyListeners(downloadInfo, snapshot);
        } finally {
            snapshot.clear();
        }
    }


    private void notifyListeners(DownloadTask downloadManager, List<DownloadListener> list) {
        for (DownloadListener listener : list) {
            listener.onDownloadEvent(downloadManager);
        }
    }

    public void postEvent(final DownloadTask downloadInfo) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    dispatch(downloadInfo);
                } catch(Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        };
        handler.post(runnable);
    }


    public void addListener(DownloadListener listener) {
        synchronized (listeners) {
            // Null listeners and listeners already registered are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }

    }


}
