/*
 * Drives one channel call end to end under Robolectric. It launches MainActivity, delivers a
 * method call on the "farmaan" channel, and then plays the device's part from system properties:
 * picker results, the location permission and fixes, the speech engine's init, and an installer
 * status. It waits for the reply envelope and prints the result or error. Afterwards it prints the
 * messages the activity sent to Dart and the activities it started, including the name and size of
 * any shared stream. ChannelTest reuses its static helpers, so they must keep working outside this
 * run.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;

import com.drarovel.farmaan.MainActivity;

import host.DownloadsProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The start: MainActivity created by Android (Robolectric here), one call sent over "farmaan" as
 * the Dart screens would, the device's answers played from the options, and what came back
 * printed. Not one of the tests: surefire runs it only when named (see README).
 * <p>
 * Options: -Dcall=METHOD -Dargs=JSON; -Dpicked=PATH[,PATH…] (none: cancelled);
 * -Dlocation=off|denied|LAT,LON (none: the 12 s wait runs out);
 * -Dspeech=ready|failed with -Dvoices=LANG-COUNTRY[,…] (the voice data on the device; none by
 * default); -Dinstall=STATUS.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** One call from the Dart side and, once it comes, Flutter's answer envelope. */
    public static final class Call {
        /**
         * All three are volatile because the reply callback writes them while await() polls them.
         */
        public volatile boolean answered;
        public volatile Object envelope;
        /**
         * Counts every reply, so a second answer to the same call can be detected; the timeout
         * test expects exactly 1.
         */
        public volatile int replies;
    }

    /** MainActivity created, started and resumed, as Android brings up the launcher activity, with
     * MediaStore's Downloads as the device has it (FarmaanFiles comes from the manifest). */
    public static ActivityController<MainActivity> launch() {
        // Registered before setup() so that any write to MediaStore's Downloads during the call
        // reaches a provider.
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static Call send(MainActivity activity, String method, Object arguments) {
        Call call = new Call();
        // The method and its arguments go as a two-element list. The reply lambda keeps the last
        // envelope and marks the call answered.
        activity.getMessenger().deliver("farmaan", Arrays.asList(method, arguments), reply -> {
            call.envelope = reply;
            call.replies++;
            call.answered = true;
        });
        return call;
    }

    /** Runs the main looper until the call is answered; gives the envelope. */
    public static Object await(Call call) throws InterruptedException {
        // A wall-clock bound of 60 s. Each pass runs the main looper's ready tasks, then sleeps
        // briefly so the executor threads can post their answers.
        long end = System.currentTimeMillis() + 60000;
        while (!call.answered) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return call.envelope;
    }

    /** The arguments map, as Flutter's codec hands it over. */
    public static HashMap<String, Object> arguments(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys and values alternate. An odd count throws on the missing value, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The picker's answer: the files picked, or a cancel when there are none. */
    public static void pick(MainActivity activity, List<File> files) {
        // Reuses the intent the activity started for a result, so the answer reaches the request
        // that is waiting. This fails if the activity has not started a picker yet, which is why
        // start() idles the looper first.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent data = null;
        if (!files.isEmpty()) {
            // The first file goes in the data Uri. Two or more files also fill ClipData, and the
            // first file is repeated as its item 0. An empty list becomes RESULT_CANCELED with no
            // data.
            data = new Intent().setData(Uri.fromFile(files.get(0)));
            if (files.size() > 1) {
                ClipData clip = ClipData.newRawUri("", Uri.fromFile(files.get(0)));
                for (File f : files.subList(1, files.size())) clip.addItem(new ClipData.Item(Uri.fromFile(f)));
                data.setClipData(clip);
            }
        }
        shadowOf(activity).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** The installer's status for the committed session, delivered as Android delivers it. */
    public static void installStatus(ActivityController<MainActivity> controller, int status) throws Exception {
        Application app = controller.get().getApplication();
        Intent target = new Intent(app, MainActivity.class).setAction("farmaan.INSTALL_STATUS");
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so the request code and target
        // must match the ones the activity registered; otherwise it is null and send() throws.
        // FLAG_MUTABLE lets the status extra be filled in.
        PendingIntent pending = PendingIntent.getActivity(app, 4711, target, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        pending.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status));
        // The send shows up as a started activity, which is handed to the running activity as a
        // new intent.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Converts parsed -args JSON into the HashMap and List shapes the codec hands over, recursing
     * into nested values. JSONObject.NULL becomes null, so {"a":[1,null]} becomes {a=[1, null]}.
     * Numbers and strings pass through as the parser made them.
     */
    static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * A byte array is printed as its length. Only its bounds are decoded, so no pixels are
     * allocated, and when a width comes out positive the size is added, for example "5120 bytes, a
     * picture 200x150".
     */
    static String show(Object value) {
        if (!(value instanceof byte[])) return String.valueOf(value);
        byte[] bytes = (byte[]) value;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        return bytes.length + " bytes" + (o.outWidth > 0 ? ", a picture " + o.outWidth + "x" + o.outHeight : "");
    }

    @Test
    public void start() throws Exception {
        String method = System.getProperty("call", "");
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        Context app = activity.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String location = System.getProperty("location", "");
        // Switched off before the call is sent, so the call sees location disabled from the start.
        if (location.equals("off")) shadowOf(lm).setLocationEnabled(false);
        // Splitting an empty property gives one empty string, which the isEmpty check skips.
        for (String voice : System.getProperty("voices", "").split(",")) if (!voice.isEmpty()) ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(voice));

        // Without -args the call gets an empty map.
        Call call = send(activity, method, toJava(new JSONObject(System.getProperty("args", "{}"))));
        // Lets the activity act on the call, such as starting the picker or asking for permission,
        // before the device's answer is played.
        shadowOf(Looper.getMainLooper()).idle();
        if (method.equals("pickImage") || method.equals("pickImages")) {
            List<File> files = new ArrayList<>();
            for (String p : System.getProperty("picked", "").split(",")) if (!p.isEmpty()) files.add(new File(p));
            pick(activity, files);
        }
        // The permission is answered only if the activity asked for it. With -Dlocation=denied it
        // is refused; any other value grants it first, then reports the result.
        if (method.equals("location")) {
            if (shadowOf(activity).getLastRequestedPermission() != null) {
                boolean denied = location.equals("denied");
                if (!denied) shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                activity.onRequestPermissionsResult(4713, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        new int[]{denied ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED});
            }
            // A "LAT,LON" value becomes a network fix timed now. Otherwise, unless already
            // answered, 12 s of looper time pass so the activity's wait can run out.
            if (location.contains(",")) {
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(Double.parseDouble(location.split(",")[0]));
                fix.setLongitude(Double.parseDouble(location.split(",")[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(fix);
            } else if (!call.answered) {
                ShadowLooper.idleMainLooper(12, java.util.concurrent.TimeUnit.SECONDS);
            }
        }
        // Only when an engine exists and the call is still waiting. The engine's init result is
        // reported as ready unless -Dspeech says otherwise.
        if (method.equals("speak") && activity.tts != null && !call.answered) {
            shadowOf(activity.tts).getOnInitListener().onInit(System.getProperty("speech", "ready").equals("ready") ? TextToSpeech.SUCCESS : TextToSpeech.ERROR);
        }
        Object envelope = await(call);
        // A null envelope is what the run treats as an unimplemented method. One element means
        // success; otherwise the first two elements are the error code and message.
        if (envelope == null) System.out.println("error: not implemented: " + method);
        else if (((List) envelope).size() == 1) System.out.println("result: " + show(((List) envelope).get(0)));
        else System.out.println("error: " + ((List) envelope).get(0) + ": " + ((List) envelope).get(1));

        // The status is delivered after the call has answered, so its effects appear only in the
        // messages printed below.
        if (method.equals("installUpdate") && System.getProperty("install") != null) {
            installStatus(controller, Integer.parseInt(System.getProperty("install")));
        }
        // Runs whatever the status or the answer posted, so those messages are sent before being
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object[] message : activity.getMessenger().sent) System.out.println("sent to Dart: " + message[0] + " " + message[1]);
        // Drains every activity the app started, in order. A chooser carries the real share intent
        // in EXTRA_INTENT, and that intent's stream is queried as the receiving app would query
        // it. A null or empty cursor is printed as refused.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started);
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = inner == null ? null : inner.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream == null) continue;
            try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
                if (c != null && c.moveToFirst())
                    System.out.println("  shared: " + c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + ", " + c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) + " bytes");
                else System.out.println("  shared: " + stream + " (refused)");
            }
        }
    }
}
