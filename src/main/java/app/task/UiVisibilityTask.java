package app.task;

import com.drarovel.farmaan.MainActivity;

import java.util.Arrays;

/**
 * Kind 0 passes the flags to an s2.l callback. Any other kind needs an
 * io.flutter.plugin.platform.e_2 value and sends "SystemChrome.systemUIChange" with a single
 * boolean.
 */
public final class UiVisibilityTask implements Runnable {
    public final int kind;
    public final Object value;
    public final int flags;

    public UiVisibilityTask(Object value, int flags, int kind) {
        this.kind = kind;
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                final j3.a_2 channelOwner = (j3.a_2) ((io.flutter.plugin.platform.e_2) this.value).b.h;
                // the overlays count as visible unless flag 4 is set
                if ((this.flags & 0x4) == 0x0) {
                    ((channels.MessageSender) channelOwner.f).send("SystemChrome.systemUIChange", Arrays.asList(new Boolean[] { Boolean.TRUE }), null);
                    return;
                }
                ((channels.MessageSender) channelOwner.f).send("SystemChrome.systemUIChange", Arrays.asList(new Boolean[] { Boolean.FALSE }), null);
                return;
            }
            case 0: {
                int n = MainActivity.NONE;
                ((methodchannel.MethodResult) this.value).success(this.flags);
            }
        }
    }
}
