/*
 * Checks EventBus delivery on a fresh instance. A subscriber registered twice for one key is
 * called once, subscribers run in registration order, and a post reaches only the subscribers of
 * its own key.
 */
package events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    @Test
    public void postReachesEachSubscriberOfItsKeyOnlyOnce() {
        EventBus bus = new EventBus();
        List<String> got = new ArrayList<>();
        Subscriber first = (key, value) -> got.add("first " + key + " " + value);
        Subscriber second = (key, value) -> got.add("second " + key + " " + value);
        Subscriber other = (key, value) -> got.add("other " + key + " " + value);
        bus.register(first, EventKey.SOCKET_EVENT);
        bus.register(first, EventKey.SOCKET_EVENT);
        bus.register(second, EventKey.SOCKET_EVENT);
        bus.register(other, EventKey.SYNC_OWNED);

        bus.post(EventKey.SOCKET_EVENT, 7);
        // SOCKET_MESSAGE has no subscriber, so this post adds nothing.
        bus.post(EventKey.SOCKET_MESSAGE, 8);

        assertEquals(List.of("first SOCKET_EVENT 7", "second SOCKET_EVENT 7"), got);
    }
}
