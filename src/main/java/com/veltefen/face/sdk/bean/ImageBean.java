/*
 * Reply to the image upload. It adds token_id, which is handed to the listener only when it is
 * non-empty.
 */
package com.veltefen.face.sdk.bean;

public class ImageBean extends BaseBean {
    private String token_id;

    public String getToken_id() {
        return token_id;
    }

}
