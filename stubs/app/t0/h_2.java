// Stand-in for WorkManager's Schedulers: hands the database's enqueued work to each scheduler.
package t0;

import java.util.List;

import androidx.work.impl.WorkDatabase;

public final class h_2 {
    private h_2() {
    }

    public static void b(s0.b_2 configuration, WorkDatabase workDatabase, List schedulers) {
        A0.m[] enqueued = workDatabase.enqueued.toArray(new A0.m[0]);
        if (enqueued.length == 0) return;
        for (f scheduler : (List<f>) schedulers) scheduler.b(enqueued);
    }
}
