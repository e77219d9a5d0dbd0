// Stand-in for the WebView plugin's generated bridge: the reply to a message sent to the Dart
// side, handed on to the event's callback.
package webview;

import java.util.function.Consumer;

import callbacks.CallbackFunction;

public class ReplyHandler implements Consumer<Object> {
    public final CallbackFunction callback;

    /** The first argument selects the generated reply; the stand-in has only one. */
    public ReplyHandler(int ignored, CallbackFunction callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object reply) {
        callback.accept(reply);
    }
}
