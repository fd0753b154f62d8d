// Stands in for BGAPhotoPicker's file provider (cn.bingoogolapple.photopicker.util): hands the camera a Uri for the photo file.
package cn.bingoogolapple.photopicker.util;

import androidx.core.content.FileProvider;

public class BGAPhotoFileProvider extends FileProvider {
}
