/*
 * Deletes a file on a worker thread and reports File.delete's result on the main thread.
 */
package com.mivorio.dev86290.app218177;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file whose path is given to execute, off the main thread, and hands the outcome to
 * its DeleteListener.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteListener listener;

    FileDeleteTask(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        // Only the first path is used; a missing file or a non-empty directory makes delete return
        // false.
        return Boolean.valueOf(new File(paths[0]).delete());
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        // With a null listener the result is dropped.
        if (listener != null)
            listener.onDeleteResult(success.booleanValue());
    }
}
