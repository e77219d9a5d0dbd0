// Stand-in for WorkManager's database: the work specs enqueued to run.
package androidx.work.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import work.WorkSpec;

public class WorkDatabase {
    public final List<WorkSpec> enqueued = new CopyOnWriteArrayList<>();
}
