// Stand-in for Flutter's platform plugin: platformChannel is the channel it reports on.
package io.flutter.plugin.platform;

import channels.PlatformChannel;

public final class PlatformPlugin {
    public final PlatformChannel platformChannel;

    public PlatformPlugin(PlatformChannel platformChannel) {
        this.platformChannel = platformChannel;
    }
}
