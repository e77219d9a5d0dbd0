// Stand-in for WorkManager's Scheduler: a cancels a work spec's id, b schedules work specs.
package t0;

public interface f {
    void a(String workSpecId);

    void b(A0.m... workSpecs);
}
