/*
 * Builds the JSON bodies that the SDK sends for advert requests. One shared instance reads the app
 * id from the manifest meta-data of the last context passed to getInstance. It signs the version,
 * app id and current time with TokenSigner, then wraps that object in an outer object holding the
 * PayloadEncryptor output and the key string used. Call getInstance before either build method,
 * because getAppId reads the static context.
 */
package com.telbenex.sdk.advert.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AdvertRequest {

    private static Context appContext;

    private String version = "1.1";

    public static AdvertRequest getInstance(Context activity) {
        // The context is replaced on every call, while the instance itself is created only once.
        appContext = activity;
        return InstanceHolder.INSTANCE;
    }

    /**
     * 构建请求数据
     *
     * @return 结构体
     */
    public JSONObject buildRequest() {
        JSONObject obj = new JSONObject();
        try {
            String time = System.currentTimeMillis() + "";
            String appKey = getAppId();
            // The signed fields follow a fixed order; for example, version 1.1, appId X and time
            // 1000 give "version=1.1&appId=X&time=1000".
            String source = "version=" + version + "&appId=" + appKey + "&time=" + time;
            String token = TokenSigner.sign(source);

            obj.put("version", version);
            obj.put("time", time);
            obj.put("token", token);
            obj.put("appId", appKey);
        } catch (Exception e) {
            // If this step fails, the partly filled object is still encrypted below.
            e.printStackTrace();
        }
        JSONObject objOut = new JSONObject();
        try {
            // The key is the current millisecond time plus a fixed suffix, and it is sent beside
            // the ciphertext.
            String keyData = System.currentTimeMillis() + "acmesdk";
            String data = PayloadEncryptor.encrypt(obj.toString(), keyData);
            objOut.put("data", data);
            objOut.put("key", keyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objOut;
    }

    /**
     * 构建请求数据
     *
     * @return 结构体
     */
    public JSONObject buildAdviceRequest(String adviceType) {
        JSONObject obj = new JSONObject();
        try {
            String time = System.currentTimeMillis() + "";
            String appKey = getAppId();
            String source = "version=" + version + "&appId=" + appKey + "&time=" + time;
            String token = TokenSigner.sign(source);

            obj.put("version", version);
            obj.put("time", time);
            obj.put("token", token);
            obj.put("appId", appKey);
            // adviceType goes into the payload but not into the signed source string.
            obj.put("adviceType", adviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject objOut = new JSONObject();
        try {
            String keyData = System.currentTimeMillis() + "acmesdk";
            String data = PayloadEncryptor.encrypt(obj.toString(), keyData);
            objOut.put("data", data);
            objOut.put("key", keyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objOut;
    }

    /**
     * Class initialization creates INSTANCE lazily and thread-safely on first access.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AdvertRequest INSTANCE = new AdvertRequest();
    }

    /**
     * 读取 manifest 中 telbenex-advert 的 meta-data
     *
     * @return appId
     */
    public String getAppId() {
        String appId = null;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // If the key is absent or anything throws, null is returned.
            appId = appInfo.metaData.getString("telbenex-advert");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appId;
    }
}
