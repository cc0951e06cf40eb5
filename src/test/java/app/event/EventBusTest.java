/*
 * Checks EventBus ordering and removal rules through the EventDispatcher facade, recording each
 * call as name:data in one list.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {
    private EventDispatcher bus;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // Clearing the shared instance gives each test a new bus; without this, subscriptions
        // would carry over between tests.
        EventBus.instance = null;
        bus = EventDispatcher.getInstance();
    }

    private Event.Listener record(String name) {
        return event -> calls.add(name + ":" + event.data);
    }

    @Test
    public void getInstanceReachesTheOneBus() {
        assertSame(EventBus.getInstance(), bus);
    }

    @Test
    public void higherPriorityFirstAndEqualPrioritiesKeepOrder() {
        bus.subscribe("e", 3, record("a"));
        bus.subscribe("e", 5, record("b"));
        bus.subscribe("e", 3, record("c"));
        bus.subscribe("e", 4, record("d"));
        // Expected order is b(5), d(4), a(3), c(3), low(-1): higher priority first, ties in
        // subscribe order, and the -2 subscriber is left out of the expected list.
        bus.subscribe("e", -1, record("low"));
        bus.subscribe("e", -2, record("dropped"));

        assertTrue(bus.post("e", 1));
        assertEquals(List.of("b:1", "d:1", "a:1", "c:1", "low:1"), calls);
    }

    @Test
    public void onceListenerIsCalledOnce() {
        bus.subscribeOnce("e", 0, record("once"));
        bus.subscribe("e", 0, record("always"));

        bus.post("e", 1);
        bus.post("e", 2);
        // The once listener, subscribed first at the same priority, runs before "always" on the
        // first post and never again.
        assertEquals(List.of("once:1", "always:1", "always:2"), calls);
    }

    @Test
    public void abortStopsTheRest() {
        bus.subscribe("e", 2, record("first"));
        bus.subscribe("e", 1, event -> {
            calls.add("aborter");
            // Aborting inside a listener stops delivery to the lower priorities, yet post still
            // returns true.
            event.abort();
        });
        bus.subscribe("e", 0, record("never"));

        assertTrue(bus.post("e", 1));
        assertEquals(List.of("first:1", "aborter"), calls);
    }

    @Test
    public void unsubscribeAndRemoveListener() {
        Event.Listener kept = record("kept");
        Event.Listener removed = record("removed");
        bus.subscribe("e", 0, kept);
        bus.subscribe("e", 0, removed);
        bus.subscribe("f", 0, kept);

        EventBus.getInstance().removeListener("e", removed);
        // subscribers is read directly to get the Subscriber object that unsubscribe needs;
        // removeListener takes the listener itself instead.
        bus.unsubscribe("f", EventBus.getInstance().subscribers.get("f").get(0));

        bus.post("e", 1);
        assertFalse(bus.hasSubscribers("f"));
        assertFalse(bus.post("f", 2));
        assertEquals(List.of("kept:1"), calls);
    }

    @Test
    public void aListenerMayUnsubscribeItselfDuringDispatch() {
        bus.subscribe("e", 1, new Event.Listener() {
            @Override
            public void onEvent(Event event) {
                calls.add("leaving");
                // Removing itself during dispatch must not skip the next listener, so "staying"
                // still gets the first post.
                EventBus.getInstance().removeListener("e", this);
            }
        });
        bus.subscribe("e", 0, record("staying"));

        bus.post("e", 1);
        bus.post("e", 2);
        assertEquals(List.of("leaving", "staying:1", "staying:2"), calls);
    }

    @Test
    public void postWithoutSubscribersIsFalse() {
        assertFalse(bus.hasSubscribers("nobody"));
        assertFalse(bus.post("nobody", null));
    }
}
