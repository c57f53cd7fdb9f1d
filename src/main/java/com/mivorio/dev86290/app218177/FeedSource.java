package com.mivorio.dev86290.app218177;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Abstract interface for classes that can provide feed items.
 *
 */
public interface FeedSource
{
    /**
     * Parses the content of the source data supplied to it.
     *
     * @param stream the source data
     * @return a {@link FeedResult} containing the results of the parsing operation
     */
    public FeedResult parse(ByteArrayInputStream stream, String url,
            String charset, String mimetype, StorageLocation location,
            String filename);

    /**
     * Returns the list of feed items.
     */
    public List getItems();

    /**
     * Determines if the source contains feed items.
     *
     * @return whether the source contains feed items.
     */
    public boolean isReady();

    /**
     * Resets the source.
     */
    public void reset();
}
