/*
 * Holds one object through a weak reference, so the holder alone does not keep it from being
 * garbage collected.
 */
package app.core;

import java.lang.ref.WeakReference;

public class WeakHolder<T> {
    private WeakReference<T> ref;

    public void set(T object) {
        ref = new WeakReference<>(object);
    }

    public boolean hasValue() {
        return ref != null && ref.get() != null;
    }

    public void clear() {
        if (ref != null) {
            ref.clear();
            ref = null;
        }
    }

    public T get() {
        return ref.get();
    }
}
