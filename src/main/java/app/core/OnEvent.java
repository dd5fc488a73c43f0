package app.core;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a registered subscriber that EventHub calls with each posted AppEvent. The
 * method takes one parameter, the event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {

    /**
     * MAIN and MAIN_ORDERED deliver on the main thread; any other mode on the posting thread.
     */
    ThreadMode threadMode() default ThreadMode.POSTING;
}
