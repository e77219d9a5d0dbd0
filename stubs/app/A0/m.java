// Stand-in for WorkManager's WorkSpec: a is its id.
package A0;

public class m {
    public final String a;

    public m(String a) {
        this.a = a;
    }
}
