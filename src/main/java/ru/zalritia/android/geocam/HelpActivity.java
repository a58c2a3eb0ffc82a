/*
 * Shows help in a WebView: the online help URL from resources, or, when the "int" extra is 1, a
 * bundled manual asset picked by language. Back returns to CameraActivity only when the "activity"
 * extra is 1.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

import ru.zalritia.android.geocam.cam.CameraActivity;

public class HelpActivity extends Activity {
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // When the activity extra is 1, back starts CameraActivity before finishing; otherwise it
        // just finishes.
        if (intent != null && intent.getIntExtra("activity", 0) == 1) {
            startActivity(new Intent(this, CameraActivity.class));
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.help);

        WebView webView = (WebView)findViewById(IdRes.webView);
        Intent intent = getIntent();
        if (intent != null) {
            int type = intent.getIntExtra("int", 0);
            String url = getString(StringIds.helpUrl);
            // type 1 opens the bundled manual instead of the online help
            if (type == 1) {
                // A Russian default locale gets manual_ru.htm, and every other language gets
                // manual.htm.
                url = "ru".equals(Locale.getDefault().getLanguage())
                        ? "file:///android_asset/manual_ru.htm"
                        : "file:///android_asset/manual.htm";
            }
            webView.loadUrl(url);
        }
    }
}
