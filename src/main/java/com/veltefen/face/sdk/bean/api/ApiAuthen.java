/*
 * Request built by passing "9906018" to BaseApiRequest. It copies ErrorCodes.quinaryCode when
 * constructed, so the settings must be loaded before it is created.
 */
package com.veltefen.face.sdk.bean.api;

import com.veltefen.face.util.BaseApiRequest;
import com.veltefen.face.util.ErrorCodes;

public class ApiAuthen extends BaseApiRequest {

    private String auth_biz_type;

    public ApiAuthen() {
        super("9906018");
        auth_biz_type = ErrorCodes.quinaryCode;
    }
}
