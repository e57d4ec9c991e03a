package com.melverel.humanitas.models;

import android.arch.lifecycle.h;
import android.arch.lifecycle.m;
import android.arch.lifecycle.n;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers each set value at most once, to the first wrapped observer that claims it.
 */
public class SingleLiveEvent<T> extends m<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void l(final h owner, final n<T> observer) {
        if (k()) {
            Log.w("SingleLiveEvent",
                    "Multiple observers registered but only one will be notified of changes.");
        }

        // Deliver a value only once after it has been set
        super.l(owner, t -> {
            // compareAndSet lets exactly one delivery per set through.
            if (pending.compareAndSet(true, false))
                observer.a(t);
        });
    }

    @Override
    public void q(final T t) {
        // The flag is raised before the value is passed on, so the wrapper never sees the value
        // without the flag.
        pending.set(true);
        super.q(t);
    }
}
