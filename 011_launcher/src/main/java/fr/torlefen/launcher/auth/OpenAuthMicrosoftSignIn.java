/*
 * Signs a user in to Microsoft through a browser step and turns the resulting Microsoft token into
 * a verified game sign-in. authenticate builds an authorization address with a fresh state value,
 * lets the Browser return the location the sign-in ended on, checks that location in parseCallback
 * and hands its tokens to signIn. refresh instead posts a refresh-token grant through the
 * transport and feeds the reply to the same signIn step. signIn exchanges the access token through
 * the TokenExchange, verifies the result and pairs it with the refresh token to keep.
 */
package fr.torlefen.launcher.auth;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class OpenAuthMicrosoftSignIn {
  /**
   * Key under which LauncherWindow saves, loads, replaces and clears the refresh token in its
   * remembered session store.
   */
  public static final String STORAGE_ID = "800370a6-251a-4586-88af-b92c0bd19415";

  /**
   * Sent as redirect_uri in every request and also the only location parseCallback accepts, so
   * changing it changes both sides together.
   */
  static final URI REDIRECT = URI.create("https://login.live.com/oauth20_desktop.srf");

  private static final String FORM = "application/x-www-form-urlencoded";

  private final Browser browser;
  private final MicrosoftAuth.Transport transport;
  private final MicrosoftAuth.TokenExchange tokenExchange;

  public OpenAuthMicrosoftSignIn() {
    this(
        MicrosoftSignInWindow::authorize,
        MicrosoftAuth.httpTransport(),
        new OpenAuthTokenExchange()::exchangeLegacy);
  }

  /**
   * Each dependency is required non-null here, so the sign-in methods never check them; the public
   * constructor supplies the sign-in window, the HTTP transport and the legacy token exchange.
   */
  OpenAuthMicrosoftSignIn(
      Browser browser,
      MicrosoftAuth.Transport transport,
      MicrosoftAuth.TokenExchange tokenExchange) {
    this.browser = Objects.requireNonNull(browser);
    this.transport = Objects.requireNonNull(transport);
    this.tokenExchange = Objects.requireNonNull(tokenExchange);
  }

  public MicrosoftAuth.SignIn authenticate() throws IOException, InterruptedException {
    // A new state value per attempt; parseCallback rejects any callback that does not echo this
    // exact value.
    String state = MicrosoftAuth.randomValue();
    // Copied into a HashMap because Map.of returns an immutable map and the extra entries must be
    // added.
    Map<String, String> parameters = new HashMap<>(legacyParameters());
    parameters.put("state", state);
    parameters.put("prompt", "select_account");
    URI authorizationUrl =
        URI.create(
            MicrosoftAuth.AUTHORIZE + "?"
                + MicrosoftAuth.encode(parameters));
    Callback callback = parseCallback(browser.authorize(authorizationUrl), state);
    return signIn(callback.accessToken(), callback.refreshToken());
  }

  public MicrosoftAuth.SignIn refresh(String refreshToken)
      throws IOException, InterruptedException {
    // A stored token that fails the opaque-token check is never sent; the
    // ReauthenticationRequiredException tells the caller to drop it and sign in again.
    if (!MicrosoftAuth.isOpaqueToken(refreshToken)) {
      throw new MicrosoftAuth.ReauthenticationRequiredException();
    }
    Map<String, String> parameters = new HashMap<>(legacyParameters());
    parameters.put("grant_type", "refresh_token");
    parameters.put("refresh_token", refreshToken);
    JsonObject response =
        MicrosoftAuth.request(
            transport,
            "Microsoft",
            MicrosoftAuth.LEGACY_TOKEN,
            FORM,
            MicrosoftAuth.encode(parameters),
            null);
    // The previous refresh token is passed to refreshTokenFrom together with the response, which
    // decides the token to keep.
    return signIn(
        MicrosoftAuth.requiredText(response, "access_token", "Microsoft"),
        MicrosoftAuth.refreshTokenFrom(response, refreshToken));
  }

  private MicrosoftAuth.SignIn signIn(String accessToken, String refreshToken)
      throws IOException, InterruptedException {
    // Checked before the exchange so a malformed token from either the callback or the refresh
    // reply is never forwarded.
    if (!MicrosoftAuth.isOpaqueToken(accessToken)) {
      throw new IOException("Microsoft a renvoyé un jeton de connexion invalide.");
    }
    MicrosoftAuth.GameToken gameToken = tokenExchange.exchange(accessToken);
    return new MicrosoftAuth.SignIn(
        MicrosoftAuth.verifyGameToken(gameToken, transport, ""), refreshToken);
  }

  private static Map<String, String> legacyParameters() {
    return Map.of(
        "client_id",
        "YOUR_CLIENT_ID",
        "redirect_uri",
        REDIRECT.toString(),
        "scope",
        "service::user.auth.xboxlive.com::MBI_SSL",
        "response_type",
        "token");
  }

  /**
   * Scheme and authority compare ignoring letter case, the path exactly; query and fragment are
   * not looked at here, so an upper-case host still matches while a path in different case does
   * not.
   */
  static boolean isCallbackLocation(URI location) {
    return location != null
        && REDIRECT.getScheme().equalsIgnoreCase(location.getScheme())
        && REDIRECT.getRawAuthority().equalsIgnoreCase(location.getRawAuthority())
        && REDIRECT.getRawPath().equals(location.getRawPath());
  }

  private static Callback parseCallback(URI location, String expectedState) throws IOException {
    // The tokens must arrive in the fragment; a callback carrying any query string is refused
    // outright.
    if (!isCallbackLocation(location) || location.getRawQuery() != null) {
      throw new IOException("L’adresse de retour Microsoft est invalide.");
    }
    Map<String, String> response;
    try {
      response = MicrosoftAuth.decodeQuery(location.getRawFragment());
    } catch (IllegalArgumentException e) {
      throw new IOException("Microsoft a renvoyé une réponse de connexion invalide.");
    }
    // Compared with MessageDigest.isEqual, whose running time does not depend on where the bytes
    // differ, and a missing state is compared as an empty string. State is checked before error,
    // so even an error reply with the wrong state reports a verification failure.
    if (!MessageDigest.isEqual(
        response.getOrDefault("state", "").getBytes(StandardCharsets.UTF_8),
        expectedState.getBytes(StandardCharsets.UTF_8))) {
      throw new IOException("Impossible de vérifier la réponse de connexion Microsoft.");
    }
    if (response.containsKey("error")) {
      throw new IOException("Microsoft a annulé ou refusé la connexion.");
    }
    // token_type must be Bearer in any letter case; a missing type is rejected too, because
    // equalsIgnoreCase returns false for null.
    if (!"Bearer".equalsIgnoreCase(response.get("token_type"))) {
      throw new IOException("Microsoft a renvoyé un type de jeton inattendu.");
    }
    // A refresh token that fails the opaque check becomes an empty string, which LauncherWindow
    // treats as nothing to remember.
    String refreshToken = response.get("refresh_token");
    return new Callback(
        response.get("access_token"),
        MicrosoftAuth.isOpaqueToken(refreshToken) ? refreshToken : "");
  }

  /**
   * Opens the given authorization address and returns the location the sign-in ended on; the
   * package-private constructor lets another implementation replace the window.
   */
  @FunctionalInterface
  interface Browser {
    URI authorize(URI authorizationUrl) throws IOException, InterruptedException;
  }

  private record Callback(String accessToken, String refreshToken) {
    /**
     * Replaces the record's generated toString, which would print both tokens, with fixed text.
     */
    @Override
    public String toString() {
      return "OpenAuth Microsoft callback";
    }
  }
}
