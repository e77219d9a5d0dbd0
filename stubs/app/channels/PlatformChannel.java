// Stand-in for Flutter's platform channel: channel is the method channel it sends on.
package channels;

public final class PlatformChannel {
    public final MessageSender channel;

    public PlatformChannel(MessageSender channel) {
        this.channel = channel;
    }
}
