/*
 * Holds one registration's name, listener, priority and one-shot flags as public fields that
 * EventBus reads and updates directly; only code in this package can construct one.
 */
package app.event;

/**
 * One listener registered for one event name. EventBus keeps these ordered by priority.
 */
public class Subscriber {
    public String eventName;
    public Event.Listener listener;
    public int priority;
    public boolean once;
    /**
     * Set on a once-subscriber when it is delivered; EventBus removes it after the dispatch.
     */
    public boolean consumed = false;

    Subscriber(String eventName, Event.Listener listener, int priority, boolean once) {
        this.eventName = eventName;
        this.listener = listener;
        this.priority = priority;
        this.once = once;
    }
}
