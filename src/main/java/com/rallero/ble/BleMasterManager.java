/*
 * Keeps one BleMaster per address in a concurrent map behind a lazily created singleton, and tells
 * registered listeners on the main thread when entries are added or removed. addBleMaster creates
 * entries atomically; removeBleMaster, retainAndClearOthers and clear release each dropped
 * BleMaster before posting its removal. Listener callbacks are posted to a main-looper Handler, so
 * they run after the changing call returns, in the order they were posted.
 */
package com.rallero.ble;

import android.os.Handler;
import android.os.Looper;

import com.rallero.ble.master.BleMaster;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleMasterManager {

    /**
     * Class initialization builds INSTANCE once, on the first getInstance() call, and makes that
     * thread-safe without locking.
     */
    private static class SingletonHolder {
        static final BleMasterManager INSTANCE = new BleMasterManager();
    }

    public static BleMasterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface BleMasterListener {

        void onAdded(String addr, BleMaster bleMaster);

        void onRemoved(String addr, BleMaster bleMaster);
    }

    /**
     * Keyed by address string; ConcurrentHashMap rejects null keys, so a null addr throws
     * NullPointerException here.
     */
    private final ConcurrentHashMap<String, BleMaster> bleMasters = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lets posted notifications iterate while listeners are being added or removed,
     * without ConcurrentModificationException.
     */
    private final List<BleMasterListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private BleMasterManager() {
    }

    public void addListener(BleMasterListener listener) {
        if (listener != null) {
            // Duplicates are not checked, so a listener added twice is notified twice.
            listeners.add(listener);
        }
    }

    public void removeListener(BleMasterListener listener) {
        listeners.remove(listener);
    }

    public synchronized BleMaster getBleMaster(String addr) {
        return bleMasters.get(addr);
    }

    public BleMaster addBleMaster(String addr) {
        // Records whether compute created a new instance, so listeners are notified only once
        final boolean[] isAdd = {false};
        // compute runs atomically per key, so two racing calls for a new address create only one
        // BleMaster; the one-element array exists because the lambda cannot assign a local.
        final BleMaster bleMaster = bleMasters.compute(addr, (s, existing) -> {
            if (existing == null) {
                isAdd[0] = true;
                return new BleMaster(BleLib.getApplication(), s);
            } else {
                return existing;
            }
        });
        if (isAdd[0]) {
            notifyAdded(addr, bleMaster);
        }
        return bleMaster;
    }

    public void removeBleMaster(String addr) {
        final BleMaster bleMaster = bleMasters.remove(addr);
        if (bleMaster != null) {
            bleMaster.release();
            notifyRemoved(addr, bleMaster);
        }
    }

    /**
     * addBleMaster runs first so addr is present, possibly posting onAdded, then every other entry
     * is released, removed and reported with onRemoved.
     */
    public synchronized BleMaster retainAndClearOthers(String addr) {
        final BleMaster result = addBleMaster(addr);
        final Iterator<Map.Entry<String, BleMaster>> iterator = bleMasters.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, BleMaster> entry = iterator.next();
            if (!Objects.equals(entry.getKey(), addr)) {
                final BleMaster bleMaster = entry.getValue();
                bleMaster.release();
                iterator.remove();
                notifyRemoved(entry.getKey(), bleMaster);
            }
        }
        return result;
    }

    public synchronized void clear() {
        final Iterator<Map.Entry<String, BleMaster>> iterator = bleMasters.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, BleMaster> entry = iterator.next();
            final BleMaster bleMaster = entry.getValue();
            bleMaster.release();
            iterator.remove();
            notifyRemoved(entry.getKey(), bleMaster);
        }
    }

    private void notifyAdded(String addr, BleMaster bleMaster) {
        mainThreadHandler.post(() -> {
            for (BleMasterListener listener : listeners) {
                listener.onAdded(addr, bleMaster);
            }
        });
    }

    private void notifyRemoved(String addr, BleMaster bleMaster) {
        mainThreadHandler.post(() -> {
            for (BleMasterListener listener : listeners) {
                listener.onRemoved(addr, bleMaster);
            }
        });
    }
}
