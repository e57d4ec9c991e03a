/*
 * Wraps MutableLiveData so each value that is set reaches an observer at most once. setValue
 * raises a pending flag, and the wrapped observer passes a value on only if it clears that flag
 * first. The redelivery LiveData makes when an observer becomes active again is therefore dropped.
 */
package com.melverel.humanitas.models;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(final LifecycleOwner owner, final Observer<T> observer) {
        // With several observers, whichever runs first clears the flag and the others see nothing.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent",
                    "Multiple observers registered but only one will be notified of changes.");
        }

        // Deliver a value only once after it has been set
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false))
                observer.onChanged(t);
        });
    }

    @Override
    public void setValue(final T t) {
        pending.set(true);
        super.setValue(t);
    }
}
