/*
 * Callback through which a finished delete reports its outcome.
 */
package com.mivorio.dev86290.app218177;

/**
 * Told by FileDeleteTask, on the main thread, whether the file was deleted.
 */
public interface DeleteListener {
    void onDeleteResult(boolean success);
}
