// Stand-in for the WebView plugin's generated bridge: the WebViewClient's API, reached through its
// registrar.
package webview;

import pigeon.ApiRegistrar;

public class WebViewClientApi {
    public final ApiRegistrar registrar;

    public WebViewClientApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
