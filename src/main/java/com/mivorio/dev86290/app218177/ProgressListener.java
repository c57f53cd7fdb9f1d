/*
 * Throttles the progress reports of one download and carries its cancel flag from the main thread
 * to the transfer's thread.
 */
package com.mivorio.dev86290.app218177;

/**
 * Follows one FileDownloader transfer: HttpConnector reports the bytes received, which go out as
 * PROGRESS broadcasts, and reads cancelled before each block to stop the transfer.
 */
final class ProgressListener {
    final FileDownloader service;
    final String from;
    /** Set on the main thread by a cancel or onDestroy, read by the transfer's thread. */
    volatile boolean cancelled;
    /**
     * Zero until the first report, which is how onProgress recognizes the first block.
     */
    private long lastReport;

    ProgressListener(FileDownloader service, String from) {
        this.service = service;
        this.from = from;
    }

    /**
     * At most one PROGRESS each 250 ms, so a large file does not flood the screens; the first
     * block and the last one are always reported.
     */
    final void onProgress(long progress, long total) {
        long now = System.currentTimeMillis();
        // Example: blocks arriving 100 ms and 300 ms after the first report produce one report, at
        // 300 ms. A block whose progress equals total is sent even 10 ms after the last report.
        if (lastReport == 0 || now - lastReport >= 250 || progress == total) {
            lastReport = now;
            service.broadcastProgress(from, progress, total);
        }
    }
}
