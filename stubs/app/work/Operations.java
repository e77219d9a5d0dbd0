// Stand-in for WorkManager's Operation: its one success state.
package work;

public final class Operations {
    public static final SuccessState SUCCESS = new SuccessState();

    private Operations() {
    }
}
