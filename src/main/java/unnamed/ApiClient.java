package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mjx.hyper4wd.R;
import com.velbeRel.lxMjxCarPro;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The app's client of the account server. Every request is a GET of a URL that a build*Url method
 * returns; the reply is JSON {"retCode":0|n, "msg":..., "data":{user}}. The server address is the
 * string resource acc_server_url, read once by loadLoginInfo when the application starts.
 */
public final class ApiClient {

    /** The one user of the app; nobody is logged in while getUserId() < 0. */
    public static final UserInfo USER_INFO = new UserInfo();
    /** The car types seen on the connected device. */
    public static final lxMjxCarPro.CarTypeInFo carTypeInfo = new lxMjxCarPro.CarTypeInFo();

    private static final String LOGIN_INFO_KEY = "eLoginInfoKey";
    private static final String PUSH_TOKEN_KEY = "ePushDevTokenKey";
    /** Base URL of the server, ending in "/"; tests set it to their server. */
    public static String serverUrl;

    private ApiClient() {
    }

    public interface ResultCallback extends HttpHelper.ResultCallback {
    }

    /** The callback always comes, on a worker thread; "" when the server could not be reached. */
    public static void getAsync(String url, int timeoutMs, Object cbkObj, ResultCallback cb) {
        new HttpHelper().getAsync(url, cbkObj, timeoutMs, cb);
    }

    public static String buildLoginUrl(String account, String password, boolean isMd5) {
        return url("login", "account", account, "pwd", password, "isMd5", isMd5 ? 1 : 0);
    }

    public static String buildRegistUrl(String account, String password, String lang, String areaCode, String pgLang) {
        return url("regist", "account", account, "pwd", password, "lang", lang, "areaCode", areaCode, "pgLang", pgLang);
    }

    public static String buildSendCodeUrl(String email) {
        return url("sendCode", "email", email);
    }

    public static String buildUpdatePwdByCodeUrl(String email, String newPwd, String code) {
        return url("updatePwdByCode", "email", email, "pwd", newPwd, "code", code);
    }

    public static String buildUpdatePwdByOldUrl(long userId, String newPwd, String oldPwd) {
        return url("updatePwdByOld", "userId", userId, "pwd", newPwd, "oldPwd", oldPwd);
    }

    /** A null value is left out of the request, and the server keeps what it holds. */
    public static String buildUpdateUserUrl(long userId, String nickName, String countryCode, String email1, String email2,
                                            int sex, String address, String linkPhone1, String linkPhone2,
                                            String userdata1, String userdata3, String userdata4) {
        return url("updateUser", "userId", userId, "nickName", nickName, "contryCode", countryCode,
                "email1", email1, "email2", email2, "sex", sex, "address", address, "linkPhone1", linkPhone1,
                "linkPhone2", linkPhone2, "userdata1", userdata1, "userdata3", userdata3, "userdata4", userdata4);
    }

    /** Deletes the account once the password matches. */
    public static String buildLogoutUrl(long userId, String password, String reason) {
        return url("logout", "userId", userId, "pwd", password, "reason", reason);
    }

    /** Also reads the server address, once: the application calls this when it starts. */
    public static void loadLoginInfo(Context ctx) {
        if (serverUrl == null) serverUrl = ctx.getString(R.string.acc_server_url);
        USER_INFO.parseFromJson((String) PrefsUtil.get(ctx, LOGIN_INFO_KEY, ""), System.currentTimeMillis());
    }

    public static void saveLoginInfo(Context ctx, String json) {
        PrefsUtil.put(ctx, LOGIN_INFO_KEY, json);
    }

    /** Keeps the token here; lxApplication.uploadPushInfo hands it to the server. */
    public static void savePushDevToken(Context ctx, int type, String token) {
        PrefsUtil.put(ctx, PUSH_TOKEN_KEY + type, token);
    }

    public static String buildPushTokenUrl(long userId, int type, String token) {
        return url("pushToken", "userId", userId, "type", type, "token", token);
    }

    private static String url(String path, Object... keyValues) {
        StringBuilder sb = new StringBuilder(serverUrl).append(path);
        char sep = '?';
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) continue;
            try {
                sb.append(sep).append(keyValues[i]).append('=').append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            sep = '&';
        }
        return sb.toString();
    }

    public static class ServerResponse {
        /** 0 on success; -1 when there was no readable reply. */
        public int retCode = -1;
        public String data;
        private String msg;

        public ServerResponse(String body) {
            try {
                JSONObject o = new JSONObject(body);
                retCode = o.optInt("retCode", -1);
                msg = o.optString("msg");
                data = o.optString("data", null);
            } catch (Exception e) {
                // null or "" (no network) or not JSON: retCode stays -1.
            }
        }

        public String getDisplayMessage(Context ctx) {
            return TextUtils.isEmpty(msg) ? ctx.getString(R.string.acc_rqFail) : msg;
        }
    }

    public static class UserInfo {
        /** The user's car types, kept by the server as userdata4. */
        public final lxMjxCarPro.CarTypeInFo carTypeInfo = new lxMjxCarPro.CarTypeInFo();
        private long userId = -1;
        private String account = "", userName = "", nickName = "", contryCode = "", email1 = "", email2 = "",
                address = "", linkPhone1 = "", linkPhone2 = "", userdata1 = "", userdata2 = "", userdata3 = "",
                userPwd = "";
        private int sex;
        private long loginTime;

        public long getUserId() {
            return userId;
        }

        /** Suffix of the user's own folders: nothing while nobody is logged in. */
        public String getFolderSuffix() {
            return userId > 0 ? "_" + userId : "";
        }

        public String getAccount() { return account; }
        public String getUserName() { return userName; }
        public String getNickName() { return nickName; }
        public String getContryCode() { return contryCode; }
        public String getEmail1() { return email1; }
        public String getEmail2() { return email2; }
        public int getSex() { return sex; }
        public String getAddress() { return address; }
        public String getLinkPhone1() { return linkPhone1; }
        public String getLinkPhone2() { return linkPhone2; }
        public String getUserdata1() { return userdata1; }
        public String getUserdata2() { return userdata2; }
        public String getUserdata3() { return userdata3; }
        /** The password as the server keeps it (MD5), for a login with isMd5 = true. */
        public String getUserPwd() { return userPwd; }

        /** Fills every field from the server's user record or from toJson(); anything else clears it. */
        public void parseFromJson(String data, long nowMillis) {
            clear();
            try {
                JSONObject o = new JSONObject(data);
                userId = o.optLong("userId", -1);
                account = o.optString("account");
                userName = o.optString("userName");
                userPwd = o.optString("userPwd");
                loginTime = o.optLong("loginTime", nowMillis);
                setUserInfo(o.optString("nickName"), o.optString("contryCode"), o.optString("email1"),
                        o.optString("email2"), o.optInt("sex"), o.optString("address"), o.optString("linkPhone1"),
                        o.optString("linkPhone2"), o.optString("userdata1"), o.optString("userdata3"),
                        o.optString("userdata4"));
                userdata2 = o.optString("userdata2");
            } catch (Exception e) {
                clear();
            }
        }

        public String toJson() {
            try {
                return new JSONObject().put("userId", userId).put("account", account).put("userName", userName)
                        .put("userPwd", userPwd).put("loginTime", loginTime).put("nickName", nickName)
                        .put("contryCode", contryCode).put("email1", email1).put("email2", email2).put("sex", sex)
                        .put("address", address).put("linkPhone1", linkPhone1).put("linkPhone2", linkPhone2)
                        .put("userdata1", userdata1).put("userdata2", userdata2).put("userdata3", userdata3)
                        .put("userdata4", carTypeInfo.getInfo()).toString();
            } catch (Exception e) {
                return "";
            }
        }

        /** Sets what the server was sent; a null keeps the value held, as the server does. */
        public void setUserInfo(String nickName, String countryCode, String email1, String email2, int sex,
                                String address, String linkPhone1, String linkPhone2, String userdata1,
                                String userdata3, String userdata4) {
            if (nickName != null) this.nickName = nickName;
            if (countryCode != null) this.contryCode = countryCode;
            if (email1 != null) this.email1 = email1;
            if (email2 != null) this.email2 = email2;
            this.sex = sex;
            if (address != null) this.address = address;
            if (linkPhone1 != null) this.linkPhone1 = linkPhone1;
            if (linkPhone2 != null) this.linkPhone2 = linkPhone2;
            if (userdata1 != null) this.userdata1 = userdata1;
            if (userdata3 != null) this.userdata3 = userdata3;
            if (userdata4 != null) carTypeInfo.setInfo(userdata4);
        }

        public void clear() {
            userId = -1;
            account = userName = nickName = contryCode = email1 = email2 = address = linkPhone1 = linkPhone2 =
                    userdata1 = userdata2 = userdata3 = userPwd = "";
            sex = 0;
            loginTime = 0;
            carTypeInfo.setInfo("");
        }
    }
}
