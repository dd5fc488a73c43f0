/*
 * Keeps one view per presenter behind a WeakReference that attachView replaces and detachView
 * clears.
 */
package app.core;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters. The view is held weakly, so a presenter that outlives its screen does not
 * keep it alive; callers check isViewAttached before getView.
 */
public class BasePresenter<V> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }

    public V getView() {
        // Null before attachView, after detachView, or once the view has been collected.
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
