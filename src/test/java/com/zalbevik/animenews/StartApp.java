/*
 * Starts a news search server on stubs/news.txt and names it in the news.search property, then
 * builds each launcher activity of the app's package in turn. Each screen gets up to 100 rounds of
 * looper time and short sleeps to set its list's adapter. A screen whose list still has no adapter
 * prints only its label.
 */
package com.zalbevik.animenews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;

import newssearch.NewsSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as its users do, with Robolectric as the phone. It opens each launcher
 * screen and prints the rows its list shows. The news screens search stubs/news.txt through the
 * news search stand-in; the recommendations come from the Parse server that server.sh starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The search is depth-first over children in order, so the first ListView met is returned; it
     * returns null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, and port 0 takes a free port that is read
        // back for the property.
        HttpServer search = NewsSearch.start(Paths.get("stubs/news.txt"), 0);
        System.setProperty("news.search", "http://localhost:" + search.getAddress().getPort() + "/search");
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo screen : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // asSubclass checks that the named launcher class is an Activity before Robolectric
            // builds it.
            Activity activity = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class)).setup().get();
            ListView list = findList(activity.getWindow().getDecorView());
            // Up to 100 rounds of 50 ms simulated time and a 10 ms real sleep, about 1 s of real
            // time, give the screen's answer time to set the adapter.
            for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            System.out.println("== " + screen.loadLabel(app.getPackageManager()));
            // The null check covers a screen whose adapter never came, and each row must be a
            // ListItem for the cast.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                ListItem row = (ListItem) list.getAdapter().getItem(i);
                System.out.println(row.getTitle() + " | " + row.getBody() + " | " + row.getLink());
            }
        }
        search.stop(0);
    }
}
