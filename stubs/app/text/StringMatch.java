// Stand-in for Kotlin's String.startsWith, handed on to the JDK.
package text;

public final class StringMatch {
    private StringMatch() {
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }
}
