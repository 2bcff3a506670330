/*
 * Runs a job off the main thread and hands its result back on the main thread. execute sets
 * RUNNING, calls onPreExecute on the calling thread, and queues doInBackground on a shared pool.
 * The pool thread then posts onPostExecute to the main looper, which marks the task FINISHED after
 * it returns.
 */
package app.core.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, and onPreExecute and onPostExecute on the main thread.
 * A task runs once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * One cached pool is shared by all tasks, so tasks run side by side and idle threads are
     * reused.
     */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile Status status = Status.PENDING;

    public final Status getStatus() {
        return status;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        status = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // doInBackground should catch its own failures, as the forum tasks do: a thrown
                // exception ends this run before the post, so onPostExecute never runs and the
                // status stays RUNNING.
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        });
        return this;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }
}
