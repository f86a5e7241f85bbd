/*
 * Turns a bitmap into a JPEG file in the app cache, and wraps a file as a multipart image part. A
 * file returned by converBitmaptoFile is the kind of input GetFilePartFromFile takes for an
 * upload.
 */
package app.brarizo.Hellper;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FilePath {

    /**
     * Writes the bitmap as a JPEG to a new file in the cache dir, named from name plus a unique
     * suffix, so every photo of one pick keeps its own file.
     */
    public static File converBitmaptoFile(Bitmap bitmap, String name, Context context) throws IOException {
        // createTempFile throws IllegalArgumentException when name is shorter than three
        // characters. It adds a random suffix between name and ".jpg".
        File file = File.createTempFile(name, ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. try-with-resources closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * An image upload part under the form field partName, carrying the file and its name.
     */
    public static MultipartBody.Part GetFilePartFromFile(File file, String partName) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // The file name sent to the server includes the random suffix added by createTempFile.
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }
}
