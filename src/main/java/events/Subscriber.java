package events;

public interface Subscriber {
    void onEvent(final EventKey p0, final Object p1);
}
