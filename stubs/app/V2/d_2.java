// Stand-in for Kotlin's CharSequence.trim(), handed on to it.
package V2;

public final class d_2 {
    private d_2() {
    }

    public static CharSequence q(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }
}
