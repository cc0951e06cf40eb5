/*
 * Declares the bus the modules use: named, prioritised and one-shot subscriptions, removal and
 * delivery, with getInstance returning EventBus's shared instance.
 */
package app.event;

/**
 * The event bus as the modules see it. getInstance() reaches the one shared EventBus.
 */
public interface EventDispatcher {

    static EventDispatcher getInstance() {
        return EventBus.getInstance();
    }

    void subscribe(String eventName, int priority, Event.Listener listener);

    void subscribeOnce(String eventName, int priority, Event.Listener listener);

    boolean hasSubscribers(String eventName);

    boolean hasStickyEvent(String eventName);

    void unsubscribe(String eventName, Subscriber subscriber);

    boolean dispatch(Event event);

    /**
     * The tests expect false when the name has no subscribers.
     */
    boolean post(String eventName, Object data);
}
