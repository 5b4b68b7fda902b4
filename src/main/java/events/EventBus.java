/*
 * Process-wide publish/subscribe hub. Subscribers register per EventKey, and post delivers an
 * event synchronously, on the posting thread, to each subscriber registered for that key when the
 * post begins.
 */
package events;

import androidx.collection.ArrayMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static EventBus instance;
    /**
     * Guarded by its own monitor; each key maps to a list with no duplicates, kept in registration
     * order.
     */
    final Map<EventKey, List<Subscriber>> subscribers = new ArrayMap<EventKey, List<Subscriber>>();

    public static synchronized EventBus getInstance() {
        if (EventBus.instance == null) {
            EventBus.instance = new EventBus();
        }
        return EventBus.instance;
    }

    protected EventBus() {
    }

    public void init() {
    }

    public void register(final Subscriber subscriber, final EventKey eventKey) {
        final List<Subscriber> list;
        synchronized (this.subscribers) {
            if (!this.subscribers.containsKey(eventKey)) {
                list = new LinkedList<Subscriber>();
                this.subscribers.put(eventKey, list);
            } else {
                list = this.subscribers.get(eventKey);
            }
            // A subscriber already registered for this key is not added twice, so it receives one
            // call per post.
            if (!list.contains(subscriber)) {
                list.add(subscriber);
            }
        }
    }

    public void post(final EventKey eventKey, final Object appsFlyerEvent) {
        List<Subscriber> list;
        synchronized (this.subscribers) {
            list = this.subscribers.get(eventKey);
            if (list != null) {
                // The list is copied under the lock and walked outside it, so subscribers can
                // register during delivery without disturbing this post.
                list = new LinkedList<Subscriber>(list);
            }
        }
        if (list == null) {
            return;
        }
        for (final Subscriber subscriber : list) {
            subscriber.onEvent(eventKey, appsFlyerEvent);
        }
    }
}
