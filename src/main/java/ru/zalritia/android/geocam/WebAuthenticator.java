package ru.zalritia.android.geocam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Share target for geophotos: signs in on the upload host's page in a WebView and, once
 * AuthWebViewClient sees the session cookies, hands each shared intent with the trace value to
 * HttpService.
 */
public class WebAuthenticator extends Activity {
    CookieManager webView;
    final LinkedList pendingIntents = new LinkedList();
    boolean running;
    boolean failed;
    private WebView authView;

    /**
     * Splits a cookie header ("a=1; b=2") into its name/value pairs, null for no cookies.
     */
    static Map<String, String> parseCookies(String cookie) {
        if (cookie == null) {
            return null;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            // Parts without '=' or with an empty name are skipped. A value keeps any later '=',
            // and a repeated name keeps its last value.
            if (eq > 0) {
                values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return values;
    }

    final void processIntent(Intent intent, String trace) {
        // The same intent is redirected, so its action and extras reach HttpService unchanged
        // apart from _trace.
        intent.setClass(this, HttpService.class);
        intent.putExtra("_trace", trace);
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CookieSyncManager.createInstance(this);
        webView = CookieManager.getInstance();
        authView = new WebView(this);
        authView.getSettings().setJavaScriptEnabled(true);
        authView.setWebViewClient(new AuthWebViewClient(this));
        setContentView(authView);
        // The launch intent goes through onNewIntent after authView exists, so it is queued like
        // later ones.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pendingIntents.add(intent);
        // While a sign-in runs, new intents only wait in the queue. After a failure, the next
        // intent reloads the page.
        if (!running || failed) {
            running = true;
            failed = false;
            authView.loadUrl("http://auth-service.example");
        }
    }
}
