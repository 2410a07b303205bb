/*
 * Caches the last result so a restarted loader hands it back at once instead of reloading.
 * onStartLoading redelivers the cached value and forces a background load only when none is cached
 * or the content changed. Reset drops the cache.
 */
package com.elvaza.cta.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the loaders: starts loading when started, then delivers and keeps its result.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {
    
    private T data;
    
    public AsyncLoader(Context context) {
        super(context);
    }
    
    @Override
    public void deliverResult(T data) {
        this.data = data;
        if (isStarted())
            super.deliverResult(data);
    }
    
    @Override
    protected void onStartLoading() {
        if (data != null)
            deliverResult(data);
        if (takeContentChanged() || data == null)
            forceLoad();
    }
    
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    
    @Override
    protected void onReset() {
        onStopLoading();
        data = null;
    }
    
}
