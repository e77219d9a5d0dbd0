// Stand-in for Flutter's platform plugin: its host b holds, in h, the owner of the platform
// channel (j3.a_2).
package io.flutter.plugin.platform;

public final class e_2 {
    public static final class Host {
        public final Object h;

        public Host(Object h) {
            this.h = h;
        }
    }

    public final Host b;

    public e_2(Object channelOwner) {
        this.b = new Host(channelOwner);
    }
}
