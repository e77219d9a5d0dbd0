// Stand-in for Flutter's MethodChannel: method calls both ways over one named channel of the
// messenger. A call is the list [method, arguments]. The answer to a call from the Dart side is
// Flutter's envelope: [value] for success, [code, message, details] for an error, null when the
// method is not implemented.
package channels;

import java.util.Arrays;
import java.util.List;

import messaging.Messenger;
import methodchannel.MethodResult;

public class MessageSender {
    /** Receives the Dart side's calls. */
    public interface CallHandler {
        void onCall(String method, Object arguments, MethodResult result);
    }

    public final Messenger messenger;
    public final String name;

    public MessageSender(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls a method on the Dart side; its answer, if a result is given, reaches it as success. */
    public void send(String method, Object arguments, MethodResult result) {
        // Whatever the Dart handler answers, null or an error envelope included, reaches success
        // as it is; MethodChannel instead decodes the envelope and calls error or notImplemented.
        messenger.send(name, Arrays.asList(method, arguments), result == null ? null : result::success);
    }

    public void setCallHandler(CallHandler handler) {
        messenger.setMessageHandler(name, (message, reply) -> {
            List call = (List) message;
            // An exception thrown by the handler is not caught here, unlike MethodChannel, which
            // answers it with an error envelope.
            handler.onCall((String) call.get(0), call.get(1), new MethodResult() {
                @Override
                public void success(Object value) {
                    reply.accept(Arrays.asList(value));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.accept(Arrays.asList(code, message, details));
                }

                @Override
                public void notImplemented() {
                    reply.accept(null);
                }
            });
        });
    }
}
