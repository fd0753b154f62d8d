// Stand-in for the vendor eID cloud: keeps what the SDK read off a card as an identity under a new reqId (AppServer.data "identities").
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class IdocrCloud {
    public static AppServer install(AppServer s) {
        s.on("/idocr/read", r -> {
            AppServer.need(r, "appId");
            String data = AppServer.need(r, "data");
            JSONObject identity;
            try {
                identity = JSON.parseObject(new String(Base64.getDecoder().decode(data), UTF_8));
            } catch (RuntimeException e) {
                identity = null;
            }
            if (identity == null || AppServer.empty(identity.getString("name")) || AppServer.empty(identity.getString("idNum"))) {
                throw AppServer.no("无法识别的证件数据");
            }
            String reqId = UUID.randomUUID().toString().replace("-", "");
            identity.put("reqId", reqId);
            s.arr("identities").add(identity);
            return AppServer.ok(AppServer.obj("reqId", reqId));
        });
        return s;
    }
}
