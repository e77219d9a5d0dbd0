// Stand-in for the WebView plugin's generated callback of an event. The events the task classes
// send take no answer, so the answer is dropped.
package callbacks;

import java.util.function.Consumer;

public class CallbackFunction implements Consumer<Object> {
    /** The argument selects the generated callback; the stand-in has only one. */
    public CallbackFunction(int ignored) {
    }

    @Override
    public void accept(Object answer) {
    }
}
