/*
 * Watches the authentication pages and, after each page finishes, reads the auth service's cookies
 * to decide the outcome. When the cookies carry both a _trace and a status value, a status of
 * "200" drains the authenticator's queued intents through processIntent with that trace, and any
 * other status posts an error toast. In both cases the authenticator activity finishes and its
 * running flag is cleared. Load errors only set the failed flag.
 */
package ru.zalritia.android.geocam;

import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

final class AuthWebViewClient extends WebViewClient {
    final WebAuthenticator authenticator;

    AuthWebViewClient(WebAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String cookie = authenticator.webView.getCookie("http://auth-service.example");
        Map<String, String> values = WebAuthenticator.parseCookies(cookie);
        // Pages that do not set both _trace and status leave the activity open, so the same check
        // runs again on the next finished page.
        if (values != null) {
            String trace = values.get("_trace");
            if (trace != null) {
                String status = values.get("status");
                if (status != null) {
                    if ("200".equals(status)) {
                        // Cookies are flushed to storage before any queued intent is handled.
                        CookieSyncManager.getInstance().sync();
                        // Intents are taken from the front of the queue, so they are handled in
                        // the order they were queued, and the queue is empty afterwards.
                        while (!authenticator.pendingIntents.isEmpty()) {
                            Intent intent = (Intent) authenticator.pendingIntents.removeFirst();
                            authenticator.processIntent(intent, trace);
                        }
                    } else {
                        authenticator.runOnUiThread(new AuthErrorToast(this));
                    }
                    authenticator.finish();
                    authenticator.running = false;
                }
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                      String failingUrl) {
        authenticator.failed = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL here keeps every link inside this WebView instead
        // of handing it to another app.
        view.loadUrl(url);
        return true;
    }
}
