package com.zalbevik.animenews;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects Parse to the server that keeps the recommendations, as set in strings.xml.
 */
public class AnimeNewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity, so every screen's Parse query finds the
        // client already set up.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server))
                .build());
    }
}
