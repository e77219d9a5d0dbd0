// Stand-in for the Flutter engine's binary messenger. Messages pass as Java values, not bytes. A
// message from the Dart side reaches the handler registered for its channel; a message to the Dart
// side is kept, in order, and answered with what a Dart-side handler of that channel answers, else
// null.
package messaging;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public class Messenger {
    private final Map<String, BiConsumer<Object, Consumer<Object>>> handlers = new ConcurrentHashMap<>();
    private final Map<String, Function<Object, Object>> dartHandlers = new ConcurrentHashMap<>();
    /** Each message sent to the Dart side, as {channel, message}. */
    public final List<Object[]> sent = new CopyOnWriteArrayList<>();

    /** Registers the platform's handler of a channel; it gets each message and the reply to answer. */
    public void setMessageHandler(String channel, BiConsumer<Object, Consumer<Object>> handler) {
        handlers.put(channel, handler);
    }

    /** Registers the Dart side's handler of a channel: its return value answers the platform. */
    public void setDartHandler(String channel, Function<Object, Object> handler) {
        dartHandlers.put(channel, handler);
    }

    /** A message from the Dart side. A channel with no handler answers null. */
    public void deliver(String channel, Object message, Consumer<Object> reply) {
        BiConsumer<Object, Consumer<Object>> handler = handlers.get(channel);
        if (handler == null) reply.accept(null);
        else handler.accept(message, reply);
    }

    /** A message to the Dart side. */
    public void send(String channel, Object message, Consumer<Object> reply) {
        sent.add(new Object[]{channel, message});
        Function<Object, Object> handler = dartHandlers.get(channel);
        // The Dart handler runs and the reply comes at once, on the sending thread, where the
        // engine's messenger answers later and asynchronously.
        Object answer = handler == null ? null : handler.apply(message);
        if (reply != null) reply.accept(answer);
    }
}
