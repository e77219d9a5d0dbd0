package app.task;

import channels.PlatformChannel;

import com.drarovel.farmaan.MainActivity;

import io.flutter.plugin.platform.SystemUiVisibilityListener;

import java.util.Arrays;

/**
 * Kind 0 passes the flags to a MethodResult. Any other kind needs a SystemUiVisibilityListener
 * value and sends "SystemChrome.systemUIChange" over its plugin's platform channel with a single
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
                final PlatformChannel platformChannel = ((SystemUiVisibilityListener) this.value).plugin.platformChannel;
                // the overlays count as visible unless flag 4 is set
                if ((this.flags & 0x4) == 0x0) {
                    platformChannel.channel.send("SystemChrome.systemUIChange", Arrays.asList(new Boolean[] { Boolean.TRUE }), null);
                    return;
                }
                platformChannel.channel.send("SystemChrome.systemUIChange", Arrays.asList(new Boolean[] { Boolean.FALSE }), null);
                return;
            }
            case 0: {
                int n = MainActivity.NONE;
                ((methodchannel.MethodResult) this.value).success(this.flags);
            }
        }
    }
}
