/*
 * Holds one photo of an upload list. Which constructor built it decides which getters return null:
 * a local photo has no id or media, and a server photo has no uri or file.
 */
package app.brarizo.Models;

import android.net.Uri;

import java.io.File;

/**
 * A photo in an upload list: either picked on the device (uri and its file, not yet sent) or
 * already on the server (id and media URL).
 */
public class ImagesUp {

    private String id;
    private String media;
    private Uri uri;
    private File imageFile;
    /**
     * Set only by the three-argument constructor; otherwise null.
     */
    private String extension;

    public ImagesUp(Uri uri, File imageFile) {
        this.uri = uri;
        this.imageFile = imageFile;
    }

    /**
     * Same as the two-argument form, also keeping the extension.
     */
    public ImagesUp(Uri uri, File imageFile, String extension) {
        this(uri, imageFile);
        this.extension = extension;
    }

    /**
     * Server photos keep the id as a String.
     */
    public ImagesUp(String id, String media) {
        this.id = id;
        this.media = media;
    }

    public String getId() {
        return id;
    }

    public String getMedia() {
        return media;
    }

    public Uri getUri() {
        return uri;
    }

    public File getImageFile() {
        return imageFile;
    }
}
