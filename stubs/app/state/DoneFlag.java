// Stand-in for Kotlin's Ref.BooleanRef: a flag shared by reference.
package state;

public final class DoneFlag {
    public boolean done;
}
