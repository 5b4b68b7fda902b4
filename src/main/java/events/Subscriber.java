/*
 * Callback that EventBus invokes with the posted key and the event object.
 */
package events;

public interface Subscriber {
    void onEvent(EventKey eventKey, Object event);
}
