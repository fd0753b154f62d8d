// Stands in for BGAPhotoPicker's photo helper (cn.bingoogolapple.photopicker.util): the camera intent and the files the photos are kept in.
package cn.bingoogolapple.photopicker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BGAPhotoHelper {
    private final File cameraFileDir;
    private String cameraFilePath;

    public BGAPhotoHelper(File cameraFileDir) {
        this.cameraFileDir = cameraFileDir;
    }

    /** A camera intent that writes the photo to a new file in the camera directory (through this app's file provider). */
    public Intent getTakePhotoIntent(Context context) throws IOException {
        File file = newFile();
        cameraFilePath = file.getPath();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".bga_photopicker", file);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public String getCameraFilePath() {
        return cameraFilePath;
    }

    public void setCameraFilePath(String cameraFilePath) {
        this.cameraFilePath = cameraFilePath;
    }

    /** Copies a picked image (any content or file Uri) into the camera directory and returns the copy's path. */
    public String copyToFile(Context context, Uri uri) throws IOException {
        File file = newFile();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }

    private File newFile() throws IOException {
        if (!cameraFileDir.isDirectory() && !cameraFileDir.mkdirs()) throw new IOException("cannot create " + cameraFileDir);
        return File.createTempFile("IMG_", ".jpg", cameraFileDir);
    }
}
