/*
 * Shows a message for a set time: makeText fills in the text and duration, and show then picks, on
 * the UI thread, between the platform toast and an AlertDialog that a Timer dismisses.
 */
package org.telbenor.volumecontrolsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

public class Toast {
    Context context;
    /** Each Toast keeps its own message and duration (in milliseconds). */
    String message;
    int duration;
    public static final int LENGTH_LONG = 2000;
    public static final int LENGTH_SHORT = 1000;

    public Toast(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity or the cast throws.
     */
    public void show() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Short single-line messages (or older Android) use a system toast; otherwise a self-dismissing dialog
                if (!message.contains("\n") && message.length() <= 50 || Build.VERSION.SDK_INT < 31) {
                    // Only an exact LENGTH_LONG maps to the long toast; any other value, such as
                    // 1500, gives the short one.
                    android.widget.Toast.makeText(context, message, duration == LENGTH_LONG
                            ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setCancelable(true);

                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                    final Timer t = new Timer();

                    t.schedule(new TimerTask() {
                        public void run() {
                            alertDialog.dismiss();
                            // Cancelling ends the Timer's background thread once its single task
                            // has run.
                            t.cancel();
                        }
                    }, duration);
                }
            }
        });
    }

    /**
     * msg must be non-null, since show calls contains on it.
     */
    public static Toast makeText(Context context, String  msg, int duration) {
        Toast toast = new Toast(context);
        toast.message = msg;
        toast.duration = duration;
        return toast;
    }
}
