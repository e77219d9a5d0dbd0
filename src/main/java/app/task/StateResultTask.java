package app.task;

import com.drarovel.farmaan.MainActivity;

public final class StateResultTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final methodchannel.MethodResult callback;
    public final boolean hindi;
    public final float rate;
    public final String text;

    public StateResultTask(MainActivity activity, int kind, methodchannel.MethodResult callback, boolean hindi, float rate, String text) {
        this.activity = activity;
        this.kind = kind;
        this.callback = callback;
        this.hindi = hindi;
        this.rate = rate;
        this.text = text;
    }

    /**
     * Kind 0 marks text to speech as ready and then calls speak. Any other kind marks it not
     * ready and reports false without calling speak. True means both that kind is 0 and that
     * speak returned true.
     */
    @Override
    public final void run() {
        int n = MainActivity.NONE;
        boolean b = this.kind == 0;
        this.activity.ttsReady = b;
        boolean b2;
        if (b && MainActivity.speak(this.activity, this.hindi, this.rate, this.text)) {
            b2 = true;
        }
        else {
            b2 = false;
        }
        this.callback.success(b2);
    }
}
