/*
 * Keeps a process-wide map from names to binders. Putting a name again replaces its old binder,
 * and looking up or removing an unknown name returns null.
 */
package app.core;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class BinderRegistry {
    private static final Map<String, IBinder> binders;

    static {
        binders = new HashMap<>(9);
    }

    public static void putBinder(String name, IBinder binder) {
        binders.put(name, binder);
    }

    public static IBinder removeBinder(String name) {
        return binders.remove(name);
    }

    public static IBinder getBinder(String name) {
        return binders.get(name);
    }
}
