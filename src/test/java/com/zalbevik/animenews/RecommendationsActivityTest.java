/*
 * Robolectric tests for the recommendations screen, run against a live Parse server whose objects
 * are created and deleted over its REST interface. Before each test, two objects whose titles
 * carry a per-instance token are posted and their object IDs are kept. The activity is then built,
 * and the test waits until its list has an adapter; afterwards Parse is reset and those objects
 * are deleted. Waits run the main looper in 50 ms steps of simulated time while real time passes
 * for the network answers.
 */
package com.zalbevik.animenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.parse.ParseReset;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the Parse server that server.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsActivityTest {
    private static final String SERVER = "http://localhost:1337/parse/classes/Recommendations";
    /**
     * The nanoTime token sets this run's rows apart from any other objects on the shared server,
     * so searches for it match only the two objects created here.
     */
    private final String token = "Tk" + System.nanoTime();
    private final List<String> created = new ArrayList<>();
    private RecommendationsActivity activity;
    private ListView list;

    /** Sends a request with the master key, as server.sh does, and returns the answer. */
    private static String rest(String method, String url, String json) throws Exception {
        // The app ID and master key headers go with every request, and a body is sent only when
        // json is non-null. getInputStream throws on an error status, so a failed request fails
        // the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "animenews");
        connection.setRequestProperty("X-Parse-Master-Key", "animenews-master");
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void create(String title, String link, String body) throws Exception {
        // Values go into the JSON unescaped, so they must hold no quote or backslash.
        String answer = rest("POST", SERVER, "{\"title\":\"" + title + "\",\"link\":\"" + link
                + "\",\"imageLink\":\"" + link + ".png\",\"body\":\"" + body + "\"}");
        // The pattern has to match the whole answer, and it keeps only the objectId value, for
        // example abc out of {"objectId":"abc",...}. An answer without a match would be stored
        // whole.
        created.add(answer.replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1"));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 200 rounds run, each with 50 ms of simulated and 10 ms of real time, about 10 s
        // and 2 s in total, before the final assert fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String rowText(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void openScreen() throws Exception {
        create("Alpha " + token, "http://example.com/alpha", "First body");
        create("Beta " + token, "http://example.com/beta", "Second body");
        activity = Robolectric.buildActivity(RecommendationsActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        // The tests read the adapter right after setup, so waiting here keeps them from meeting a
        // null one.
        waitFor(() -> list.getAdapter() != null);
    }

    @After
    public void cleanUp() throws Exception {
        // Reset comes before the deletes, so the next test's Application can initialize Parse even
        // if a delete throws.
        ParseReset.reset();
        for (String id : created) {
            rest("DELETE", SERVER + "/" + id, null);
        }
    }

    @Test
    public void listsTheServersObjects() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(i, R.id.textView2) + " / " + rowText(i, R.id.textView3));
        }
        // Other objects on the server may be listed too, so these checks test membership rather
        // than count; textView2 holds the title and textView3 the body.
        assertTrue(rows.toString(), rows.contains("Alpha " + token + " / First body"));
        assertTrue(rows.toString(), rows.contains("Beta " + token + " / Second body"));
    }

    @Test
    public void searchNarrowsByTitleAndTapOpensLink() throws Exception {
        SearchView search = (SearchView) activity.findViewById(R.id.searchView);
        // Upper-casing the query checks that title matching ignores case; because submit is false,
        // the list must narrow as the text changes.
        search.setQuery(("alpha " + token).toUpperCase(), false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Alpha " + token, rowText(0, R.id.textView2));

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com/alpha", started.getStringExtra("url"));

        // No title holds "none" followed by the token, so the list empties; the bare token then
        // matches both created titles.
        search.setQuery("none " + token, false);
        waitFor(() -> list.getAdapter().getCount() == 0);
        search.setQuery(token, false);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
