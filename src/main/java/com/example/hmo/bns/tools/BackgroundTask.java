package com.example.hmo.bns.tools;

import android.app.Activity;

/**
 * A piece of work run on its own thread, whose result is handled on the activity's UI thread.
 * execute() may be called from any thread (a Timer's, for instance).
 */
public abstract class BackgroundTask {

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            }
        }).start();
    }
}
