package app.core;

import android.os.Handler;
import android.os.Looper;

import com.evmenia.vssq.bean.AppEvent;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own event bus: registered objects get each posted AppEvent in their @OnEvent methods.
 */
public class EventHub {
    private static EventHub instance;
    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }
        return instance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final AppEvent event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<Object>(subscribers);
        }
        for (final Object subscriber : targets) {
            for (final Method method : subscriber.getClass().getMethods()) {
                OnEvent onEvent = method.getAnnotation(OnEvent.class);
                Class<?>[] types = method.getParameterTypes();
                if (onEvent == null || types.length != 1 || !types[0].isInstance(event)) {
                    continue;
                }
                ThreadMode mode = onEvent.threadMode();
                boolean toMain = mode == ThreadMode.MAIN || mode == ThreadMode.MAIN_ORDERED;
                if (toMain && (mode == ThreadMode.MAIN_ORDERED || Looper.myLooper() != Looper.getMainLooper())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(subscriber, method, event);
                        }
                    });
                } else {
                    deliver(subscriber, method, event);
                }
            }
        }
    }

    private void deliver(Object subscriber, Method method, AppEvent event) {
        synchronized (this) {
            // A subscriber that left before a queued delivery ran gets nothing.
            if (!subscribers.contains(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
