package com.pelnoren.chunk.model.accompany;

import java.io.File;

/**
 * A local media file offered for import as an accompaniment; id is its MediaStore id when it
 * came from the media library.
 */
public class MediaVideoInfo extends File {
    private String id;

    public MediaVideoInfo(String pathname) {
        super(pathname);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
