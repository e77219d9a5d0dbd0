// Stand-in for androidx.lifecycle's LiveData: f sets the value, which it keeps.
package androidx.lifecycle;

public class w {
    public volatile Object value;

    public void f(Object value) {
        this.value = value;
    }
}
