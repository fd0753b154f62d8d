/*
 * Keeps one liveness session's configuration and results in static fields shared by the whole
 * process. start stores the context and callback, wraps the callback in a FaceResultDispatcher,
 * and fills a default list of four action codes if none was set. It then launches LiveActivity.
 * setModel and setTimeoutSeconds change the shared settings, and compareHandler turns a comparison
 * outcome into a local broadcast. appContext is set only by start, so the handler's broadcast
 * depends on start having run first.
 */
package com.veltefen.face.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltefen.face.sdk.activity.LiveActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LivenessManager {

    /**
     * Set by setModel to the requested count, or by start's default to the size of modelTypes.
     */
    public static int modelCount = 1;
    public static int resultCount = 0;
    public static int timeoutSeconds = 5;
    public static ArrayList<Integer> modelTypes;
    private static String TAG = "veltefen";
    public static boolean debugMode = false;
    public static FaceCaptureCallback resultCallback;
    public static ResultListener resultListener;
    public static FaceCompareHandler compareHandler;
    public static byte[] faceImage;
    public static byte[] bestImage;
    public static byte[] envImage;
    public static String sessionId;
    public static String tipMessage;
    public static HashMap<Integer, byte[]> extraData;
    private static Context appContext;
    public static boolean isRunning = false;
    public static boolean autoFinish = true;

    public LivenessManager() {

    }

    static {
        // Sends pass flag 5 only when both images are non-null, both labels are non-empty and
        // passed is true. Every other case sends 6, and image3 is not checked.
        compareHandler = new FaceCompareHandler() {
            @Override
            public void onCompare(byte[] image1, String label1, byte[] image2, String label2, byte[] image3, boolean passed) {
                if (image1 != null && label1 != null && !TextUtils.isEmpty(label1) && image2 != null && label2 != null && !TextUtils.isEmpty(label2)) {
                    if (passed) {
                        sendCompareResult(appContext,5, 0.0D, "", "");
                    } else {
                        sendCompareResult(appContext,6, 0.0D, "", "");
                    }
                } else {
                    sendCompareResult(appContext,6, 0.0D, "", "");
                }

            }

        };
    }

    public static void start(Context context, FaceCaptureCallback callback) {

        // With a null argument, the error is only logged and nothing is stored or launched.
        if(context == null || callback == null){
            Log.e("FaceSdkManager", "方法参数不能为空");
            return;
        }

        appContext = context;
        resultCallback = callback;
        resultListener = new FaceResultDispatcher(callback);

        // The default applies only while modelTypes is null, so a list chosen through setModel
        // survives later start calls.
        if(modelTypes == null){
            modelTypes = new ArrayList<Integer>();
            modelTypes.add(1000);
            modelTypes.add(1001);
            modelTypes.add(1004);
            modelTypes.add(1005);
            modelCount = modelTypes.size();
        }

        Intent intent = new Intent(context, LiveActivity.class);
        // A new-task flag is required when the context passed in is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Rejects the call when no flag is set, when count is outside 1 to 4, or when count exceeds
     * the number of enabled flags. For example, ifOnePose and ifHeadDown with count 2 give
     * modelTypes [1000, 1005] and modelCount 2. The same flags with count 3 are rejected.
     */
    public static void setModel(boolean ifOnePose, boolean ifMouth, boolean ifHeadUpRight, boolean ifHeadDown, int count) {

        if (!ifOnePose && !ifMouth && !ifHeadUpRight && !ifHeadDown) {
            Log.e(TAG, "配置参数不合法,setModel方法未生效。");
            return;
        } else if (count > 0 && count <= 4) {
            int enabledCount;

            // enabledCount ends up equal to the number of true flags.
            if (ifMouth) {
                enabledCount = (ifOnePose ? 1 : 0) + 1;
            } else {
                enabledCount = ifOnePose ? 1 : 0;
            }

            if (ifHeadUpRight) {
                enabledCount++;
            }

            if (ifHeadDown) {
                enabledCount++;
            }

            if (count > enabledCount) {
                Log.e(TAG, "配置参数不合法,setModel方法未生效。");
                return;
            } else {
                if (modelTypes == null) {
                    modelTypes = new ArrayList<Integer>();
                }

                // The previous list is replaced, and codes are always added in the order 1000,
                // 1001, 1004, 1005.
                modelTypes.clear();
                if (ifOnePose) {
                    modelTypes.add(1000);
                }

                if (ifMouth) {
                    modelTypes.add(1001);
                }

                if (ifHeadUpRight) {
                    modelTypes.add(1004);
                }

                if (ifHeadDown) {
                    modelTypes.add(1005);
                }

                modelCount = count;
            }
        } else {
            Log.e(TAG, "配置参数不合法,setModel方法未生效。");
        }
    }

    public static void setTimeoutSeconds(int seconds) {
        // Zero or negative values are ignored, keeping the current timeout (5 unless changed).
        if (seconds <= 0) {
            return;
        }
        timeoutSeconds = seconds;
    }

    /**
     * The broadcast carries the flag, score, session id and tip under fixed extra keys on action
     * "action.broadcast.live". It is delivered only inside this app's process.
     */
    public static void sendCompareResult(Context context, int passFlag, double score, String compareSessionId, String compareTipMsg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent localIntent = new Intent("action.broadcast.live");
        localIntent.putExtra("isFaceComparePass", passFlag);
        localIntent.putExtra("faceCompareScore", score);
        localIntent.putExtra("faceCompareSessionId", compareSessionId);
        localIntent.putExtra("faceCompareTipMsg", compareTipMsg);
        localBroadcastManager.sendBroadcast(localIntent);
    }
}
