package com.miterex.sdk.internal.lifecycle;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.model.event.BaseEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus. An event goes, on the posting thread, to every public @Subscribe method of
 * the registered objects whose single parameter accepts it. Objects without such methods may
 * register; unregistering an unknown object does nothing.
 */
public class LifecycleRegistry {
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(BaseEvent event) {
        dispatchEvent(event);
    }

    public void dispatchEvent(BaseEvent event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        Logger.error(this, "Event " + event.getEventType() + " failed: " + (e.getCause() != null ? e.getCause() : e));
                    }
                }
            }
        }
    }
}
