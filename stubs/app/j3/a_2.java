// Stand-in for Flutter's platform channel: f is the method channel it sends on.
package j3;

import channels.MessageSender;

public final class a_2 {
    public final Object f;

    public a_2(MessageSender f) {
        this.f = f;
    }
}
