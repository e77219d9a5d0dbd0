// Stand-in for Flutter's BasicMessageChannel: a named channel that sends one message to the Dart
// side and hands the answer to a reply.
package channels;

import messaging.Messenger;
import messaging.ValueCodec;

import webview.ReplyHandler;

public class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final ValueCodec codec;

    /** The last argument selects the generated constructor; the stand-in has only one. */
    public MessageChannel(Messenger messenger, String name, ValueCodec codec, int ignored) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, ReplyHandler reply) {
        // The codec is never applied and the message goes on as a Java value, where
        // BasicMessageChannel encodes it to bytes first.
        messenger.send(name, message, reply);
    }
}
