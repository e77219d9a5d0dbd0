// Stand-in for the WebView plugin's generated registrar: the instance registry, the messenger and
// the codec that its APIs share.
package pigeon;

import messaging.Messenger;
import messaging.ValueCodec;

import webview.InstanceRegistry;

public class ApiRegistrar {
    public final InstanceRegistry instances = new InstanceRegistry();
    public final Messenger messenger;
    private final ValueCodec codec = new ValueCodec();

    public ApiRegistrar(Messenger messenger) {
        this.messenger = messenger;
    }

    public ValueCodec codec() {
        return codec;
    }
}
