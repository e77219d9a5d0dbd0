// Stand-in for Kotlin's InputStream.copyTo, handed on to it.
package shared;

import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {
    private Streams() {
    }

    public static long copy(InputStream input, OutputStream output, int bufferSize) {
        return kotlin.io.ByteStreamsKt.copyTo(input, output, bufferSize);
    }
}
