/*
 * Runs one of several callback jobs chosen by kind, reading its inputs from the untyped fields
 * first to fourth, which each branch casts to its own types. Kind 0 ends a location request that
 * got no fix, and kind 1 copies the installed package into the cache so it can be shared. Kind 2
 * completes a worker's future once two futures are done, and kind 3 reschedules a work spec. Kinds
 * 4, 5, 6 and any other kind forward a web view client event over a named message channel. Kind 1
 * sends its result or error back only through tasks posted to the activity's main handler.
 */
package app.task;

import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.work.impl.WorkDatabase;

import callbacks.CallbackFunction;
import channels.MessageChannel;
import collections.ListFactory;

import com.drarovel.farmaan.MainActivity;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import errors.ErrorFactory;

import futures.DelegatingFuture;
import futures.SettableFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import jvmsupport.ObjectBox;

import kotlin.text.StringsKt;

import messaging.Messenger;
import messaging.ValueCodec;
import methodchannel.MethodResult;
import pigeon.ApiRegistrar;

import shared.Streams;

import state.DoneFlag;

import webview.ReplyHandler;
import webview.WebViewClientApi;
import webview.WebViewClientProxy;

import work.Configuration;
import work.Scheduler;
import work.Schedulers;
import work.WorkSpec;

public final class CallbackTask implements Runnable {
    /**
     * Selects the branch in run. The values in first to fourth must have the types that branch
     * casts to, or run throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Builds the kind 0 timeout task, and the activity argument is not stored. It must get the
     * same DoneFlag, manager, listener and result that the OneShotLocationListener was built with,
     * so that removeUpdates and the shared flag refer to that one request.
     */
    public CallbackTask(DoneFlag state, LocationManager lm, OneShotLocationListener listener, MethodResult result, MainActivity mainActivity) {
        this.kind = 0;
        this.first = state;
        this.second = lm;
        this.third = listener;
        this.fourth = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 2 can run when either future finishes. It sets the completer to the worker's
            // result only after both are done.
            case 2: {
                DelegatingFuture future = (DelegatingFuture) this.first;
                final BackgroundWorker worker = (BackgroundWorker) this.second;
                final AtomicBoolean atomicBoolean = (AtomicBoolean) this.third;
                final SettableFuture completer = (SettableFuture) this.fourth;
                // Both futures' delegates must report done. compareAndSet lets only the first
                // run that sees this get through, so the completer is called at most once.
                if (future.delegate.isDone() && worker.resultFuture.delegate.isDone() && atomicBoolean.compareAndSet(false, true)) {
                    // A cancelled outer future is skipped, since get on it would throw
                    // CancellationException. Otherwise get only waits on it, and its value is not
                    // used.
                    if (future.isCancelled()) {
                        future = null;
                    }
                    if (future != null) {
                        try {
                            future.get();
                        }
                        catch (Exception ex) {
                            // the failure is not reported; the worker's own result is passed on below
                        }
                    }
                    // The worker's delegate already reported isDone above, so get returns without
                    // waiting. If it throws, the exception leaves run and the completer is not
                    // set.
                    completer.set(worker.resultFuture.delegate.get());
                }
                return;
            }
            case 6: {
                final WebViewClientProxy client = (WebViewClientProxy) this.first;
                final WebView webView = (WebView) this.second;
                final WebResourceRequest webResourceRequest = (WebResourceRequest) this.third;
                final WebResourceError webResourceError = (WebResourceError) this.fourth;
                // Kinds 4, 5, 6 and the default share this pattern. A message is sent only if the
                // registrar's instances still hold this client. Otherwise an error object is
                // created and nothing goes out, so reply is never called.
                final WebViewClientApi api = client.api;
                final CallbackFunction reply = new CallbackFunction(19);
                final ApiRegistrar registrar = api.registrar;
                if (!registrar.instances.contains(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                }
                else {
                    final Messenger messenger = registrar.messenger;
                    final ValueCodec codec = registrar.codec();
                    // The client, view, request and error go out as one list in this order through
                    // the registrar's codec, and ReplyHandler(13, reply) takes the answer.
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, 23).send(ListFactory.listOf(new Object[] { client, webView, webResourceRequest, webResourceError }), new ReplyHandler(13, reply));
                }
                return;
            }
            // Kind 5 forwards an SSL error, and the SslErrorHandler is sent along with the
            // SslError in the same list.
            case 5: {
                final WebViewClientProxy client = (WebViewClientProxy) this.first;
                final WebView webView = (WebView) this.second;
                final SslErrorHandler sslErrorHandler = (SslErrorHandler) this.third;
                final SslError sslError = (SslError) this.fourth;
                final WebViewClientApi api = client.api;
                final CallbackFunction reply = new CallbackFunction(19);
                final ApiRegistrar registrar = api.registrar;
                if (!registrar.instances.contains(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                }
                else {
                    final Messenger messenger = registrar.messenger;
                    final ValueCodec codec = registrar.codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec, 23).send(ListFactory.listOf(new Object[] { client, webView, sslErrorHandler, sslError }), new ReplyHandler(17, reply));
                }
                return;
            }
            // Kind 4 forwards a form resubmission. The two Message values are sent in the order
            // they were stored, third before fourth.
            case 4: {
                final WebViewClientProxy client = (WebViewClientProxy) this.first;
                final WebView webView = (WebView) this.second;
                final Message message = (Message) this.third;
                final Message message2 = (Message) this.fourth;
                final WebViewClientApi api = client.api;
                final CallbackFunction reply = new CallbackFunction(19);
                final ApiRegistrar registrar = api.registrar;
                if (!registrar.instances.contains(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                }
                else {
                    final Messenger messenger = registrar.messenger;
                    final ValueCodec codec = registrar.codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, 23).send(ListFactory.listOf(new Object[] { client, webView, message, message2 }), new ReplyHandler(16, reply));
                }
                return;
            }
            // Kind 3 cancels first, so each scheduler drops what it held for workSpec.id before
            // the same list is scheduled again with the configuration and database.
            case 3: {
                final List list = (List) this.first;
                final WorkSpec workSpec = (WorkSpec) this.second;
                final Configuration config = (Configuration) this.third;
                final WorkDatabase workDatabase = (WorkDatabase) this.fourth;
                // Every scheduler cancels workSpec.id before Schedulers.schedule receives the same
                // list.
                for (final Scheduler scheduler : (List<Scheduler>) list) {
                    scheduler.cancel(workSpec.id);
                }
                Schedulers.schedule(config, workDatabase, list);
                return;
            }
            // Every kind without its own case, including the one used for onReceivedHttpError,
            // lands here. It forwards the request together with the HTTP error response it
            // produced.
            default: {
                final WebViewClientProxy client = (WebViewClientProxy) this.first;
                final WebView webView = (WebView) this.second;
                final WebResourceRequest webResourceRequest = (WebResourceRequest) this.third;
                final WebResourceResponse webResourceResponse = (WebResourceResponse) this.fourth;
                final WebViewClientApi api = client.api;
                final CallbackFunction reply = new CallbackFunction(19);
                final ApiRegistrar registrar = api.registrar;
                if (!registrar.instances.contains(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                }
                else {
                    final Messenger messenger = registrar.messenger;
                    final ValueCodec codec = registrar.codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec, 23).send(ListFactory.listOf(new Object[] { client, webView, webResourceRequest, webResourceResponse }), new ReplyHandler(6, reply));
                }
                return;
            }
            // Kind 1 does file I/O under cache/share/app. It therefore ends by posting its outcome
            // to mainHandler rather than calling result here.
            case 1: {
                final MainActivity activity = (MainActivity) this.first;
                final String appName = (String) this.second;
                final String shareText = (String) this.third;
                final MethodResult result = (MethodResult) this.fourth;
                int n = MainActivity.NONE;
                try {
                    final ApplicationInfo applicationInfo = activity.getApplicationInfo();
                    // A package installed as several split files throws here. The catch below
                    // turns that into a share error carrying this message.
                    if (applicationInfo.splitSourceDirs != null && applicationInfo.splitSourceDirs.length != 0) {
                        throw new IllegalStateException("This copy of the app is installed in several pieces and cannot be sent as one file");
                    }
                    // sourceDir is the path of the installed package file, which is the source of
                    // the copy and its length check.
                    final File file = new File(applicationInfo.sourceDir);
                    final File file2 = new File(new File(activity.getCacheDir(), "share"), "app");
                    // mkdirs returns false when the folder already exists, and that result is
                    // ignored. A real failure surfaces when the output stream opens.
                    file2.mkdirs();
                    final ObjectBox holder = new ObjectBox();
                    final String pattern = "[\\\\/:*?\"<>|\\p{Cntrl}]";
                    final Pattern compile = Pattern.compile(pattern);
                    // Backslash, slash, colon, star, question mark, quote, angle brackets, bar and
                    // control characters each become an underscore. For example, "My App?" becomes
                    // "My App_", then after trim and the suffix check below "My App_.apk".
                    final String replaceAll = compile.matcher(appName).replaceAll("_");
                    holder.value = StringsKt.trim(replaceAll).toString();
                    // The check ignores case, so "Tool.APK" keeps its name and gets no second
                    // suffix.
                    final String lowerCase = ((String) holder.value).toLowerCase(Locale.ROOT);
                    if (!lowerCase.endsWith(".apk")) {
                        holder.value = holder.value + ".apk";
                    }
                    final File file3 = new File(file2, (String) holder.value);
                    // copy only when no copy of the same size is there yet
                    if (!file3.exists() || file3.length() != file.length()) {
                        // Before a new copy is written, every entry of share/app is deleted, so
                        // the folder keeps only the current package copy.
                        final File[] listFiles = file2.listFiles();
                        if (listFiles != null) {
                            for (final File old : listFiles) {
                                old.delete();
                            }
                        }
                        try (final FileInputStream fileInputStream = new FileInputStream(file);
                             final FileOutputStream fileOutputStream = new FileOutputStream(file3)) {
                            // Copies in 8192-byte chunks. Try-with-resources closes both streams
                            // even when the copy throws, and the catch below then reports the
                            // error.
                            Streams.copy(fileInputStream, fileOutputStream, 8192);
                        }
                    }
                    // Touching the folder refreshes its time, so ShareTask's cleanup, which
                    // deletes entries of cache/share last modified more than a day ago, leaves
                    // share/app in place after this share.
                    file2.setLastModified(System.currentTimeMillis());
                    final Uri uri = new Uri.Builder().scheme("content").authority(activity.getPackageName() + ".files").appendPath("share").appendPath("app").appendPath((String) holder.value).build();
                    // Hands the uri, the share text and the holder with the final file name to
                    // BridgeCallTask kind 1, posted to run on the main thread.
                    activity.mainHandler.post(new BridgeCallTask(uri, shareText, holder, activity, result, 1));
                }
                catch (Throwable t) {
                    // Any failure, including the split check, goes out as ErrorResultTask kind 5.
                    // That is error code "share" with the throwable's message, or "cannot share
                    // the app" when the message is null.
                    activity.mainHandler.post(new ErrorResultTask(result, t, 5));
                }
                return;
            }
            // Kind 0 is the timeout half of a location request; OneShotLocationListener is the
            // other half.
            case 0: {
                final DoneFlag locationState = (DoneFlag) this.first;
                final LocationManager locationManager = (LocationManager) this.second;
                final OneShotLocationListener listener = (OneShotLocationListener) this.third;
                final MethodResult pickResult = (MethodResult) this.fourth;
                int n = MainActivity.NONE;
                // The flag state.done is shared with OneShotLocationListener. Whichever runs first
                // sets it and reports. The later one does nothing.
                if (!locationState.done) {
                    locationState.done = true;
                    try {
                        // A failure to remove updates is ignored, so the request is still
                        // answered.
                        locationManager.removeUpdates(listener);
                    }
                    catch (Throwable t2) {}
                    // Answers with status "none" and a null location through
                    // MainActivity.buildLocationResult.
                    pickResult.success(MainActivity.buildLocationResult("none", null));
                }
                return;
            }
        }
    }

    /**
     * Used for every kind. The arguments are stored in order and cast later by the matching branch
     * of run.
     */
    public CallbackTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
