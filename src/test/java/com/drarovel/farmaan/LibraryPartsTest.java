/*
 * Builds each task class from plain library objects, runs it by calling run() on the test thread,
 * and checks what it sent or set. WebView client events and the system UI report are read back
 * from Messenger.sent, which records each message to the Dart side as {channel, message} in send
 * order. Work results are read from the MutableLiveData and completer passed in, and scheduler
 * calls from a shared list. Each test builds all of its objects fresh, so no state carries over
 * from one test to the next.
 */
package com.drarovel.farmaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.WorkDatabase;

import app.task.BridgeCallTask;
import app.task.CallbackTask;
import app.task.UiVisibilityTask;

import channels.MessageSender;
import channels.PlatformChannel;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import futures.DelegatingFuture;
import futures.ResultCompleter;
import futures.SettableFuture;

import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugin.platform.SystemUiVisibilityListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import messaging.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pigeon.ApiRegistrar;

import webview.WebViewClientApi;
import webview.WebViewClientProxy;

import work.Configuration;
import work.FailureState;
import work.Operations;
import work.Scheduler;
import work.WorkSpec;

/** The library parts merged into the task classes, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Each WebView client event's channel is this prefix followed by the event's method name.
     */
    private static final String PIGEON = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.";

    @Test
    public void webViewEventsReachTheirChannelOnlyForARegisteredClient() {
        // The registrar's instance registry starts empty, and the client is not added to it until
        // the second pass.
        Messenger messenger = new Messenger();
        ApiRegistrar registrar = new ApiRegistrar(messenger);
        WebViewClientProxy client = new WebViewClientProxy(new WebViewClientApi(registrar));
        // Two distinct messages, so the last check can tell which argument lands in which slot.
        android.os.Message first = android.os.Message.obtain(), second = android.os.Message.obtain();
        // Each task's last argument picks the event it forwards; in this order they give the six
        // method names checked below. The casts choose between BridgeCallTask's two constructors,
        // one taking a String and one an HttpAuthHandler in the third slot.
        Runnable[] events = {
                new BridgeCallTask(client, null, (String) "realm", "account", "args"),
                new BridgeCallTask(client, null, (android.webkit.HttpAuthHandler) null, "host", "realm"),
                new CallbackTask(client, null, null, null, 6),
                new CallbackTask(client, null, null, null, 5),
                new CallbackTask(client, null, first, second, 4),
                new CallbackTask(client, null, null, null, 7)};
        // While the client is not in the registry, none of the six events reaches the messenger.
        for (Runnable event : events) event.run();
        assertTrue(messenger.sent.isEmpty());

        // The very same object must be added, since the registry compares by identity and not by
        // equals.
        registrar.instances.add(client);
        for (Runnable event : events) event.run();
        String[] names = {"onReceivedLoginRequest", "onReceivedHttpAuthRequest", "onReceivedRequestError",
                "onReceivedSslError", "onFormResubmission", "onReceivedHttpError"};
        // One message per event, in run order, so sent.get(i) lines up with names[i].
        assertEquals(names.length, messenger.sent.size());
        for (int i = 0; i < names.length; i++) assertEquals(PIGEON + names[i], messenger.sent.get(i)[0]);
        // Each event's message is the list of the task's constructor arguments before the last
        // one, starting with the client; for example (client, null, "realm", "account", "args").
        assertEquals(Arrays.asList(client, null, "realm", "account", "args"), messenger.sent.get(0)[1]);
        assertEquals(Arrays.asList(client, null, null, "host", "realm"), messenger.sent.get(1)[1]);
        assertEquals(Arrays.asList(client, null, null, null), messenger.sent.get(2)[1]);
        // The fourth and sixth events are checked only by their channel names.
        assertEquals(Arrays.asList(client, null, first, second), messenger.sent.get(4)[1]);
    }

    @Test
    public void systemUiChangeSaysWhetherTheOverlaysShow() {
        Messenger messenger = new Messenger();
        // The listener reports on the "flutter/platform" method channel, so each report lands in
        // sent as a [method, arguments] call list.
        Object listener = new SystemUiVisibilityListener(new PlatformPlugin(new PlatformChannel(new MessageSender(messenger, "flutter/platform"))));
        // With visibility flags 0 the report is true; with 4 | 2 it is false.
        new UiVisibilityTask(listener, 0, 1).run();
        new UiVisibilityTask(listener, 4 | 2, 1).run();
        assertEquals(Arrays.asList("SystemChrome.systemUIChange", Arrays.asList(true)), messenger.sent.get(0)[1]);
        assertEquals(Arrays.asList("SystemChrome.systemUIChange", Arrays.asList(false)), messenger.sent.get(1)[1]);
    }

    @Test
    public void workOperationPostsSuccessOrItsFailure() {
        MutableLiveData state = new MutableLiveData();
        ResultCompleter completer = new ResultCompleter();
        AtomicBoolean ran = new AtomicBoolean();
        // The cast picks the constructor that takes a Block. After the block runs, the same
        // SUCCESS object must reach both the LiveData and the completer.
        new BridgeCallTask(null, "enqueue", (functions.Block) () -> ran.set(true), state, completer, 2).run();
        assertTrue(ran.get());
        assertSame(Operations.SUCCESS, state.value);
        assertSame(Operations.SUCCESS, completer.value);

        RuntimeException error = new RuntimeException("no");
        MutableLiveData failed = new MutableLiveData();
        ResultCompleter failing = new ResultCompleter();
        // A throwing block must neither escape run() nor be wrapped: the FailureState and the
        // completer both hold the very same exception.
        new BridgeCallTask(null, "enqueue", (functions.Block) () -> { throw error; }, failed, failing, 2).run();
        assertSame(error, ((FailureState) failed.value).error);
        assertSame(error, failing.failure);
    }

    @Test
    public void rescheduleCancelsTheSpecInEachSchedulerThenSchedulesAgain() {
        List<String> calls = new ArrayList<>();
        WorkDatabase db = new WorkDatabase();
        WorkSpec spec = new WorkSpec("spec-1");
        // The spec must be enqueued, because Schedulers.schedule hands on only the enqueued specs
        // and does nothing when there are none.
        db.enqueued.add(spec);
        List<Scheduler> schedulers = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            // Each scheduler logs its calls with its name, so the shared list shows the order
            // across schedulers.
            schedulers.add(new Scheduler() {
                public void cancel(String id) { calls.add(name + " cancels " + id); }
                public void schedule(WorkSpec... specs) { calls.add(name + " schedules " + specs[0].id); }
            });
        }
        new CallbackTask(schedulers, spec, new Configuration(), db, 3).run();
        // Every scheduler cancels the spec before any of them schedules it again, and both passes
        // follow the list order.
        assertEquals(Arrays.asList("first cancels spec-1", "second cancels spec-1", "first schedules spec-1", "second schedules spec-1"), calls);
    }

    @Test
    public void workerFutureCompletesOnceWhenBothFuturesAreDone() {
        DelegatingFuture future = new DelegatingFuture();
        BackgroundWorker worker = new BackgroundWorker();
        AtomicInteger completions = new AtomicInteger();
        // The counter counts calls to set, not successful sets, so a repeat call would show even
        // though the future would refuse a second value.
        SettableFuture completer = new SettableFuture() {
            @Override
            public synchronized boolean set(Object value) {
                completions.incrementAndGet();
                return super.set(value);
            }
        };
        CallbackTask listener = new CallbackTask(future, worker, new AtomicBoolean(), completer, 2);
        // Only the worker's result is done, so this run must not complete anything.
        worker.resultFuture.delegate.set("result");
        listener.run();
        assertEquals(0, completions.get());
        // Now both futures are done: the first run completes once, and the second run must not
        // call set again.
        future.delegate.set("done");
        listener.run();
        listener.run();
        assertEquals(1, completions.get());
        // The completer carries the worker's result and not the outer future's "done".
        assertEquals("result", completer.get());
    }
}
