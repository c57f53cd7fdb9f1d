/*
 * Mutable title, subtitle, artist and album strings plus a list of entries, tied to its
 * MetadataSource. All start empty, so a fresh holder has no nulls.
 */
package com.mivorio.dev86290.app218177;

import java.util.ArrayList;
import java.util.List;

final class MetadataHolder {
    String album;
    String artist;
    private MetadataHolder(MetadataSource outer) {
        super();
        owner = outer;
        title = "";
        subtitle = "";
        artist = "";
        album = "";
        entries = new ArrayList();
    }
    String subtitle;
    String title;
    MetadataHolder(MetadataSource owner, byte unused) {
    	this(owner);
    }
    final MetadataSource owner;
    List entries;
}
