package com.mivorio.dev86290.app218177;

import java.util.List;

/**
 * Contains the results of a feed parsing operation.
 *
 */
public final class FeedResult
{
    /**
     * The list of feed items, if any.
     */
    public List tracks;
    /**
     * The playlist information, if any.
     */
    public PlaylistInfo playlist;
    /**
     * Whether the contents of the feed were changed.
     */
    public boolean changed;
}
