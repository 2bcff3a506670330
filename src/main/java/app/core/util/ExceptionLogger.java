/*
 * Logs an exception with its stack trace; a null message prints as "null".
 */
package app.core.util;

import android.util.Log;

public class ExceptionLogger {

    public static void log(Exception ex) {
        Log.e("ExceptionLogger", String.valueOf(ex.getMessage()), ex);
    }
}
