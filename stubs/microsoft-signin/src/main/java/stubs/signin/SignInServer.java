/*
 * STAND-IN for the sign-in services the launcher talks to (Microsoft's authorize and token
 * endpoints, Xbox Live user and XSTS tokens, the game services' login, licence and profile), which
 * are not rebuilt. A loopback HTTP server that issues random tokens and remembers which kind each
 * one is, so every step accepts only a token the previous step issued:
 * - GET  /consumers/oauth2/v2.0/authorize: redirects to redirect_uri with a new access and refresh
 *   token and the state echoed in the fragment;
 * - POST /oauth20_token.srf: for a refresh token it issued, a new access token and a new refresh
 *   token (the old one stays valid), else 400 invalid_grant;
 * - POST /user/authenticate, /xsts/authorize: an Xbox Live user token, then an XSTS token;
 * - POST /authentication/login_with_xbox: a game token;
 * - GET  /entitlements/license: ALWAYS answers that the account owns no game (licence refused);
 * - GET  /minecraft/profile: a profile.
 *
 * Run: java -cp <classes>:<gson> stubs.signin.SignInServer [port]
 * It prints the -D settings that point the launcher at it.
 */
package stubs.signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServer implements AutoCloseable {
  private static final SecureRandom RANDOM = new SecureRandom();
  /** Every token issued, with its kind: "microsoft", "refresh", "xbox", "xsts" or "game". */
  private final Map<String, String> tokens = new ConcurrentHashMap<>();
  private final String userHash = HexFormat.of().formatHex(randomBytes(8));
  private final String profileId = HexFormat.of().formatHex(randomBytes(16));
  private final HttpServer server;
  private final String base;

  public SignInServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    server.createContext("/consumers/oauth2/v2.0/authorize", this::authorize);
    server.createContext("/oauth20_token.srf", this::refresh);
    server.createContext("/user/authenticate", exchange -> xbox(exchange, "xbox"));
    server.createContext("/xsts/authorize", exchange -> xbox(exchange, "xsts"));
    server.createContext("/authentication/login_with_xbox", this::loginWithXbox);
    server.createContext("/entitlements/license", this::license);
    server.createContext("/minecraft/profile", this::profile);
    server.start();
  }

  /** The settings that point the launcher at this server, by system property name. */
  public Map<String, String> settings() {
    return Map.of("torlefen.identityPlatform", base + "consumers/oauth2/v2.0/",
        "torlefen.liveLogin", base, "torlefen.minecraftServices", base,
        "torlefen.xboxUserAuth", base, "torlefen.xboxXsts", base);
  }

  /** Issues a refresh token as a sign-in would, for a run that starts with one stored. */
  public String issueRefreshToken() {
    return issue("refresh");
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    SignInServer server = new SignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    StringBuilder line = new StringBuilder();
    server.settings().forEach((name, value) -> line.append(" -D").append(name).append('=').append(value));
    System.out.println("Connexion de remplacement ; réglages du lanceur :" + line);
  }

  private void authorize(HttpExchange exchange) throws IOException {
    try (exchange) {
      Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
      String redirect = query.get("redirect_uri");
      if (redirect == null) {
        send(exchange, 400, "{\"error\":\"invalid_request\"}");
        return;
      }
      Map<String, String> fragment = new HashMap<>();
      fragment.put("access_token", issue("microsoft"));
      fragment.put("token_type", "bearer");
      fragment.put("expires_in", "86400");
      fragment.put("refresh_token", issue("refresh"));
      fragment.put("state", query.getOrDefault("state", ""));
      StringBuilder location = new StringBuilder(redirect).append('#');
      fragment.forEach((name, value) -> location.append(name).append('=')
          .append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('&'));
      location.setLength(location.length() - 1);
      exchange.getResponseHeaders().set("Location", location.toString());
      exchange.sendResponseHeaders(302, -1);
    }
  }

  private void refresh(HttpExchange exchange) throws IOException {
    try (exchange) {
      Map<String, String> form = form(body(exchange));
      String refreshToken = form.getOrDefault("refresh_token", "");
      if (!"refresh_token".equals(form.get("grant_type"))
          || !"refresh".equals(tokens.get(refreshToken))) {
        send(exchange, 400, "{\"error\":\"invalid_grant\"}");
        return;
      }
      JsonObject reply = new JsonObject();
      reply.addProperty("token_type", "bearer");
      reply.addProperty("expires_in", 86400);
      reply.addProperty("access_token", issue("microsoft"));
      reply.addProperty("refresh_token", issue("refresh"));
      send(exchange, 200, reply.toString());
    }
  }

  /** The Xbox Live user token takes a Microsoft token as RpsTicket, XSTS takes a user token. */
  private void xbox(HttpExchange exchange, String kind) throws IOException {
    try (exchange) {
      JsonObject properties =
          JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("Properties");
      String presented = kind.equals("xbox")
          ? properties.get("RpsTicket").getAsString().replaceFirst("^d=", "")
          : properties.getAsJsonArray("UserTokens").get(0).getAsString();
      if (!(kind.equals("xbox") ? "microsoft" : "xbox").equals(tokens.get(presented))) {
        send(exchange, 401, "{}");
        return;
      }
      JsonObject claim = new JsonObject();
      claim.addProperty("uhs", userHash);
      JsonArray xui = new JsonArray();
      xui.add(claim);
      JsonObject claims = new JsonObject();
      claims.add("xui", xui);
      JsonObject reply = new JsonObject();
      reply.addProperty("Token", issue(kind));
      reply.add("DisplayClaims", claims);
      send(exchange, 200, reply.toString());
    }
  }

  private void loginWithXbox(HttpExchange exchange) throws IOException {
    try (exchange) {
      String identity = JsonParser.parseString(body(exchange)).getAsJsonObject()
          .get("identityToken").getAsString();
      String prefix = "XBL3.0 x=" + userHash + ";";
      if (!identity.startsWith(prefix)
          || !"xsts".equals(tokens.get(identity.substring(prefix.length())))) {
        send(exchange, 401, "{}");
        return;
      }
      JsonObject reply = new JsonObject();
      reply.addProperty("access_token", issue("game"));
      reply.addProperty("token_type", "Bearer");
      reply.addProperty("expires_in", 86400);
      send(exchange, 200, reply.toString());
    }
  }

  /** The licence server always refuses: whatever the account, it owns no game. */
  private void license(HttpExchange exchange) throws IOException {
    try (exchange) {
      send(exchange, gameToken(exchange) ? 200 : 401, "{\"items\":[]}");
    }
  }

  private void profile(HttpExchange exchange) throws IOException {
    try (exchange) {
      send(exchange, gameToken(exchange) ? 200 : 401,
          "{\"id\":\"" + profileId + "\",\"name\":\"Joueur\"}");
    }
  }

  private boolean gameToken(HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    return authorization != null && authorization.startsWith("Bearer ")
        && "game".equals(tokens.get(authorization.substring("Bearer ".length())));
  }

  private String issue(String kind) {
    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(32));
    tokens.put(token, kind);
    return token;
  }

  private static byte[] randomBytes(int count) {
    byte[] bytes = new byte[count];
    RANDOM.nextBytes(bytes);
    return bytes;
  }

  private static String body(HttpExchange exchange) throws IOException {
    return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
  }

  private static Map<String, String> form(String raw) {
    Map<String, String> values = new HashMap<>();
    if (raw == null || raw.isEmpty()) return values;
    for (String pair : raw.split("&")) {
      String[] parts = pair.split("=", 2);
      values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
          parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
    }
    return values;
  }

  private static void send(HttpExchange exchange, int status, String json) throws IOException {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
