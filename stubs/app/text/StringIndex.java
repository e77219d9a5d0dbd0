// Stand-in for Kotlin's CharSequence.lastIndex.
package text;

public final class StringIndex {
    private StringIndex() {
    }

    public static int lastIndex(CharSequence text) {
        return text.length() - 1;
    }
}
