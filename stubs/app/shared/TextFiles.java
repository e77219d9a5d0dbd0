// Stand-in for Kotlin's text writing: the text, encoded, to the stream.
package shared;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class TextFiles {
    private TextFiles() {
    }

    public static void writeText(OutputStream output, String text, Charset charset) throws IOException {
        output.write(text.getBytes(charset));
    }
}
