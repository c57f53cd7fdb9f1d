/*
 * doInBackground takes an AssetFileDescriptor and builds a Metadata with MediaMetadataRetriever,
 * falling back to Metadata.empty() for a null descriptor or a failed read. onPostExecute passes
 * the result to the listener unless the task was cancelled. onCancelled drops the listener, so a
 * cancelled task reports nothing.
 */
package com.mivorio.dev86290.app218177;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Extracts metadata from an audio/video file, or returns default metadata.
 */
public final class MediaMetadataTask extends AsyncTask implements CancellableTask {

	private MediaMetadataListener listener;

    public MediaMetadataTask(MediaMetadataListener listener) {
        super();
        this.listener = listener;
    }

    private static Metadata extractMetadata(AssetFileDescriptor... src) {
        try {
        	MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        	if((src[0]) != null) {
                try {
                    AssetFileDescriptor afd = src[0];
                    // The start offset and length limit reading to the descriptor's region, which
                    // matters when it points inside a larger file such as a packed asset.
                    mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    // Artist falls back to the album-artist tag when the artist tag is absent.
                    // Duration is passed on as the retriever's string, in milliseconds.
                    return new MetadataBuilder()
                            .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                            .setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                                    ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                    : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                            .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                            .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                            .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                            .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                            .build();
                    
                } catch (IllegalArgumentException e) {
                    // IllegalArgumentException must be caught before its superclass
                    // RuntimeException. Either way the trace is printed, and empty metadata is
                    // returned after release.
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs on every path, including after a successful build, so the retriever is
                    // released before the method returns.
                    mmr.release();
                }
        	}
        	
            // Reached for a null descriptor or after an extraction failure.
            return Metadata.empty();
        } catch (Throwable thrown) {
            // Rethrows checked exceptions (such as from release()) unchecked
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The first argument passed to execute must be an AssetFileDescriptor; any further
        // arguments are ignored.
        return extractMetadata((AssetFileDescriptor)params[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
    	Metadata metadata = (Metadata)result;
        if(!isCancelled() && listener != null) {
        	listener.onMetadataLoaded(metadata);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, and the cast is unchecked after erasure,
     * so the original throwable escapes unchanged. The return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
