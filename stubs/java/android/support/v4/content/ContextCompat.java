// Stand-in for the old Android support library's ContextCompat, which no registry here serves:
// the permission check hands on to the framework's own.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Works only from API 23, unlike the real one, which runs on older levels.
        return context.checkSelfPermission(permission);
    }
}
