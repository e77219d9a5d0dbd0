// Stand-in for WorkManager's Schedulers: hands the database's enqueued work to each scheduler.
package work;

import java.util.List;

import androidx.work.impl.WorkDatabase;

public final class Schedulers {
    private Schedulers() {
    }

    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List schedulers) {
        // Every enqueued spec goes to every scheduler, with no cap on the count and no spec marked
        // as scheduled, both of which WorkManager's Schedulers does.
        WorkSpec[] enqueued = workDatabase.enqueued.toArray(new WorkSpec[0]);
        if (enqueued.length == 0) return;
        for (Scheduler scheduler : (List<Scheduler>) schedulers) scheduler.schedule(enqueued);
    }
}
