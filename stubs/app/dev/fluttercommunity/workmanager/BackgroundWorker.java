// Stand-in for the workmanager plugin's BackgroundWorker: n is the future of its own result.
package dev.fluttercommunity.workmanager;

public class BackgroundWorker {
    public final p.l n = new p.l();
}
