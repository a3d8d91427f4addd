/*
 * One shared bus keeps its subscribers in a copy-on-write list. On each call, post walks that list
 * and finds handlers by reflection. Any public method named onEvent whose single parameter the
 * event is an instance of counts as a handler.
 */
package cn.jiguang.junion.common.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process events: post(event) calls each registered object's public onEvent method that takes the event's type.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // Registering the same object twice keeps one entry, so it is not called twice per post.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            // getMethods includes inherited public methods, so handlers for a supertype also fire,
            // and one subscriber may receive several calls for one event.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals("onEvent") && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // A handler's exception ends the post, and later subscribers are not
                        // called.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
