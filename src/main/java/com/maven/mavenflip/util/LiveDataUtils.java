/*
 * Passes only the first value a LiveData emits to the given observer, then detaches;
 * observeForever ties it to no lifecycle.
 */
package com.maven.mavenflip.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class LiveDataUtils {
    public static  <T> void observeOnce(LiveData<T> liveData, final Observer<T> observer) {

        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // Removed before forwarding, so later emissions never reach the observer.
                liveData.removeObserver(this);
                observer.onChanged(t);
            }
        });
    }
}
