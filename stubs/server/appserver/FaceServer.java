// Stand-in for the face SDK's face server (FaceSdkManager.init's ip and port): authenticate (biz 9906018) and save image (biz 9906019), which gives the token.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FaceServer {
    /** The app's account: app id, app key (signs the requests) and the auth_biz_type it may use. */
    static final String APP_ID = "lock2", APP_KEY = "lock2-face", AUTH_BIZ_TYPE = "1";

    /** Serves /face/api on s and points the app's face checks at it (lock2.face.server). Tokens go to s.data.faceTokens. */
    public static AppServer register(AppServer s) {
        s.on("/face/api", r -> answer(s, r));
        System.setProperty("lock2.face.server", "127.0.0.1:" + s.getPort());
        return s;
    }

    static JSONObject answer(AppServer s, AppServer.Req r) {
        JSONObject a = AppServer.obj("biz_sequence_id", r.param("biz_sequence_id"), "result", "1",
                "result_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        String biz = r.param("biz_code");
        if (!APP_ID.equals(r.param("app_id")) || !sha256(new String(r.body, UTF_8) + APP_KEY).equalsIgnoreCase(r.header("sign")))
            return a.fluentPut("result_detail", "0601001");
        if ("9906018".equals(biz))
            return AUTH_BIZ_TYPE.equals(r.param("auth_biz_type")) ? a.fluentPut("result", "0") : a.fluentPut("result_detail", "0601002");
        if (!"9906019".equals(biz)) return null;
        if (!isImage(r.param("image"))) return a.fluentPut("result_detail", "0601003");
        JSONObject req = JSON.parseObject(r.param("request_params"));
        String reqId = req == null ? null : req.getString("reqid");
        if (reqId != null && s.first("identities", i -> AppServer.eq(i.get("reqId"), reqId)) == null)
            return a.fluentPut("result_detail", "0601004");
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject tokens = s.data.getJSONObject("faceTokens");
        if (tokens == null) s.data.put("faceTokens", tokens = new JSONObject());
        tokens.put(token, AppServer.obj("reqId", reqId, "time", AppServer.now()));
        return a.fluentPut("result", "0").fluentPut("token_id", token);
    }

    static boolean isImage(String base64) {
        try {
            return base64 != null && ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
