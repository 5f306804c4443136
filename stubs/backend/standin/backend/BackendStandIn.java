// Stand-in for the SDK's game backend (its sign-in and billing service), which cannot be had here.
// A small in-memory server written from the SDK's own calls: it checks each request's X-Checksum
// with the game's secret key and computes every answer from the request and its own state.
// Billing always answers unpaid. The SDK reaches it through JVM settings alone: an HTTPS proxy in
// tunnel mode (https.proxyHost/https.proxyPort) and a trust store holding its certificate.
package standin.backend;

import android.util.Log;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn extends Dispatcher {
    private static final String TAG = "BackendStandIn";
    private static final String CERT_PROPERTY = "standin.backend.certificate";
    private static MockWebServer server;

    /** The answers of /oauth/v1/sdk/config; a test or host may change them. */
    public final JSONObject fields = new JSONObject();
    public final JSONObject features = new JSONObject();
    public JSONObject environment;

    private final String secretKey;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private int nextUserId = 1000;

    static class Account {
        int userId;
        String username;
        String password;
        boolean guest;
        String deviceId;
    }

    public BackendStandIn() {
        try {
            fields.put("email_enabled", false).put("phone_enabled", true).put("phone_otp_required", false)
                    .put("identity_card_enabled", false).put("full_name_enabled", true).put("dob_enabled", true)
                    .put("min_registration_age", 18);
            features.put("quickplay_enabled", true).put("register_enabled", true);
            String service = new String(Files.readAllBytes(Paths.get("src/main/assets/tpl-service.json")), StandardCharsets.UTF_8);
            secretKey = new JSONObject(service).getString("secret_key");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the game's secret key", e);
        }
    }

    /** An account that already exists on the server. */
    public synchronized void addAccount(String username, String password) {
        newAccount(username, password, false);
    }

    /** Starts the server once per JVM (before GameUtils loads) and serves a fresh backend. */
    public static BackendStandIn start() {
        return start(new BackendStandIn());
    }

    public static synchronized BackendStandIn start(BackendStandIn backend) {
        if (server == null) {
            try {
                server = new MockWebServer();
                HeldCertificate certificate = heldCertificate();
                HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                        .heldCertificate(certificate).build();
                server.useHttps(serverCertificates.sslSocketFactory(), true);
                server.start();

                KeyStore trustStore = KeyStore.getInstance("PKCS12");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("backend-stand-in", certificate.certificate());
                java.io.File file = java.io.File.createTempFile("standin-truststore", ".p12");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    trustStore.store(out, "standin".toCharArray());
                }
                System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "standin");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        // each class loader (Robolectric sandbox) runs its own server: point the proxy at this one
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        server.setDispatcher(backend);
        return backend;
    }

    /** One certificate per JVM, kept in a system property so every class loader serves the same one. */
    private static HeldCertificate heldCertificate() {
        String pem = System.getProperty(CERT_PROPERTY);
        if (pem != null) {
            return HeldCertificate.decode(pem);
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.example")
                .addSubjectAlternativeName("*.example")
                .addSubjectAlternativeName("*.vendor.example")
                .addSubjectAlternativeName("*.sdkhost.example")
                .build();
        System.setProperty(CERT_PROPERTY, certificate.certificatePem() + certificate.privateKeyPkcs8Pem());
        return certificate;
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        }
        String path = request.getRequestUrl().encodedPath();
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            if (!"POST".equals(request.getMethod()) || !"vi".equals(request.getRequestUrl().queryParameter("lang"))) {
                return answer(400, fail("BAD_REQUEST", "Yêu cầu không hợp lệ"));
            }
            if (!checksum(body).equals(request.getHeader("X-Checksum"))) {
                return answer(401, fail("INVALID_CHECKSUM", "Sai checksum"));
            }
            JSONObject result = route(path, body, request.getHeader("X-Device-ID"));
            if (result == null) {
                return answer(404, fail("NOT_FOUND", path));
            }
            Log.d(TAG, path + " -> " + result.optString("code"));
            return answer(200, result);
        } catch (JSONException e) {
            return answer(400, new JSONObject());
        }
    }

    private JSONObject route(String path, JSONObject body, String deviceId) throws JSONException {
        switch (path) {
            case "/oauth/v1/sdk/config":
                JSONObject config = new JSONObject().put("fields", fields).put("features", features);
                if (environment != null) config.put("environment", environment);
                return ok(config);
            case "/oauth/v1/sdk/register":
                return register(body);
            case "/oauth/v1/sdk/phone/send-otp":
                String otp = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                otps.put(body.optString("phone"), otp);
                Log.d(TAG, "OTP for " + body.optString("phone") + ": " + otp);
                return ok(new JSONObject().put("remaining", 60));
            case "/oauth/v1/sdk/login":
                Account account = accounts.get(body.optString("username"));
                if (account == null || !account.password.equals(body.optString("password"))) {
                    return fail("INVALID_CREDENTIALS", "Sai tên đăng nhập hoặc mật khẩu");
                }
                return ok(session(account));
            case "/oauth/v1/sdk/quickplay":
                return quickPlay(deviceId);
            case "/oauth/v1/sdk/token":
                String owner = accessTokens.get(body.optString("access_token"));
                if (owner == null || !accounts.containsKey(owner)) {
                    return fail("TOKEN_EXPIRED", "Phiên đăng nhập đã hết hạn");
                }
                return ok(session(accounts.get(owner)));
            case "/oauth/v1/sdk/refresh-token":
                String username = refreshTokens.remove(body.optString("refresh_token"));
                if (username == null || !accounts.containsKey(username)) {
                    return fail("INVALID_REFRESH_TOKEN", "Phiên đăng nhập đã hết hạn");
                }
                JSONObject token = issueTokens(accounts.get(username));
                return ok(new JSONObject(token.toString()).put("token", token));
            case "/oauth/v1/sdk/logout":
                refreshTokens.remove(body.optString("refresh_token"));
                return ok(new JSONObject());
            case "/oauth/v1/sdk/delete-account":
                return deleteAccount(body);
            case "/oauth/v1/sdk/link-account":
                return linkAccount(body);
            case "/sdk/v1/payment":
                return payment(body);
            default:
                return null;
        }
    }

    /** Billing stand-in: nothing is ever paid here. */
    protected JSONObject payment(JSONObject body) throws JSONException {
        return fail("PAYMENT_UNPAID", "Giao dịch chưa được thanh toán");
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String username = body.optString("username");
        if (accounts.containsKey(username)) {
            return fail("USERNAME_EXISTS", "Tên đăng nhập đã tồn tại");
        }
        if (body.has("otp") && !body.optString("otp").equals(otps.get(body.optString("phone")))) {
            return fail("INVALID_OTP", "Mã OTP không đúng");
        }
        Account account = newAccount(username, body.optString("password"), false);
        JSONObject data = session(account);
        for (String key : new String[]{"phone", "email", "full_name", "dob", "identity_card_number"}) {
            if (body.has(key)) data.put(key, body.get(key));
        }
        return ok(data);
    }

    private JSONObject quickPlay(String deviceId) throws JSONException {
        for (Account account : accounts.values()) {
            if (account.guest && account.deviceId != null && account.deviceId.equals(deviceId)) {
                return ok(session(account));
            }
        }
        Account guest = newAccount("guest_" + (nextUserId + 1), UUID.randomUUID().toString(), true);
        guest.deviceId = deviceId;
        return ok(session(guest));
    }

    private JSONObject deleteAccount(JSONObject body) throws JSONException {
        Account account = accounts.get(body.optString("username"));
        if (account == null || !account.password.equals(body.optString("password"))) {
            return fail("INVALID_PASSWORD", "Mật khẩu không đúng");
        }
        accounts.remove(account.username);
        accessTokens.values().removeIf(account.username::equals);
        refreshTokens.values().removeIf(account.username::equals);
        return ok(new JSONObject());
    }

    private JSONObject linkAccount(JSONObject body) throws JSONException {
        Account guest = accounts.get(body.optString("username_old"));
        String username = body.optString("username");
        if (guest == null || !guest.guest) {
            return fail("NOT_GUEST", "Tài khoản không phải tài khoản khách");
        }
        if (accounts.containsKey(username)) {
            return fail("USERNAME_EXISTS", "Tên đăng nhập đã tồn tại");
        }
        accounts.remove(guest.username);
        accessTokens.replaceAll((token, owner) -> owner.equals(guest.username) ? username : owner);
        refreshTokens.replaceAll((token, owner) -> owner.equals(guest.username) ? username : owner);
        guest.username = username;
        guest.password = body.optString("password");
        guest.guest = false;
        accounts.put(username, guest);
        return ok(new JSONObject().put("username", username).put("user_id", guest.userId));
    }

    private Account newAccount(String username, String password, boolean guest) {
        Account account = new Account();
        account.userId = ++nextUserId;
        account.username = username;
        account.password = password;
        account.guest = guest;
        accounts.put(username, account);
        return account;
    }

    /** Login data for a new session: the user, its SDK tokens and a TPL token. */
    private JSONObject session(Account account) throws JSONException {
        JSONObject token = issueTokens(account);
        JSONObject tplToken = new JSONObject()
                .put("access_token", "tpl-" + UUID.randomUUID())
                .put("refresh_token", "tpl-refresh-" + UUID.randomUUID());
        return new JSONObject()
                .put("ip", "127.0.0.1")
                .put("user_id", account.userId)
                .put("username", account.username)
                .put("token", token)
                .put("tpl_token", tplToken);
    }

    private JSONObject issueTokens(Account account) throws JSONException {
        String accessToken = "access-" + UUID.randomUUID();
        String refreshToken = "refresh-" + UUID.randomUUID();
        accessTokens.put(accessToken, account.username);
        refreshTokens.put(refreshToken, account.username);
        return new JSONObject()
                .put("access_token", accessToken)
                .put("access_token_expires_at", now() + 3600)
                .put("expires_in", 3600)
                .put("refresh_token", refreshToken)
                .put("refresh_token_expires_at", now() + 30 * 86400)
                .put("token_type", "Bearer")
                .put("sso_code", "sso-" + UUID.randomUUID())
                .put("sso_code_expires_at", now() + 300);
    }

    /** The SDK's checksum: HMAC-SHA256 of "k1=v1&k2=v2..." over the sorted keys. */
    private String checksum(JSONObject body) {
        StringBuilder text = new StringBuilder();
        TreeSet<String> sortedKeys = new TreeSet<>();
        body.keys().forEachRemaining(sortedKeys::add);
        for (String key : sortedKeys) {
            if (text.length() > 0) text.append('&');
            text.append(key).append('=').append(body.optString(key, ""));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", true).put("code", "SUCCESS").put("message", "OK").put("data", data);
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("status", false).put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse answer(int status, JSONObject json) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toString());
    }
}
