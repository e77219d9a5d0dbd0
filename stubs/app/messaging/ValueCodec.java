// Stand-in for the codec of Flutter's generated bridge. The stand-in messenger carries Java values
// as they are, so there is nothing to encode.
package messaging;

public class ValueCodec {
}
