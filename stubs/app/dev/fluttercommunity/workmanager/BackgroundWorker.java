// Stand-in for the workmanager plugin's BackgroundWorker: resultFuture is the future of its own
// result.
package dev.fluttercommunity.workmanager;

import futures.DelegatingFuture;

public class BackgroundWorker {
    public final DelegatingFuture resultFuture = new DelegatingFuture();
}
