/*
 * Checks each method of the farmaan channel against a freshly launched MainActivity, sending calls
 * as the Dart side sends them. Robolectric shadows play the device: files, pictures, the picker,
 * permissions, location fixes, the speech engine and installer statuses. Every reply is read as an
 * envelope, where one element is a success value and three elements are an error's code, message
 * and details. The helpers share the activity field, so they only work after launch() has run for
 * the current test.
 */
package com.drarovel.farmaan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.arguments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import start.Start;

/** Each job of the farmaan channel, called as the Dart screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Replaced before every test, so no state carries from one test to the next.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Start.launch();
        activity = controller.get();
    }

    private Start.Call send(String method, Object... args) {
        return Start.send(activity, method, arguments(args));
    }

    /** The value of a successful answer. */
    private Object result(Start.Call call) throws Exception {
        List envelope = (List) Start.await(call);
        // The envelope is the assertion's message, so an unexpected error shows its code and text.
        assertEquals(String.valueOf(envelope), 1, envelope.size());
        return envelope.get(0);
    }

    private Object call(String method, Object... args) throws Exception {
        return result(send(method, args));
    }

    /** The error code and message of a failed answer. */
    private List error(String method, Object... args) throws Exception {
        List envelope = (List) Start.await(send(method, args));
        // Errors carry code, message and details. Only the first two are compared, because the
        // details vary.
        assertEquals(3, envelope.size());
        return envelope.subList(0, 2);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(activity.getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A noisy picture, so that its JPEG size follows the quality. */
    private File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels on every run, so the JPEG sizes the resize test
        // relies on stay the same. The alpha mask keeps every pixel opaque.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        File f = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private List<Object> sentToDart() {
        // Runs the main looper first so that messages already posted are sent. Element 1 of each
        // sent message is the payload compared in the install test.
        ShadowLooper.idleMainLooper();
        return Arrays.asList(activity.getMessenger().sent.stream().map(m -> m[1]).toArray());
    }

    /** The stream of the chooser started last, as the receiving app sees it: name and size. */
    private Intent chooser() {
        // Consumes the started activity, so each call reads the chooser of the next share in
        // order.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String nameAndSize(Intent share) {
        // Reads through the content resolver, as another app would, rather than from the file.
        try (Cursor c = activity.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void sha256() throws Exception {
        // The expected value is the SHA-256 digest of the bytes "abc". A missing file answers with
        // error code "sha".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", call("sha256", "path", file("abc", "abc".getBytes()).getPath()));
        assertEquals("sha", error("sha256", "path", "/no/such/file").get(0));
    }

    /** A destroyed activity's work threads end, so they no longer hold it. */
    @Test
    public void destroyEndsTheWorkThreads() throws Exception {
        controller.destroy();
        // awaitTermination is true only if the executor was shut down and its tasks ended within 5
        // s.
        assertTrue(activity.workExecutor.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(activity.secondaryExecutor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void imageSizeAsDisplayed() throws Exception {
        File f = picture("p.jpg", 40, 30);
        assertEquals(Map.of("width", 40, "height", 30), call("imageSize", "path", f.getPath()));
        // The pixels stay 40x30, but a 90-degree orientation tag makes the reported size 30x40.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(Map.of("width", 30, "height", 40), call("imageSize", "path", f.getPath()));
        assertEquals(Arrays.asList("size", "This file is not a picture"), error("imageSize", "path", file("t.txt", "text".getBytes()).getPath()));
    }

    @Test
    public void resizeImage() throws Exception {
        String path = picture("big.jpg", 400, 300).getPath();
        // Height 0 is derived from the aspect ratio: 400x300 scaled to width 200 gives 200x150.
        // With maxKb 0 the answer comes at quality 100 and fits.
        Map map = (Map) call("resizeImage", "path", path, "width", 200, "height", 0, "maxKb", 0, "backdrop", false);
        assertEquals(Arrays.asList(200, 150, 100, true), Arrays.asList(map.get("width"), map.get("height"), map.get("quality"), map.get("fits")));
        File out = new File((String) map.get("path"));
        // The reported byte count must match the file that was actually written.
        assertEquals(out.length(), (long) (int) map.get("bytes"));
        Bitmap decoded = BitmapFactory.decodeFile(out.getPath());
        assertEquals(200, decoded.getWidth());

        // Even quality 5 is over 1 KB for this much noise: the quality-5 output comes back unfit.
        map = (Map) call("resizeImage", "path", path, "width", 0, "height", 0, "maxKb", 1, "backdrop", true);
        assertEquals(Arrays.asList(400, 300, 5, false), Arrays.asList(map.get("width"), map.get("height"), map.get("quality"), map.get("fits")));
        // Proves that fits false is true to the bytes: 1 KB is 1024 bytes.
        assertTrue((int) map.get("bytes") > 1024);
        // This call leaves out backdrop; the missing source file still answers with code "resize".
        assertEquals("resize", error("resizeImage", "path", "/no/such.jpg", "width", 1, "height", 1, "maxKb", 0).get(0));
    }

    @Test
    public void shareFileCleansTheName() throws Exception {
        String path = file("doc.pdf", "%PDF".getBytes()).getPath();
        // Slash and colon each become an underscore, so "a/b:c.pdf" is shared as "a_b_c.pdf". The
        // size 4 is the four bytes of "%PDF".
        assertEquals(true, call("shareFile", "path", path, "name", "a/b:c.pdf", "mime", "application/pdf", "text", "read this"));
        Intent share = chooser();
        assertEquals("a_b_c.pdf 4", nameAndSize(share));
        assertEquals("application/pdf", share.getType());
        assertEquals("read this", share.getStringExtra(Intent.EXTRA_TEXT));

        // A blank name becomes "file_", and a name that starts with a dot gets that prefix. Empty
        // text adds no EXTRA_TEXT.
        for (String[] names : new String[][]{{" ", "file_"}, {".env", "file_.env"}}) {
            assertEquals(true, call("shareFile", "path", path, "name", names[0], "mime", "text/plain", "text", ""));
            share = chooser();
            assertEquals(names[1] + " 4", nameAndSize(share));
            assertEquals(null, share.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals("share", error("shareFile", "path", "/no/such", "name", "x", "mime", "text/plain", "text", "").get(0));
    }

    @Test
    public void shareApp() throws Exception {
        // The shared size must equal the installed APK's size. ".apk" is added to "Farmaan", but
        // "x.APK" keeps its name, so the extension check ignores case.
        long size = new File(activity.getApplicationInfo().sourceDir).length();
        assertEquals(true, call("shareApp", "name", "Farmaan", "text", "get it"));
        assertEquals("Farmaan.apk " + size, nameAndSize(chooser()));
        assertEquals(true, call("shareApp", "name", "x.APK", "text", ""));
        assertEquals("x.APK " + size, nameAndSize(chooser()));
    }

    @Test
    public void saveToDownloads() throws Exception {
        String path = file("doc.pdf", "%PDF-bytes".getBytes()).getPath();
        assertEquals(true, call("saveToDownloads", "path", path, "name", "doc.pdf", "mime", "application/pdf"));
        // The copy goes through the Downloads provider that launch() registered, and ends up under
        // Download/Farmaan in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Farmaan/doc.pdf");
        assertArrayEquals("%PDF-bytes".getBytes(), Files.readAllBytes(saved.toPath()));
        assertEquals("save", error("saveToDownloads", "path", "/no/such", "name", "x", "mime", "text/plain").get(0));
    }

    @Test
    public void installUpdateReportsTheInstallersFailures() throws Exception {
        String path = file("update.apk", new byte[]{1, 2, 3}).getPath();
        // The answer true only says the session was committed; the installer's outcomes are sent
        // to Dart later.
        assertEquals(true, call("installUpdate", "path", path));
        Start.installStatus(controller, PackageInstaller.STATUS_SUCCESS);
        Start.installStatus(controller, PackageInstaller.STATUS_FAILURE_ABORTED);
        // These intents go straight to the activity as new intents, skipping the PendingIntent.
        // This covers a failure with its own message and a pending action that carries no install
        // screen.
        controller.newIntent(new Intent("farmaan.INSTALL_STATUS").putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_NO_SPACE"));
        controller.newIntent(new Intent("farmaan.INSTALL_STATUS").putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION));
        // Three messages for four statuses: success sends nothing. Aborted becomes "Update
        // cancelled", a failure passes its message through, and pending user action without a
        // screen gets its own text.
        assertEquals(Arrays.asList(Arrays.asList("installFailed", "Update cancelled"), Arrays.asList("installFailed", "INSTALL_FAILED_NO_SPACE"),
                Arrays.asList("installFailed", "Android did not show the install screen")), sentToDart());
        assertEquals("install", error("installUpdate", "path", "/no/such.apk").get(0));
    }

    @Test
    public void pickImageCopiesThePictureOrAnswersEmptyWhenCancelled() throws Exception {
        File picked = picture("picked.jpg", 8, 8);
        Start.Call call = send("pickImage");
        Start.pick(activity, Collections.singletonList(picked));
        // The copy has exactly the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File((String) result(call)).toPath()));

        call = send("pickImage");
        Start.pick(activity, Collections.emptyList());
        assertEquals("", result(call));

        call = send("pickImage");
        Start.pick(activity, Collections.singletonList(new File("/no/such.jpg")));
        // A Uri that cannot be opened answers with code "pick". await() is called directly because
        // result() would reject an error envelope.
        assertEquals("pick", ((List) Start.await(call)).get(0));
    }

    @Test
    public void pickImagesCopiesEachPicture() throws Exception {
        File one = picture("one.jpg", 4, 4), two = picture("two.jpg", 6, 6);
        Start.Call call = send("pickImages");
        Start.pick(activity, Arrays.asList(one, two));
        List paths = (List) result(call);
        assertEquals(2, paths.size());
        // Paths keep the picking order, so the second path holds the second picture.
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File((String) paths.get(1)).toPath()));

        call = send("pickImages");
        Start.pick(activity, Collections.emptyList());
        assertEquals(Collections.emptyList(), result(call));
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /**
     * Longitude is the latitude plus 1, and the fix is timed age milliseconds ago. For example,
     * fix(p, 12.5, 0) is (12.5, 13.5) now.
     */
    private static Location fix(String provider, double lat, long age) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lat + 1);
        l.setTime(System.currentTimeMillis() - age);
        return l;
    }

    private void answerPermission(boolean granted) {
        if (granted) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(4713, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void locationAsksPermissionThenWaitsForANetworkFix() throws Exception {
        Start.Call call = send("location");
        // The first call asks for coarse location only.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true);
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 12.5, 0));
        assertEquals(Map.of("status", "ok", "lat", 12.5, "lon", 13.5), result(call));

        shadowOf(locationManager()).setLocationEnabled(false);
        // With location off the call answers "off" at once, without waiting for a fix.
        assertEquals(Map.of("status", "off"), call("location"));
    }

    @Test
    public void locationDenied() throws Exception {
        Start.Call call = send("location");
        answerPermission(false);
        assertEquals(Map.of("status", "denied"), result(call));
    }

    @Test
    public void locationSkipsFixesOlderThan72HoursAndTimesOutOnce() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        long hour = 3600_000L;
        // A 73-hour-old last known fix is too old to answer with, so the call has to wait.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 73 * hour));
        Start.Call call = send("location");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // After 11 s the call is still waiting; the answer "none" comes at the 12-second mark.
        assertEquals(0, call.replies);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Map.of("status", "none"), result(call));
        // A fix that comes after the timeout answered is not reported again.
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 2, 0));
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(1, call.replies);

        // Fresh fixes answer at once, the newest of them.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 3, 71 * hour));
        // The passive fix is 71 hours old, but the network fix simulated above at latitude 2 is
        // newer. The answer is (2.0, 3.0) at once.
        assertEquals(Map.of("status", "ok", "lat", 2.0, "lon", 3.0), call("location"));
    }

    @Test
    public void speakOnceTheEngineIsReady() throws Exception {
        // The call waits until the engine's init succeeds, and only then answers and speaks.
        Start.Call call = send("speak", "text", "hello", "hindi", false, "rate", 5.0);
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(true, result(call));
        assertEquals("hello", shadowOf(activity.tts).getLastSpokenText());
        // Hindi without its voice data is not spoken; English falls back without it.
        assertEquals(false, call("speak", "text", "namaste", "hindi", true, "rate", 1.0));
        // Once hi-IN voice data exists, the same Hindi call speaks.
        ShadowTextToSpeech.addLanguageAvailability(new java.util.Locale("hi", "IN"));
        assertEquals(true, call("speak", "text", "namaste", "hindi", true, "rate", 1.0));
        assertEquals("namaste", shadowOf(activity.tts).getLastSpokenText());
    }

    @Test
    public void speakAnswersFalseWhenTheEngineFails() throws Exception {
        Start.Call call = send("speak", "text", "hello", "hindi", false, "rate", 1.0);
        // A failed init answers false, and nothing is spoken.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(false, result(call));
        assertEquals(null, shadowOf(activity.tts).getLastSpokenText());
    }
}
