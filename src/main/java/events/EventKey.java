/*
 * Keys under which EventBus subscribers register and events are posted.
 */
package events;

public enum EventKey {
    SOCKET_MESSAGE,
    SOCKET_EVENT,
    SYNC_OWNED
}
