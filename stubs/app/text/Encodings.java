// Stand-in for Kotlin's Charsets, handed on to it.
package text;

import java.nio.charset.Charset;

public final class Encodings {
    public static final Charset DEFAULT_CHARSET = kotlin.text.Charsets.UTF_8;

    private Encodings() {
    }
}
