// Stand-in for androidx.lifecycle's MutableLiveData.
package androidx.lifecycle;

public class z_2 extends w {
}
