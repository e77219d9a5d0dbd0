// Stand-in for the WebView plugin's generated bridge: the native WebViewClient whose events go to
// the Dart side through its api.
package webview;

public class WebViewClientProxy {
    public final WebViewClientApi api;

    public WebViewClientProxy(WebViewClientApi api) {
        this.api = api;
    }
}
