// Stand-in for WorkManager's Configuration.
package s0;

public class b_2 {
}
