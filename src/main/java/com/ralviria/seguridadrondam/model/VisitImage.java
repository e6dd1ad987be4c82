package com.ralviria.seguridadrondam.model;

import android.net.Uri;

/**
 * An image entry as shown by VisitImageAdapter. Status 0 makes it deletable, the name is read as
 * at least two slash-separated parts, and a non-null uri is displayed directly instead of the
 * path.
 */
public class VisitImage {
    int position;
    int quality;
    int sequence;
    int status;
    String name;
    String path;
    Uri uri;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getPath() {
        return path;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return this.uri;
    }

    public int getSequence() {
        return sequence;
    }
}
