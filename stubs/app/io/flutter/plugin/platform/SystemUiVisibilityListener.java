// Stand-in for the listener through which Flutter's platform plugin hears of system UI visibility
// changes: plugin is the platform plugin it belongs to.
package io.flutter.plugin.platform;

public final class SystemUiVisibilityListener {
    public final PlatformPlugin plugin;

    public SystemUiVisibilityListener(PlatformPlugin plugin) {
        this.plugin = plugin;
    }
}
