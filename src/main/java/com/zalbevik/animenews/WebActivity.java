package com.zalbevik.animenews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the intent's "url" extra inside the app.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Keeps links followed from the page inside this view.
        webView.setWebViewClient(new WebViewClient());
        // The caller must put the page address under "url"; the list screens do so with the tapped
        // row's link.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
