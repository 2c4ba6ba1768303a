/*
 * Holds process-wide request state and builds headers and signatures from it. The static
 * registerInfo, read from secure preferences by loadRegisterInfo, supplies the client id, device
 * id and auth code. Until it is loaded, the id getters return empty strings, buildHeaders leaves
 * out the merchant headers, and sign returns an empty string. buildHeaders adds the stored
 * language choice, app version, channel and a UUID derived from device identifiers.
 */
package co.pelvozo.pay.callback;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import co.pelvozo.pay.bean.RegisterInfo;
import co.pelvozo.pay.util.DeviceInfo;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public class HttpHeaders {

    /**
     * The base_url system property overrides the built-in default when it is set.
     */
    public static String baseUrl = System.getProperty("pelvozo.base_url", "https://api.merchantapp.example");
    public static boolean withdrawPermitted = true;
    public static String defaultLanguage = "zh-CN,zh;q=0.5";
    /**
     * Null until loadRegisterInfo parses a stored value. The getters and sign read it without
     * locking.
     */
    public static RegisterInfo registerInfo;


    /**
     * get client id
     */
    public static String getClientId() {
        if (registerInfo != null) return registerInfo.getClient_id();
        return "";
    }

    /**
     * get current language
     */
    public static String getLanguage(Context context) {
        try {
            // The stored choice is a code string. For example, "2" gives "en" and "1" gives the
            // Chinese Accept-Language value.
            String lang = SecurePrefs.getSecureValue(context, "app_language_settings_");
            if ("2".equals(lang)) {
                return "en";
            } else if ("1".equals(lang)) {
                return "zh-cn,zh;q=0.5";
            } else if ("3".equals(lang)) {
                return "ja";
            } else if ("4".equals(lang)) {
                return "fr";
            } else {
                // A missing or unknown code falls back to the system locale's language, for
                // example "de".
                return Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        } catch (NullPointerException e) {
            // Any NullPointerException in the lookup gives the Chinese value.
            return "zh-cn,zh;q=0.5";
        }
    }

    /**
     * get device id
     */
    public static String getDeviceId() {
        if (registerInfo != null) return registerInfo.getDev_id();
        return "";
    }

    /**
     * load register info
     */
    public static void loadRegisterInfo(Context context) {
        try {

            String information = SecurePrefs.getSecureValue(context, "user_register_info_");
            Gson gson = new GsonBuilder().create();
            // Gson returns null for a null or empty string, which leaves registerInfo null.
            // Malformed JSON throws before the assignment, so the previous value stays.
            registerInfo = gson.fromJson(information, RegisterInfo.class);
            Logger.logDebug("Cache.Register loaded");
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * get device uuid
     */
    public static String getDeviceUuid(Context context) {
        // Concatenating with an empty string turns a null into "null" instead of throwing.
        String psuedoId = "" + DeviceInfo.getDeviceInfo(context);
        String androidId = "" + Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The high 64 bits are the Android id's hash, sign-extended. The low 64 bits hold the
        // other hash in their top half and zeros below. For example, hashes 1 and 2 give
        // 00000000-0000-0001-0000-000200000000. The same inputs always give the same UUID.
        UUID uuid = new UUID(androidId.hashCode(), ((long) psuedoId.hashCode() << 32));
        Logger.logDebug("UUID=" + uuid.toString());
        return uuid.toString();

    }

    /**
     * build headers
     */
    public static HashMap<String, String> buildHeaders(Context context, String url) {
        String deviceId = HttpHeaders.getDeviceId();
        // Dashes become underscores, so "ab-cd" is sent as "ab_cd".
        if (!TextUtils.isEmpty(deviceId)) deviceId = deviceId.replace("-", "_");
        else deviceId = "";

        System.out.println("----->channel:" + Logger.getChannel(context) +":"+getLanguage(context));
        HashMap<String, String> headers = new HashMap<>();
        // The same values go out under both underscore-style and hyphen-style header names.
        headers.put("Accept-Language", getLanguage(context));
        headers.put("User-Agent", "MerchantApp");
        headers.put("device_id", getDeviceUuid(context));
        headers.put("client_type", "android");
        headers.put("device_version", Logger.getVersionName(context));
        headers.put("device_token", deviceId);
        headers.put("channel", Logger.getChannel(context));
        headers.put("Device-Id", getDeviceUuid(context));
        headers.put("Device-Type", "android");
        headers.put("Device-Version", Logger.getVersionName(context));
        headers.put("Device-Token", deviceId);

        // Merchant-Id and client_id are added only after a register info with a non-empty client
        // id is loaded.
        if (!TextUtils.isEmpty(getClientId())) {
            headers.put("client_id", HttpHeaders.getClientId());
            headers.put("Merchant-Id", HttpHeaders.getClientId());
        }
        return headers;
    }

    /**
     * hash of device id, auth code and url path, upper case
     */
    public static String sign(String url) {
        String sign = "";
        if (registerInfo != null) {
            String signText = null;
            try {
                signText = registerInfo.getDev_id() + "&" + registerInfo.getAuth_code() + "&" + new URL(url).getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The result is Logger.sha256 of that text, converted to upper case.
            sign = Logger.sha256(signText).toUpperCase();
        }
        return sign;
    }
}
