/*
 * Waits for a TextToSpeech engine to finish initializing, then passes its status to the main
 * handler as a StateResultTask. The task carries the stored language flag, speech rate, text and
 * callback, so speaking can continue once the engine is ready.
 */
package app.task;

import android.speech.tts.TextToSpeech;

import com.drarovel.farmaan.MainActivity;

import methodchannel.MethodResult;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;
    public final MethodResult callback;
    public final boolean hindi;
    public final float rate;
    public final String text;

    public TtsInitListener(MainActivity activity, MethodResult callback, boolean hindi, float rate, String text) {
        this.activity = activity;
        this.callback = callback;
        this.hindi = hindi;
        this.rate = rate;
        this.text = text;
    }

    @Override
    public final void onInit(int i) {
        MainActivity activity = this.activity;
        // Posting moves the follow-up onto the main handler, whatever thread invoked onInit.
        activity.mainHandler.post(new StateResultTask(activity, i, this.callback, this.hindi, this.rate, this.text));
    }
}
