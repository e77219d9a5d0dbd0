// Stand-in for WorkManager's Operation.State.FAILURE: the operation failed with this error.
package work;

public final class FailureState {
    public final Throwable error;

    public FailureState(Throwable error) {
        this.error = error;
    }
}
