/*
 * Signs a player into Minecraft Java with a Microsoft account, either once or keeping a refresh
 * token for later. The interactive flows open the Microsoft authorize page with PKCE and a random
 * state. They wait up to five minutes for the code on a short-lived loopback HTTP server, then
 * redeem it at the token endpoint, while refresh redeems a stored refresh token instead. Every
 * path then trades the Microsoft access token for a game token through TokenExchange, and checks
 * the token's shape, the license and the profile before building a MinecraftSession. All HTTP goes
 * through the Transport, whose default limits response size and time.
 */
package fr.torlefen.launcher.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Serial;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Flow;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Authorization Code + PKCE avec ouverture systématique du sélecteur de compte. */
public final class MicrosoftAuth {
  public static final String REGISTERED_REDIRECT_URI = "http://localhost/torlefen/auth";
  /**
   * This is both the context path on the loopback server and the path of the redirect URI;
   * acceptCallback also demands an exact raw-path match, because HttpServer contexts match by
   * prefix.
   */
  private static final String CALLBACK_PATH = "/torlefen/auth";
  private static final String SCOPE = "XboxLive.signin";
  private static final String REMEMBERED_SCOPE = SCOPE + " offline_access";
  private static final String IDENTITY_PLATFORM = System.getProperty("torlefen.identityPlatform",
      "https://login.microsoftonline.com/consumers/oauth2/v2.0/");
  static final String MINECRAFT_SERVICES =
      System.getProperty("torlefen.minecraftServices", "https://api.minecraftservices.com/");
  static final URI AUTHORIZE = URI.create(IDENTITY_PLATFORM + "authorize");
  private static final URI TOKEN = URI.create(IDENTITY_PLATFORM + "token");
  static final URI LEGACY_TOKEN = URI.create(
      System.getProperty("torlefen.liveLogin", "https://login.live.com/") + "oauth20_token.srf");
  private static final URI MINECRAFT_PROFILE =
      URI.create(MINECRAFT_SERVICES + "minecraft/profile");
  /**
   * This matches a case-insensitive GUID shape, 8-4-4-4-12 hex digits, and isClientId applies it
   * to the trimmed value.
   */
  private static final Pattern CLIENT_ID = Pattern.compile(
      "(?i)[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
  private static final String FORM = "application/x-www-form-urlencoded";
  private static final String JSON = "application/json";
  /**
   * 262144 bytes is the cap on an HTTP response body in boundedBody and also the longest token
   * that isOpaqueToken accepts.
   */
  private static final int MAX_RESPONSE = 256 * 1024;
  private static final SecureRandom RANDOM = new SecureRandom();
  private final String clientId;
  private final Transport transport;
  private final TokenExchange tokenExchange;

  @FunctionalInterface
  interface Transport { Response send(HttpRequest request) throws IOException, InterruptedException; }
  @FunctionalInterface
  interface TokenExchange { GameToken exchange(String microsoftAccessToken) throws IOException, InterruptedException; }
  /**
   * toString leaves out the body, so printing a token response shows only its status.
   */
  record Response(int statusCode, String body) {
    @Override public String toString() { return "Response[statusCode=" + statusCode + "]"; }
  }
  /** Jeton d’accès Minecraft et sa durée de validité en secondes. */
  record GameToken(String accessToken, long expiresIn) {
    /** Masque ce jeton sensible dans les journaux. */
    @Override public String toString() {
      return "GameToken[expiresIn=" + expiresIn + "]";
    }
  }
  /** Session publique et jeton opaque de renouvellement ; ne JAMAIS les écrire dans un journal. */
  public record SignIn(MinecraftSession session, String refreshToken) {
    /**
     * Both parts must be non-null, but refreshToken can be empty when authenticateRemembered got
     * none, and refresh later rejects such a token.
     */
    public SignIn {
      Objects.requireNonNull(session, "session");
      Objects.requireNonNull(refreshToken, "refreshToken");
    }
    @Override public String toString() {
      return "SignIn[session=" + session + "]";
    }
  }
  /** Indique à l'émetteur qu'une confirmation interactive est nécessaire. */
  public static final class ReauthenticationRequiredException extends IOException {
    @Serial private static final long serialVersionUID = 1L;

    public ReauthenticationRequiredException() {
      super("La connexion Microsoft enregistrée a expiré ou demande une confirmation. Reconnecte-toi.");
    }
  }

  public MicrosoftAuth(String clientId) {
    this(clientId, httpTransport(), new OpenAuthTokenExchange());
  }

  /**
   * The clientId is validated and then stored trimmed. This package-private form lets another
   * Transport and TokenExchange be supplied.
   */
  MicrosoftAuth(String clientId, Transport transport, TokenExchange tokenExchange) {
    if (!isClientId(clientId)) {
      throw new IllegalArgumentException("Renseigne l’ID public de l’application Microsoft approuvée par Minecraft.");
    }
    this.clientId = clientId.trim();
    this.transport = Objects.requireNonNull(transport, "transport");
    this.tokenExchange = Objects.requireNonNull(tokenExchange, "tokenExchange");
  }

  /**
   * Returns false for null, or for a trimmed value that is not shaped like a GUID; the constructor
   * stores the same trimmed form.
   */
  public static boolean isClientId(String value) {
    return value != null && CLIENT_ID.matcher(value.trim()).matches()
        && !value.trim().equals("00000000-0000-0000-0000-000000000000");
  }

  public MinecraftSession authenticate(Consumer<URI> openBrowser)
      throws IOException, InterruptedException {
    return minecraftSession(authorizeAndRedeem(openBrowser, SCOPE));
  }

  public SignIn authenticateRemembered(Consumer<URI> openBrowser)
      throws IOException, InterruptedException {
    JsonObject response = authorizeAndRedeem(openBrowser, REMEMBERED_SCOPE);
    // With "" as the fallback, a missing or malformed refresh token still produces a SignIn, whose
    // token refresh will then refuse.
    return new SignIn(minecraftSession(response), refreshTokenFrom(response, ""));
  }

  public SignIn refresh(String refreshToken) throws IOException, InterruptedException {
    // Checked before any network call, so a missing or corrupted stored token goes straight to
    // ReauthenticationRequiredException.
    if (!isOpaqueToken(refreshToken)) throw new ReauthenticationRequiredException();
    JsonObject payload = request(transport, "Microsoft", TOKEN, FORM, encode(Map.of(
        "grant_type", "refresh_token",
        "client_id", clientId,
        "refresh_token", refreshToken,
        "scope", REMEMBERED_SCOPE)), null);
    // Passing the old token as the fallback keeps it when Microsoft does not send a new one.
    return new SignIn(minecraftSession(payload), refreshTokenFrom(payload, refreshToken));
  }

  private JsonObject authorizeAndRedeem(Consumer<URI> openBrowser, String scope)
      throws IOException, InterruptedException {
    Objects.requireNonNull(openBrowser, "openBrowser");
    // Both values are fresh for each attempt: the verifier stays local and only its hash goes out,
    // and the state ties the callback to this attempt.
    String pkceVerifier = randomValue();
    String state = randomValue();
    // Port 0 takes a free port on the IPv4 loopback address; the redirect URI names that port
    // under localhost, which acceptCallback compares with the Host header.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    int port = server.getAddress().getPort();
    URI redirectUri = URI.create("http://localhost:" + port + CALLBACK_PATH);
    CompletableFuture<String> callback = new CompletableFuture<>();
    // Registered before start so the first callback is handled; only the first completion of the
    // future counts.
    server.createContext(CALLBACK_PATH, exchange -> acceptCallback(exchange, port, state, callback));
    String code;
    try {
      server.start();
      openBrowser.accept(authorizeUri(redirectUri, state, pkceVerifier, scope));
      // Blocks for up to five minutes. A timeout, a refused callback (ExecutionException) or an
      // interruption all leave from here, and the finally stops the server in every case.
      code = callback.get(5, TimeUnit.MINUTES);
    } catch (TimeoutException exception) {
      throw new IOException("La connexion Microsoft a expiré. Réessaie.");
    } catch (ExecutionException exception) {
      throw new IOException("Microsoft a annulé ou refusé la connexion.");
    } finally {
      server.stop(0);
    }
    // redirect_uri repeats the exact value sent to authorize, port included, and code_verifier
    // lets the endpoint check it against the challenge.
    return request(transport, "Microsoft", TOKEN, FORM, encode(Map.of(
        "grant_type", "authorization_code",
        "client_id", clientId,
        "code", code,
        "redirect_uri", redirectUri.toString(),
        "code_verifier", pkceVerifier,
        "scope", scope)), null);
  }

  /**
   * Map.of has no fixed order, so parameter order varies between runs; prompt=select_account makes
   * the account picker appear every time.
   */
  private URI authorizeUri(URI redirectUri, String state, String pkceVerifier, String scope) {
    return URI.create(AUTHORIZE + "?" + encode(Map.of(
        "client_id", clientId,
        "response_type", "code",
        "response_mode", "query",
        "redirect_uri", redirectUri.toString(),
        "scope", scope,
        "code_challenge", challenge(pkceVerifier),
        "code_challenge_method", "S256",
        "state", state,
        "prompt", "select_account")));
  }

  /**
   * The Microsoft response needs a non-blank access_token, or an IOException is thrown; the
   * exchanged token is then fully validated.
   */
  private MinecraftSession minecraftSession(JsonObject microsoftToken)
      throws IOException, InterruptedException {
    return verifyGameToken(tokenExchange.exchange(
        requiredText(microsoftToken, "access_token", "Microsoft")), transport, clientId);
  }

  /** Valide l’ensemble de la chaîne avant de conclure à une connexion réelle. */
  static MinecraftSession verifyGameToken(GameToken gameToken, Transport transport,
      String clientId) throws IOException, InterruptedException {
    String accessToken = gameToken.accessToken();
    long expiresIn = gameToken.expiresIn();
    // The lifetime must be 1 to 604800 seconds (seven days), and the token must use URL-safe or
    // base64 characters with optional trailing '='. For example, 86400 passes and 0 fails.
    if (expiresIn < 1 || expiresIn > 604800 || accessToken == null
        || !accessToken.matches("[A-Za-z0-9._~+/-]+=*")) {
      throw new IOException("Minecraft a renvoyé une session invalide.");
    }
    // Taken before the network checks, so their delay never pushes the recorded expiry later.
    Instant expiresAt = Instant.now().plusSeconds(expiresIn);

    // The license is checked before the profile, so an account without the game fails with the
    // license message.
    verifyEntitlement(transport, accessToken);

    JsonObject profile = request(transport, "Profil Minecraft", MINECRAFT_PROFILE,
        null, null, accessToken);
    String username = requiredText(profile, "name", "Minecraft");
    String uuid = requiredText(profile, "id", "Minecraft");
    try {
      return new MinecraftSession(username, uuid, accessToken, expiresAt, "", clientId);
    } catch (IllegalArgumentException exception) {
      throw new IOException("Minecraft a renvoyé un profil de jeu invalide.");
    }
  }

  /** Conserve l’ancien rafraîchissement si Microsoft ne remplace pas ce secret. */
  static String refreshTokenFrom(JsonObject payload, String previous) {
    JsonElement value = payload.get("refresh_token");
    // Only a JSON string counts; a number, an object, an absent field or a string that fails
    // isOpaqueToken all fall back to previous.
    String candidate = value != null && value.isJsonPrimitive()
        && value.getAsJsonPrimitive().isString() ? value.getAsString() : "";
    return isOpaqueToken(candidate) ? candidate : previous;
  }

  /** Accepte un jeton OAuth opaque sans imposer son format interne. */
  static boolean isOpaqueToken(String value) {
    // The value must be non-empty, at most 262144 chars, and made only of printable ASCII from 33
    // to 126, so "abc def" is refused.
    return value != null && !value.isEmpty() && value.length() <= MAX_RESPONSE
        && value.chars().allMatch(character -> character > 32 && character < 127);
  }

  private static void verifyEntitlement(Transport transport, String gameToken)
      throws IOException, InterruptedException {
    // Each call sends a fresh random requestId, and a missing or non-array items field counts as
    // no confirmation.
    JsonObject payload = request(transport, "Licence Minecraft",
        URI.create(MINECRAFT_SERVICES + "entitlements/license?requestId=" + UUID.randomUUID()),
        null, null, gameToken);
    JsonElement items = payload.get("items");
    if (items == null || !items.isJsonArray()) {
      throw new IOException("Minecraft n’a pas confirmé le droit de jouer.");
    }
    boolean entitled = false;
    // The first object item named game_minecraft or product_minecraft is enough; non-object
    // entries are skipped and an empty array fails.
    for (JsonElement item : items.getAsJsonArray()) {
      if (!item.isJsonObject()) continue;
      String name = optionalText(item.getAsJsonObject(), "name");
      if (name.equals("game_minecraft") || name.equals("product_minecraft")) {
        entitled = true;
        break;
      }
    }
    if (!entitled) {
      throw new IOException("Ce compte ne dispose pas d’une licence active pour Minecraft Java.");
    }
  }


  /**
   * Sends a GET when body is null and a POST with contentType otherwise, with an optional bearer
   * token. Any status other than 200 is an error, and only a 200 body is parsed as a JSON object.
   */
  static JsonObject request(Transport transport, String service, URI uri, String contentType,
      String body, String bearerToken) throws IOException, InterruptedException {
    HttpRequest.Builder builder = HttpRequest.newBuilder(uri)
        .timeout(Duration.ofSeconds(25))
        .header("Accept", JSON);
    if (bearerToken != null) builder.header("Authorization", "Bearer " + bearerToken);
    if (body != null) {
      builder.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
    }
    Response response = transport.send(builder.build());
    if (response.statusCode() != 200) {
      // Only the two token endpoints can turn an error into ReauthenticationRequiredException;
      // every other service gets the generic message.
      if ((uri.equals(TOKEN) || uri.equals(LEGACY_TOKEN))
          && requiresInteraction(response)) {
        throw new ReauthenticationRequiredException();
      }
      throw new IOException(errorMessage(service, uri, response.statusCode()));
    }
    return parseObject(response.body(), service);
  }

  /** Détecte une erreur OAuth exigeant une nouvelle connexion interactive. */
  private static boolean requiresInteraction(Response response) {
    // Only 4xx bodies are inspected, so a 5xx stays a plain IOException, and an unreadable body
    // counts as not needing interaction.
    if (response.statusCode() < 400 || response.statusCode() >= 500) return false;
    try {
      JsonObject payload = parseObject(response.body(), "Microsoft");
      String error = optionalText(payload, "error");
      return error.equals("invalid_grant") || error.equals("interaction_required")
          || error.equals("consent_required");
    } catch (IOException ignored) {
      return false;
    }
  }

  private static String errorMessage(String service, URI uri, int statusCode) {
    // A 404 from the profile endpoint gets its own message; anything else names the service and
    // the status, for example "Microsoft a refusé la connexion (HTTP 400).".
    if (uri.equals(MINECRAFT_PROFILE) && statusCode == 404) {
      return "Ce compte ne possède pas encore de profil Minecraft Java. Crée son profil Minecraft avant de continuer.";
    }
    return service + " a refusé la connexion (HTTP " + statusCode + ").";
  }

  private static JsonObject parseObject(String body, String service) throws IOException {
    try {
      // Malformed JSON and valid non-object JSON, such as an array, both throw a RuntimeException,
      // which is reported as unreadable.
      return JsonParser.parseString(body).getAsJsonObject();
    } catch (RuntimeException exception) {
      throw new IOException(service + " a renvoyé une réponse illisible.");
    }
  }

  static String requiredText(JsonObject object, String field, String service) throws IOException {
    String value = optionalText(object, field);
    if (value.isBlank()) {
      throw new IOException(service + " a renvoyé une réponse incomplète.");
    }
    return value;
  }

  private static String optionalText(JsonObject object, String field) {
    JsonElement value = object.get(field);
    // A JSON null, an array or an object gives ""; a number becomes its text through getAsString.
    return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
  }

  static Transport httpTransport() {
    // Redirects are never followed, so a 3xx reaches request as a non-200 status and fails.
    HttpClient client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(12))
        .followRedirects(HttpClient.Redirect.NEVER)
        .build();
    return request -> {
      CompletableFuture<HttpResponse<byte[]>> future =
          client.sendAsync(request, responseInfo -> boundedBody());
      try {
        // The 30-second limit is above the 25-second request timeout set in request, so that
        // timeout normally fires first and arrives as an ExecutionException.
        HttpResponse<byte[]> response = future.get(30, TimeUnit.SECONDS);
        return new Response(response.statusCode(),
            new String(response.body(), StandardCharsets.UTF_8));
      } catch (InterruptedException exception) {
        future.cancel(true);
        throw exception;
      } catch (TimeoutException exception) {
        future.cancel(true);
        throw new IOException("Le service d’authentification ne répond pas.");
      } catch (ExecutionException exception) {
        // This covers connection failures, the request timeout and the size cap from boundedBody;
        // the cause is not kept.
        throw new IOException("Impossible de lire la réponse du service d’authentification.");
      }
    };
  }

  /**
   * Counts bytes across chunks. For example, chunks of 200 KiB and then 100 KiB reach 300 KiB,
   * which is over 256 KiB, so the second chunk cancels the subscription and fails the body future.
   */
  private static HttpResponse.BodySubscriber<byte[]> boundedBody() {
    HttpResponse.BodySubscriber<byte[]> delegate = HttpResponse.BodySubscribers.ofByteArray();
    return new HttpResponse.BodySubscriber<>() {
      private Flow.Subscription subscription;
      private long bytes;

      @Override public CompletableFuture<byte[]> getBody() {
        return delegate.getBody().toCompletableFuture();
      }
      @Override public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        delegate.onSubscribe(subscription);
      }
      @Override public void onNext(List<ByteBuffer> item) {
        bytes += item.stream().mapToLong(Buffer::remaining).sum();
        if (bytes > MAX_RESPONSE) {
          subscription.cancel();
          delegate.onError(new IOException("Réponse d’authentification trop volumineuse."));
        } else {
          delegate.onNext(item);
        }
      }
      @Override public void onError(Throwable throwable) { delegate.onError(throwable); }
      @Override public void onComplete() { delegate.onComplete(); }
    };
  }

  private static void acceptCallback(HttpExchange exchange, int port, String state,
      CompletableFuture<String> callback) throws IOException {
    try (exchange) {
      if (!"GET".equals(exchange.getRequestMethod()) || !CALLBACK_PATH.equals(exchange.getRequestURI().getRawPath())
          || !("localhost:" + port).equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Host"))) {
        respond(exchange, 404, "Adresse inconnue.");
        return;
      }
      Map<String, String> values;
      try {
        values = decodeQuery(exchange.getRequestURI().getRawQuery());
      } catch (IllegalArgumentException exception) {
        respond(exchange, 400, "Retour de connexion invalide.");
        return;
      }
      // A missing state compares as empty bytes and fails; a mismatch answers 400 without
      // completing the future, so the wait goes on.
      if (!MessageDigest.isEqual(bytes(values.getOrDefault("state", "")), bytes(state))) {
        respond(exchange, 400, "Retour de connexion invalide.");
        return;
      }
      String code = values.get("code");
      if (values.containsKey("error") || code == null || code.isBlank()) {
        // The finally completes the future even if writing the page throws, so the caller does not
        // sit out the five minutes.
        try {
          respond(exchange, 400, "Connexion annulée ou refusée. Tu peux revenir dans TorleFen.");
        } finally {
          callback.completeExceptionally(new IOException("Retour Microsoft sans autorisation."));
        }
        return;
      }
      try {
        respond(exchange, 200, "Retour Microsoft reçu. Tu peux revenir dans TorleFen.");
      } finally {
        callback.complete(code);
      }
    }
  }

  private static void respond(HttpExchange exchange, int status, String message) throws IOException {
    byte[] body = bytes("<!doctype html><html lang=\"fr\"><meta charset=\"utf-8\">"
        + "<title>TorleFen</title><h1>TorleFen</h1><p>" + message + "</p></html>");
    Headers headers = exchange.getResponseHeaders();
    headers.set("Content-Type", "text/html; charset=UTF-8");
    headers.set("Cache-Control", "no-store");
    headers.set("Referrer-Policy", "no-referrer");
    headers.set("Content-Security-Policy", "default-src 'none'; frame-ancestors 'none'; base-uri 'none'");
    // The length is the byte count rather than the char count, because the page holds accented
    // UTF-8 text.
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
  }

  static Map<String, String> decodeQuery(String raw) {
    // Refuses null or more than 8192 chars; the caller turns every IllegalArgumentException into a
    // 400.
    if (raw == null || raw.length() > 8192) throw new IllegalArgumentException("Paramètres de retour absents ou trop longs.");
    Map<String, String> values = new HashMap<>();
    for (String pair : raw.split("&")) {
      String[] parts = pair.split("=", 2);
      // A pair without '=' or a repeated decoded name throws, as with "code=a&code=b" or "state";
      // "a=" is accepted with an empty value.
      if (parts.length != 2 || values.putIfAbsent(
          URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8)) != null) {
        throw new IllegalArgumentException("Paramètres de retour ambigus.");
      }
    }
    return values;
  }

  static String encode(Map<String, String> values) {
    return values.entrySet().stream()
        .map(entry -> URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)
            + '=' + URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8))
        .collect(Collectors.joining("&"));
  }

  private static byte[] bytes(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  static String randomValue() {
    // 32 random bytes give 43 base64url characters without padding, since 256 bits at 6 bits per
    // character rounds up to 43.
    byte[] value = new byte[32];
    RANDOM.nextBytes(value);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
  }

  /**
   * Takes the SHA-256 of the verifier's UTF-8 bytes and encodes it as base64url without padding,
   * which always gives 43 characters; authorizeUri sends this under S256.
   */
  static String challenge(String verifier) {
    try {
      return Base64.getUrlEncoder().withoutPadding().encodeToString(
          MessageDigest.getInstance("SHA-256").digest(bytes(verifier)));
    } catch (NoSuchAlgorithmException exception) {
      throw new AssertionError(exception);
    }
  }
}
