/*
 * Builds and runs one of five bridge jobs, chosen by kind: saving a file to the Downloads
 * collection, sharing an APK through a chooser, running a traced operation block, or forwarding a
 * WebView login request or HTTP auth request over a message channel. The constructors put the
 * job's inputs into the generic slots arg1 to arg4 and text. run() copies them to locals and casts
 * them to the types its branch expects. A task built with a constructor whose slot layout doesn't
 * match its kind fails with a ClassCastException.
 */
package app.task;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Trace;
import android.provider.MediaStore;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import callbacks.CallbackFunction;
import channels.MessageChannel;
import collections.ListFactory;

import com.drarovel.farmaan.MainActivity;

import errors.ErrorFactory;
import functions.Block;
import futures.ResultCompleter;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import jvmsupport.ObjectBox;

import kotlin.Unit;

import messaging.Messenger;
import messaging.ValueCodec;
import methodchannel.MethodResult;
import pigeon.ApiRegistrar;
import results.ResultDispatch;

import shared.Streams;
import shared.Tracing;

import webview.InstanceRegistry;
import webview.ReplyHandler;
import webview.WebViewClientApi;
import webview.WebViewClientProxy;

import work.FailureState;
import work.Operations;
import work.SuccessState;

public final class BridgeCallTask implements Runnable {
    // Selects which of the tasks in run() is performed
    public final int kind;
    /**
     * Untyped slots whose meaning depends on kind. For example, in kind 0 arg1 is the MIME type
     * and arg3 the activity, while in kind 4 arg1 is the realm.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final String text;

    /**
     * General constructor for kinds that have no dedicated constructor, such as 1 (arg1 uri, arg2
     * title box, arg3 activity, arg4 callback) and 2 (arg2 block, arg3 state LiveData, arg4
     * completer, text trace name).
     */
    public BridgeCallTask(Object first, String text, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.arg1 = first;
        this.text = text;
        this.arg2 = second;
        this.arg3 = third;
        this.arg4 = fourth;
    }

    /**
     * Kind 0 layout: text holds the display name, arg1 the MIME type, arg2 the source path, arg3
     * the activity and arg4 the callback, matching the casts in case 0.
     */
    public BridgeCallTask(String fileName, String mime, MainActivity activity, String path, MethodResult callback) {
        this.kind = 0;
        this.text = fileName;
        this.arg1 = mime;
        this.arg3 = activity;
        this.arg2 = path;
        this.arg4 = callback;
    }

    /**
     * Kind 3 layout: the realm goes into text, the account into arg1 and the extra args into arg2,
     * so case 3 can rebuild them in channel order.
     */
    public BridgeCallTask(WebViewClientProxy client, WebView webView, String realm, String account, String args) {
        this.kind = 3;
        this.arg3 = client;
        this.arg4 = webView;
        this.text = realm;
        this.arg1 = account;
        this.arg2 = args;
    }

    /**
     * Kind 4 has no case label, so run() handles it in default, as it does any kind above 3. Here
     * text holds the host and arg1 the realm.
     */
    public BridgeCallTask(WebViewClientProxy client, WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        this.kind = 4;
        this.arg2 = client;
        this.arg3 = webView;
        this.arg4 = httpAuthHandler;
        this.text = host;
        this.arg1 = realm;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object first = this.arg1;
        Object second = this.arg2;
        Object third = this.arg3;
        Object fourth = this.arg4;
        String text = this.text;
        switch (kind) {
            case 0:
                // Copies the file into Downloads/Farmaan through MediaStore
                String mime = (String) first;
                MainActivity activity = (MainActivity) third;
                String path = (String) second;
                MethodResult callback = (MethodResult) fourth;
                try {
                    // MediaStore.Downloads and the relative_path column only exist from API 29, so
                    // older devices get an immediate BooleanResultTask reply and no file is
                    // written.
                    if (Build.VERSION.SDK_INT < 29) {
                        activity.mainHandler.post(new BooleanResultTask(callback, 3));
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("_display_name", text);
                    values.put("mime_type", mime);
                    values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/Farmaan");
                    Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    // If the resolver refuses the insert, the callback gets a separate
                    // BooleanResultTask reply and nothing is opened.
                    if (uri == null) {
                        activity.mainHandler.post(new BooleanResultTask(callback, 2));
                        return;
                    }
                    OutputStream stream = activity.getContentResolver().openOutputStream(uri);
                    // try-with-resources accepts a null resource and simply skips closing it. A
                    // null stream therefore skips the copy, but the input is still closed and the
                    // dispatch below still runs.
                    try (stream; FileInputStream input = new FileInputStream(new File(path))) {
                        if (stream != null) {
                            Streams.copy(input, stream, 8192);
                        }
                    }
                    // Replies are posted to the activity's main handler because this branch may
                    // run off the main thread.
                    activity.mainHandler.post(new ResultDispatch(7, callback, stream));
                    return;
                } catch (Throwable throwable) {
                    // Any failure, including a missing source file or a failed copy, is reported
                    // through an ErrorResultTask on the main handler.
                    activity.mainHandler.post(new ErrorResultTask(callback, throwable, 6));
                    return;
                }
            case 1:
                // Shares the APK through the system chooser
                Uri uri2 = (Uri) first;
                ObjectBox title = (ObjectBox) second;
                MainActivity activity2 = (MainActivity) third;
                MethodResult callback2 = (MethodResult) fourth;
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra("android.intent.extra.STREAM", uri2);
                    // An empty text leaves out EXTRA_TEXT, so only the title and stream are
                    // shared.
                    if (text.length() > 0) {
                        intent.putExtra("android.intent.extra.TEXT", text);
                    }
                    intent.putExtra("android.intent.extra.TITLE", (String) title.value);
                    intent.setClipData(ClipData.newRawUri((CharSequence) title.value, uri2));
                    // Putting the uri in ClipData
                    // as well lets the grant reach the chosen app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity2.startActivity(Intent.createChooser(intent, "Send Farmaan"));
                    // Success means the chooser was started, not that the APK was sent. Unlike
                    // case 0, this branch replies on the current thread without posting.
                    callback2.success(Boolean.TRUE);
                    return;
                } catch (Throwable e) {
                    // Throwables with no message, such as some NullPointerExceptions, still give a
                    // readable error text.
                    String message = e.getMessage();
                    if (message == null) {
                        message = "cannot share";
                    }
                    callback2.error("share", message, null);
                    return;
                }
            case 2:
                // Runs the operation block, reporting its state inside an optional trace section
                Block block = (Block) second;
                MutableLiveData operationState = (MutableLiveData) third;
                ResultCompleter completer = (ResultCompleter) fourth;
                // Read once so that beginSection and endSection stay paired even if tracing is
                // switched on or off while the block runs.
                boolean isEnabled = Tracing.isEnabled();
                try {
                    if (isEnabled) {
                        Trace.beginSection(Tracing.sectionName(text));
                    }
                    try {
                        block.run();
                        SuccessState success = Operations.SUCCESS;
                        // postValue is used because LiveData.setValue may only be called on the
                        // main thread.
                        operationState.postValue(success);
                        completer.complete(success);
                    } catch (Throwable e2) {
                        operationState.postValue(new FailureState(e2));
                        completer.fail(e2);
                    }
                    Unit unit = Unit.INSTANCE;
                } finally {
                    if (isEnabled) {
                        Trace.endSection();
                    }
                }
                return;
            case 3:
                WebViewClientProxy client = (WebViewClientProxy) third;
                WebView webView = (WebView) fourth;
                String account = (String) first;
                String args = (String) second;
                // The client must be registered in the registrar's instance registry. Otherwise no
                // message is sent and the other side is never notified.
                WebViewClientApi api = client.api;
                CallbackFunction callbackFunction = new CallbackFunction(19);
                ApiRegistrar registrar = api.registrar;
                if (!((InstanceRegistry) registrar.instances).contains(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onReceivedLoginRequest` failed because native instance was not in the instance manager.", "");
                    return;
                }
                Messenger messenger = (Messenger) registrar.messenger;
                ValueCodec codec = registrar.codec();
                String channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest";
                // Argument order is instance, view, realm, account, args. The receiving handler
                // reads the list by position, so reordering it breaks the call.
                new MessageChannel(messenger, channelName, codec, 23).send(ListFactory.listOf(new Object[]{client, webView, text, account, args}), new ReplyHandler(8, callbackFunction));
                return;
            default:
                // Same flow as case 3 for HTTP auth. Here the handler object is also sent, so the
                // other side can answer the challenge.
                WebViewClientProxy client2 = (WebViewClientProxy) second;
                WebView webView2 = (WebView) third;
                HttpAuthHandler httpAuthHandler = (HttpAuthHandler) fourth;
                String realm = (String) first;
                WebViewClientApi api2 = client2.api;
                CallbackFunction callbackFunction2 = new CallbackFunction(19);
                ApiRegistrar registrar2 = api2.registrar;
                if (!((InstanceRegistry) registrar2.instances).contains(client2)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpAuthRequest` failed because native instance was not in the instance manager.", "");
                    return;
                }
                Messenger messenger2 = (Messenger) registrar2.messenger;
                ValueCodec codec2 = registrar2.codec();
                String channelName2 = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest";
                // Order is instance, view, handler, host (from text), realm (from arg1).
                new MessageChannel(messenger2, channelName2, codec2, 23).send(ListFactory.listOf(new Object[]{client2, webView2, httpAuthHandler, text, realm}), new ReplyHandler(15, callbackFunction2));
                return;
        }
    }
}
