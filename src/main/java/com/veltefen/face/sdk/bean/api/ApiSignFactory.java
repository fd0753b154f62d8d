/*
 * Read-only pair of factors. The constructor takes sign_factor first and encrypt_factor second,
 * which is the reverse of the field declaration order.
 */
package com.veltefen.face.sdk.bean.api;

public class ApiSignFactory {
    private String encrypt_factor;
    private String sign_factor;

    public ApiSignFactory(String sign_factor, String encrypt_factor) {
        this.sign_factor = sign_factor;
        this.encrypt_factor = encrypt_factor;
    }

    public String getEncrypt_factor() {
        return encrypt_factor;
    }

    public String getSign_factor() {
        return sign_factor;
    }
}
