/*
 * Request built by passing "9906019" to BaseApiRequest. image stays null until setImage is called.
 */
package com.veltefen.face.sdk.bean.api;

import com.veltefen.face.util.BaseApiRequest;

public class ApiSaveImage extends BaseApiRequest {

    private String image;

    public ApiSaveImage() {
        super("9906019");
    }

    public void setImage(String image) {
        this.image = image;
    }
}
