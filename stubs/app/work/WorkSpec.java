// Stand-in for WorkManager's WorkSpec: id is its id.
package work;

public class WorkSpec {
    public final String id;

    public WorkSpec(String id) {
        this.id = id;
    }
}
