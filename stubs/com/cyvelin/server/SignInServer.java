// Stand-in for the OpenPass sign-in server: a small HTTP server on a loopback port with an RSA
// key of its own. Authorize redirects to the redirect URI with a code and the state for the user
// that the browser names in the "email" parameter (access_denied without one); token exchanges a
// code checked against its PKCE challenge, or a refresh token (each used once); JWKS publishes the
// key; telemetry keeps each event. ID tokens carry iss (baseUrl()), aud (the client id), sub,
// email, exp and iat.
package com.cyvelin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer implements Closeable {
    /** Lifetime of issued tokens; a negative one issues tokens that have already expired. */
    public volatile long tokenLifetimeSeconds = 3600;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final String keyId = UUID.randomUUID().toString();
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> refreshTokens = new ConcurrentHashMap<>();
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    public SignInServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        // Port 0 takes a free loopback port, so baseUrl(), and with it the iss claim of every ID
        // token, differs for each instance, whereas a real sign-in server keeps one fixed issuer
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/api/authorize", this::authorize);
        server.createContext("/v1/api/token", this::token);
        server.createContext("/.well-known/jwks", this::jwks);
        server.createContext("/v1/api/telemetry/sdk_event", this::telemetry);
        server.start();
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** The telemetry events received so far. */
    public List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (redirect == null || query.get("client_id") == null || query.get("code_challenge") == null
                || !"code".equals(query.get("response_type")) || !"S256".equals(query.get("code_challenge_method"))) {
            send(exchange, 400, error("invalid_request", "Missing or unsupported parameters"));
            return;
        }
        String target;
        if (query.get("email") == null) {
            target = redirect + "?error=access_denied&state=" + encode(query.get("state"));
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, query);
            target = redirect + "?code=" + code + "&state=" + encode(query.get("state"));
        }
        exchange.getResponseHeaders().set("Location", target);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.get("client_id");
        Map<String, String> grant = null;
        try {
            if ("authorization_code".equals(form.get("grant_type"))) {
                grant = codes.remove(String.valueOf(form.get("code")));
                String verifier = String.valueOf(form.get("code_verifier"));
                String challenge = base64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
                if (grant != null && !(challenge.equals(grant.get("code_challenge"))
                        && grant.get("redirect_uri").equals(form.get("redirect_uri")))) {
                    grant = null;
                }
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                grant = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            }
            if (grant == null || !grant.get("client_id").equals(clientId)) {
                send(exchange, 400, error("invalid_grant", "The grant is invalid, used or expired"));
                return;
            }
            send(exchange, 200, issueTokens(grant));
        } catch (Exception e) {
            send(exchange, 500, error("server_error", e.toString()));
        }
    }

    private JSONObject issueTokens(Map<String, String> grant) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT").put("kid", keyId);
        String email = grant.get("email");
        JSONObject claims = new JSONObject()
                .put("iss", baseUrl())
                .put("aud", grant.get("client_id"))
                .put("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                .put("email", email)
                .put("iat", now)
                .put("exp", now + tokenLifetimeSeconds);
        String signingInput = base64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, grant);
        return new JSONObject()
                .put("access_token", UUID.randomUUID().toString())
                .put("id_token", signingInput + "." + base64(signature.sign()))
                .put("refresh_token", refreshToken)
                .put("token_type", "Bearer")
                .put("expires_in", tokenLifetimeSeconds)
                .put("id_token_expires_in", tokenLifetimeSeconds)
                .put("refresh_token_expires_in", 30 * 24 * 3600);
    }

    private void jwks(HttpExchange exchange) throws IOException {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        JSONObject jwk = new JSONObject();
        try {
            jwk.put("kty", "RSA").put("kid", keyId).put("use", "sig").put("alg", "RS256")
                    .put("n", base64(unsigned(key.getModulus()))).put("e", base64(unsigned(key.getPublicExponent())));
            send(exchange, 200, new JSONObject().put("keys", new JSONArray().put(jwk)));
        } catch (Exception e) {
            send(exchange, 500, null);
        }
    }

    private void telemetry(HttpExchange exchange) throws IOException {
        try {
            events.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(exchange, 200, new JSONObject());
        } catch (Exception e) {
            send(exchange, 400, error("invalid_request", "Not JSON"));
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static JSONObject error(String name, String description) {
        try {
            return new JSONObject().put("error", name).put("error_description", description);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
