// Stand-in for androidx.lifecycle's MutableLiveData: postValue sets the value, which it keeps.
package androidx.lifecycle;

public class MutableLiveData {
    public volatile Object value;

    public void postValue(Object value) {
        // Sets the value at once on the calling thread, unlike androidx, which posts it to the
        // main thread.
        this.value = value;
    }
}
