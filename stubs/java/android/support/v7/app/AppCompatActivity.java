// Stand-in for the old Android support library's AppCompatActivity, which no registry here serves:
// the app's screens call only members of the framework's Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the real class.
 */
public class AppCompatActivity extends Activity {
}
