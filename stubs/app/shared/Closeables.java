// Stand-in for Kotlin's closeFinally: closes after an error, keeping a close failure as suppressed.
package shared;

import java.io.Closeable;

public final class Closeables {
    private Closeables() {
    }

    public static void closeAfterError(Closeable closeable, Throwable error) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            error.addSuppressed(closeError);
        }
    }
}
