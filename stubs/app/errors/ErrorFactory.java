// Stand-in for the WebView plugin's generated error factory.
package errors;

public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static RuntimeException create(String code, String message, Object details) {
        return new IllegalStateException(code + ": " + message);
    }
}
