// Stand-in for Flutter's MethodChannel.Result: the answer to one method call from the Dart side.
package methodchannel;

public interface MethodResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
