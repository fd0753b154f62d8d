/*
 * A callback that receives a face comparison's images, labels and pass result.
 */
package com.veltefen.face.util;

public interface FaceCompareHandler {
    void onCompare(byte[] image1, String label1, byte[] image2, String label2, byte[] image3, boolean passed);
}
