/*
 * Checks that WebActivity loads the URL from its url extra, read back as the last URL that
 * Robolectric's WebView shadow recorded.
 */
package com.zalbevik.animenews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Parse is reset after the test so another test's Application can initialize it again in the
     * same sandbox.
     */
    @After
    public void resetParse() {
        ParseReset.reset();
    }

    @Test
    public void loadsTheUrlExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://example.com/story");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://example.com/story", shadowOf(webView).getLastLoadedUrl());
    }
}
