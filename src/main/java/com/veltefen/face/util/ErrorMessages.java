package com.veltefen.face.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages of the SDK's error codes (ErrorCodes) and the face server's result_detail codes (06010xx).
 */
public class ErrorMessages {
    private static final Map<String, String> messages = new HashMap<>();

    static {
        messages.put("0600000", "用户取消");
        messages.put("0600001", "未获得相机权限");
        messages.put("0600002", "活体检测失败");
        messages.put("0600003", "网络异常");
        messages.put("0600004", "未获取到token");
        messages.put("0600010", "参数错误");
        messages.put("0600015", "未配置人脸服务参数");
        messages.put("0601001", "应用认证失败");
        messages.put("0601002", "鉴权业务类型无效");
        messages.put("0601003", "照片无效");
        messages.put("0601004", "身份信息不存在");
    }

    /**
     * Unlisted codes (e.g. the liveness engine's 0600700-0600704, 0620000-0620017) get a general message.
     */
    public static String getMessage(String code) {
        String message = messages.get(code);
        return message != null ? message : "人脸识别失败";
    }
}
