// Stand-in for Kotlin's FileWalkDirection.
package M2;

public enum h_2 {
    BOTTOM_UP
}
