/*
 * MutableLiveData that also keeps weak references to each observer implementing
 * FeedListeners.FeedChangeObserver, exposed through getObservers, and calls an optional listener
 * when the LiveData becomes active. The weak list follows observe and removeObserver so other code
 * can reach those observers without keeping them alive.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrackedLiveData<T> extends MutableLiveData<T> {
    private List<WeakReference<FeedListeners.FeedChangeObserver>> observers;
    private OnActiveListener listener;

    public TrackedLiveData(OnActiveListener listener) {
        super();
        observers = new ArrayList<>();
        this.listener = listener;
    }

    public List<WeakReference<FeedListeners.FeedChangeObserver>> getObservers() {
        return observers;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, observer);
        // Other observer types are registered with LiveData but not tracked.
        if (observer instanceof FeedListeners.FeedChangeObserver) {
            observers.add(new WeakReference<>((FeedListeners.FeedChangeObserver) observer));
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (listener != null) {
            // LiveData calls onActive when its active observer count rises from zero to one, so
            // the listener fires once per such transition.
            listener.onLiveDataActive();
        }
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        super.removeObserver(observer);
        if (observer instanceof FeedListeners.FeedChangeObserver) {
            // Matches the referent by identity and removes only the first hit; breaking right
            // after remove stops the loop before it touches the modified list again.
            for (WeakReference<FeedListeners.FeedChangeObserver> obs : observers) {
                if (obs.get() == observer) {
                    observers.remove(obs);
                    break;
                }
            }
        }
    }

    public interface OnActiveListener {
        public void onLiveDataActive();
    }

    @Override
    public void removeObservers(LifecycleOwner owner) {
        super.removeObservers(owner);
        // Empties the whole tracked list.
        observers.clear();
    }
}
