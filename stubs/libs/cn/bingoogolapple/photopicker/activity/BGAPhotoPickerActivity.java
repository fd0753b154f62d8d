// Stands in for BGAPhotoPicker's picker screen (cn.bingoogolapple.photopicker.activity): offers the gallery and the camera through Android's own intents and returns the photos' paths.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import cn.bingoogolapple.photopicker.util.BGAPhotoHelper;

public class BGAPhotoPickerActivity extends Activity {
    private static final String EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR", EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT",
            EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS", EXTRA_PAUSE_ON_SCROLL = "EXTRA_PAUSE_ON_SCROLL", STATE_CAMERA_FILE = "cameraFile";
    private BGAPhotoHelper photoHelper;

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        /** Where camera photos (and copies of picked ones) are written. */
        public IntentBuilder cameraFileDir(File cameraFileDir) {
            intent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir);
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        /** Photos already chosen; the result lists them first. */
        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        /** Kept for the callers; this picker shows no scrolling list. */
        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            intent.putExtra(EXTRA_PAUSE_ON_SCROLL, pauseOnScroll);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /** The paths of the chosen photos from the picker's result. */
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = (File) getIntent().getSerializableExtra(EXTRA_CAMERA_FILE_DIR);
        photoHelper = new BGAPhotoHelper(dir != null ? dir : new File(getCacheDir(), "bga_photopicker"));
        if (savedInstanceState != null) {
            photoHelper.setCameraFilePath(savedInstanceState.getString(STATE_CAMERA_FILE));
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxChooseCount() > 1);
        Intent chooser = Intent.createChooser(pick, null);
        try {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoHelper.getTakePhotoIntent(this)});
        } catch (IOException e) {
            // no camera file: the gallery alone is offered
        }
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_FILE, photoHelper.getCameraFilePath());
    }

    /** A picked image (data Uri or clip) is copied into the camera directory; with none, the camera's file is the photo. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> before = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        ArrayList<String> photos = before != null ? new ArrayList<>(before) : new ArrayList<>();
        int count = photos.size();
        String cameraFile = photoHelper.getCameraFilePath();
        if (resultCode == RESULT_OK) {
            ArrayList<Uri> picked = new ArrayList<>();
            ClipData clip = data != null ? data.getClipData() : null;
            if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
            else if (data != null && data.getData() != null) picked.add(data.getData());
            try {
                for (Uri uri : picked) if (uri != null && photos.size() < maxChooseCount()) photos.add(photoHelper.copyToFile(this, uri));
            } catch (IOException e) {
                // what could not be read is left out
            }
            if (picked.isEmpty() && cameraFile != null && new File(cameraFile).length() > 0) photos.add(cameraFile);
        }
        if (cameraFile != null && !photos.contains(cameraFile)) new File(cameraFile).delete();
        if (photos.size() > count) setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, photos));
        finish();
    }

    private int maxChooseCount() {
        return getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
    }
}
