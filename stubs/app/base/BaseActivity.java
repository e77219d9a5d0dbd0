// Stand-in for Flutter's embedding (FlutterActivity): the activity that hosts the engine. Here it
// only hands its subclass the engine's messenger, through which the Dart side calls in.
package base;

import android.app.Activity;

import messaging.Messenger;

public class BaseActivity extends Activity {
    /**
     * A fresh messenger per activity with no engine behind it, unlike FlutterActivity, whose
     * messenger is its engine's.
     */
    private final Messenger messenger = new Messenger();

    /** The messenger between this activity's engine and the Dart side. */
    public Messenger getMessenger() {
        return messenger;
    }
}
