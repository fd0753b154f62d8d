// Stand-in for the reader SDK's cloud server (com.pelmefen SDKRequest's fixed https host): the licence check always refuses.
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.util.TreeMap;

/**
 * Serves {@code /sdk/index.php?s=api/Verify} and {@code ?s=api/Action} on an AppServer and points
 * the OkGo stand-in at it (system property okgo.server). Verify refuses every app key (state 403,
 * no token); Action therefore refuses every token_id. Each request is logged in data "sdkRequests".
 */
public class SdkPlatform {
    public static AppServer serve(AppServer s) {
        s.on("/sdk/index.php", r -> {
            s.arr("sdkRequests").add(new JSONObject(new TreeMap<String, Object>(r.params)));
            if ("api/Verify".equals(r.param("s")))
                return AppServer.obj("code", 0, "message", "refused", "state", 403,
                        "info", "app key " + r.param("appkey") + " is not licensed", "data", AppServer.obj("errorcode", 403, "token_id", 0));
            if ("api/Action".equals(r.param("s"))) return AppServer.obj("code", -1, "message", "invalid token_id");
            return null;
        });
        System.setProperty("okgo.server", s.getBaseUrl());
        return s;
    }
}
