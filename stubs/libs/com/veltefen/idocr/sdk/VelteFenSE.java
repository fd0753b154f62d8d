// Stand-in for the vendor eID NFC SDK (com.veltefen.idocr.sdk): reads the card over IsoDep, sends it to the vendor cloud (-Dveltefen.cloud, else -Dlock2.server) and returns its reqId.
package com.veltefen.idocr.sdk;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Base64;

import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VelteFenSE {
    public static final int ERR_PARAMS = -10000, ERR_CARD_LOST = -10001, ERR_NOT_ID_CARD = -10002, ERR_CARD_STATUS = -10003,
            ERR_NET = -20001, ERR_NET_RESPONSE = -20002, ERR_CLOUD = -20003;
    static final byte[] AID = {(byte) 0xF0, 'I', 'D', 'C', 'A', 'R', 'D'};

    public interface InitCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    public interface ReadCallback {
        void onStart();

        void onSuccess(VeltefenResult result);

        void onFailed(int code, String msg);
    }

    final VeltefenInitParams params;
    IsoDep isoDep;

    VelteFenSE(VeltefenInitParams params) {
        this.params = params;
    }

    /** Reads the card on the calling thread (the NFC thread that found the tag) and reports through callback. */
    public void readIDCard(int type, Tag tag, ReadCallback callback) {
        callback.onStart();
        byte[] card;
        try {
            card = readCard(tag);
        } catch (CardException e) {
            callback.onFailed(e.code, e.getMessage());
            return;
        } catch (IOException e) {
            callback.onFailed(ERR_CARD_LOST, "读卡中断，请勿移动身份证");
            return;
        } finally {
            release();
        }
        String base = System.getProperty("veltefen.cloud", System.getProperty("lock2.server"));
        JSONObject answer;
        try {
            JSONObject body = new JSONObject().put("appId", params.appId).put("type", type)
                    .put("uid", Base64.encodeToString(tag.getId(), Base64.NO_WRAP)).put("data", Base64.encodeToString(card, Base64.NO_WRAP));
            answer = post(base.replaceAll("/+$", "") + "/idocr/read", body.toString());
        } catch (IOException | RuntimeException e) {
            callback.onFailed(ERR_NET, "网络连接失败");
            return;
        } catch (Exception e) {
            callback.onFailed(ERR_NET_RESPONSE, "服务响应异常");
            return;
        }
        JSONObject data = answer.optJSONObject("data");
        if (!"200".equals(answer.optString("code")) || data == null || data.optString("reqId").isEmpty()) {
            callback.onFailed(ERR_CLOUD, answer.optString("msg", "识别失败"));
        } else {
            callback.onSuccess(new VeltefenResult(data.optString("reqId")));
        }
    }

    byte[] readCard(Tag tag) throws IOException {
        isoDep = IsoDep.get(tag);
        if (isoDep == null) throw new CardException(ERR_NOT_ID_CARD, "非身份证卡片");
        isoDep.connect();
        isoDep.setTimeout(3000);
        byte[] select = new byte[5 + AID.length];
        select[1] = (byte) 0xA4;
        select[2] = 4;
        select[4] = (byte) AID.length;
        System.arraycopy(AID, 0, select, 5, AID.length);
        data(isoDep.transceive(select));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk; ; ) {
            int offset = out.size();
            chunk = data(isoDep.transceive(new byte[]{0, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) 0xE0}));
            out.write(chunk);
            if (chunk.length < 0xE0) return out.toByteArray();
        }
    }

    static byte[] data(byte[] response) throws CardException {
        int n = response.length;
        if (n < 2 || response[n - 2] != (byte) 0x90 || response[n - 1] != 0) throw new CardException(ERR_CARD_STATUS, "卡片应答异常");
        return Arrays.copyOf(response, n - 2);
    }

    static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes("UTF-8"));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int r; (r = in.read(buf)) > 0; ) b.write(buf, 0, r);
            }
            return new JSONObject(b.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    public void release() {
        try {
            if (isoDep != null) isoDep.close();
        } catch (IOException ignored) {
        }
        isoDep = null;
    }

    static class CardException extends IOException {
        final int code;

        CardException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
