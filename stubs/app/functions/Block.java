// Stand-in for WorkManager's operation block: the work an operation runs.
package functions;

public interface Block {
    void run();
}
