/*
 * Keeps a list of subscribers for each event name, ordered by descending priority, and delivers
 * each posted Event to them synchronously on the caller's thread. subscribe and subscribeOnce
 * insert entries through addSubscriber, and post and dispatch both reach dispatchEvent.
 * dispatchEvent walks a snapshot of the list, marks once-subscribers consumed, stops on abort and
 * then prunes consumed entries. unsubscribe, dispatchEvent and removeListener each delete a name's
 * key when its list empties, so hasSubscribers is a plain key check.
 */
package app.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({"unused"})
public class EventBus implements EventDispatcher {
    // Created on the first getInstance call. The package-private constructor also lets code in
    // app.event build further instances, each with its own map.
    public static EventBus instance = null;

    public Map<String, ArrayList<Subscriber>> subscribers = new HashMap<>();
    public Object attachment;

    EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    @Override
    public void subscribe(String eventName, int priority, Event.Listener listener) {
        addSubscriber(eventName, listener, priority, false);
    }

    @Override
    public void subscribeOnce(String eventName, int priority, Event.Listener listener) {
        addSubscriber(eventName, listener, priority, true);
    }

    @Override
    public boolean hasSubscribers(String eventName) {
        return subscribers.keySet().contains(eventName);
    }

    @Override
    public boolean hasStickyEvent(String eventName) {
        // Answers false for every name, matching post, which always builds non-sticky events.
        return false;
    }

    @Override
    public void unsubscribe(String eventName, Subscriber subscriber) {
        // list.remove relies on Subscriber.equals, so the caller must pass the stored Subscriber,
        // or one equal to it. To remove by listener alone, use removeListener.
        ArrayList<Subscriber> list = subscribers.get(eventName);
        if (list == null)
            return;

        if (list.contains(subscriber)) {
            list.remove(subscriber);
        }

        if (list.size() == 0) {
            subscribers.remove(eventName);
        }
    }

    @Override
    public boolean dispatch(Event event) {
        return this.dispatchEvent(event);
    }

    boolean addSubscriber(String eventName,
                          Event.Listener eventListener,
                          int priority,
                          boolean once) {
        // -1 is the lowest accepted priority. subscribe() and subscribeOnce() ignore this result,
        // so a lower priority, or a listener already registered for the name, is dropped without
        // notice. A duplicate keeps its old priority and once flag.
        if (priority < -1) {
            return false;
        }
        ArrayList<Subscriber> list = subscribers.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventName, list);
        }

        int index = -1;
        int subsCount = list.size();
        // Keep the list ordered by descending priority; a listener is registered only once per event
        for (int i = 0; i < subsCount; i++) {
            Subscriber s = list.get(i);
            if (s.listener == eventListener)
                return false;

            // A new entry goes before the first strictly lower priority, after all equal ones.
            // Example: adding priority 3 to [5, 3, 0] gives index 2 and the list [5, 3, 3 (new),
            // 0].
            if (index == -1 && s.priority < priority)
                index = i;
        }

        Subscriber s = new Subscriber(eventName, eventListener, priority, once);
        if (index != -1) {
            list.add(index, s);
        } else {
            list.add(s);
        }
        return true;
    }


    public boolean post(String eventName, Object data) {
        // Always non-sticky. Returns true when at least one listener was called, and false when
        // none is registered for the name.
        return this.dispatchEvent(new Event(eventName, false, data));
    }

    boolean dispatchEvent(Event event) {
        ArrayList<Subscriber> list = subscribers.get(event.name);
        if (list == null) {
            return false;
        }

        // sCount is read before delivery and matches the snapshot size, even if listeners grow or
        // shrink the live list meanwhile.
        int sCount = list.size();
        if (sCount == 0)
            return false;

        boolean eventHandled = false;

        // Delivery walks a copy, so a listener may subscribe, unsubscribe or post again meanwhile
        ArrayList<Subscriber> snapshot = new ArrayList<>(list);
        for (int i = 0; i < sCount; i++) {
            Subscriber s = snapshot.get(i);
            if (s.consumed)
                continue;

            // Marked before the listener runs, so a post of the same name from inside this
            // listener skips it instead of calling it again.
            if (s.once)
                s.consumed = true;

            // A null listener is passed over and does not count towards the handled result.
            if (s.listener != null) {
                s.listener.onEvent(event);
                eventHandled = true;
            }

            // Subscribers after this point in the snapshot are not called. A once-subscriber among
            // them stays unconsumed and still gets a later post.
            if (event.aborted)
                break;
        }

        // Consumed once-subscribers are removed from the live list only after the loop.
        Iterator<Subscriber> iter = list.iterator();
        while (iter.hasNext()) {
            Subscriber s = iter.next();
            if (s.consumed) {
                iter.remove();
            }
        }

        if (list.size() == 0)
            subscribers.remove(event.name);

        return eventHandled;
    }


    // Matches entries by listener reference and removes every entry holding that listener, unlike
    // unsubscribe, which needs the Subscriber object.
    public void removeListener(String eventName, Event.Listener eventListener) {
        ArrayList<Subscriber> list = subscribers.get(eventName);
        if (list == null)
            return;

        Iterator<Subscriber> iter = list.iterator();
        while (iter.hasNext()) {
            Subscriber s = iter.next();
            if (s.listener == eventListener)
                iter.remove();
        }

        if (list.size() == 0)
            subscribers.remove(eventName);
    }

}
