// Stand-in for WorkManager's Scheduler: cancel drops a work spec's id, schedule takes work specs.
package work;

public interface Scheduler {
    void cancel(String workSpecId);

    void schedule(WorkSpec... workSpecs);
}
