package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: the
 * activities use only what the platform's Activity already has.
 */
public class AppCompatActivity extends Activity {
}
