package app.task;

import com.drarovel.farmaan.MainActivity;

public final class StateResultTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final methodchannel.MethodResult callback;
    public final boolean enabled;
    public final float value;
    public final String key;

    public StateResultTask(MainActivity activity, int kind, methodchannel.MethodResult callback, boolean enabled, float value, String key) {
        this.activity = activity;
        this.kind = kind;
        this.callback = callback;
        this.enabled = enabled;
        this.value = value;
        this.key = key;
    }

    /**
     * Kind 0 marks text to speech as ready and then calls speakText. Any other kind marks it not
     * ready and reports false without calling speakText. True means both that kind is 0 and that
     * speakText returned true.
     */
    @Override
    public final void run() {
        int n = MainActivity.NONE;
        boolean b = this.kind == 0;
        this.activity.ttsReady = b;
        boolean b2;
        if (b && MainActivity.speak(this.activity, this.enabled, this.value, this.key)) {
            b2 = true;
        }
        else {
            b2 = false;
        }
        this.callback.success(b2);
    }
}
