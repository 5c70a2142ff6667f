/*
 * Trades a Microsoft access token for a Minecraft game token: the token buys an Xbox Live user
 * token, that one an XSTS token for the game services, and the pair "XBL3.0 x=<user hash>;<XSTS>"
 * a game token at login_with_xbox. exchange is for tokens from the identity platform, which Xbox
 * Live wants prefixed with "d=", exchangeLegacy for the live.com tokens OpenAuthMicrosoftSignIn
 * gets, sent as they are. The addresses are settings so that a run can point them elsewhere.
 */
package fr.torlefen.launcher.auth;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;

final class OpenAuthTokenExchange implements MicrosoftAuth.TokenExchange {
  private static final URI XBOX_USER = URI.create(System.getProperty(
      "torlefen.xboxUserAuth", "https://user.auth.xboxlive.com/") + "user/authenticate");
  private static final URI XSTS = URI.create(System.getProperty(
      "torlefen.xboxXsts", "https://xsts.auth.xboxlive.com/") + "xsts/authorize");
  private static final URI LOGIN_WITH_XBOX =
      URI.create(MicrosoftAuth.MINECRAFT_SERVICES + "authentication/login_with_xbox");
  private static final String JSON = "application/json";

  private final MicrosoftAuth.Transport transport = MicrosoftAuth.httpTransport();

  @Override
  public MicrosoftAuth.GameToken exchange(String microsoftAccessToken)
      throws IOException, InterruptedException {
    return exchangeTicket("d=" + microsoftAccessToken);
  }

  MicrosoftAuth.GameToken exchangeLegacy(String microsoftAccessToken)
      throws IOException, InterruptedException {
    return exchangeTicket(microsoftAccessToken);
  }

  private MicrosoftAuth.GameToken exchangeTicket(String rpsTicket)
      throws IOException, InterruptedException {
    JsonObject properties = new JsonObject();
    properties.addProperty("AuthMethod", "RPS");
    properties.addProperty("SiteName", "user.auth.xboxlive.com");
    properties.addProperty("RpsTicket", rpsTicket);
    JsonObject user = post("Xbox Live", XBOX_USER, properties, "http://auth.xboxlive.com");

    JsonArray userTokens = new JsonArray();
    userTokens.add(MicrosoftAuth.requiredText(user, "Token", "Xbox Live"));
    properties = new JsonObject();
    properties.addProperty("SandboxId", "RETAIL");
    properties.add("UserTokens", userTokens);
    JsonObject xsts = post("Xbox Live", XSTS, properties, "rp://api.minecraftservices.com/");

    JsonObject login = new JsonObject();
    login.addProperty("identityToken", "XBL3.0 x=" + userHash(xsts) + ";"
        + MicrosoftAuth.requiredText(xsts, "Token", "Xbox Live"));
    JsonObject game = MicrosoftAuth.request(
        transport, "Minecraft", LOGIN_WITH_XBOX, JSON, login.toString(), null);
    String expiresIn = MicrosoftAuth.requiredText(game, "expires_in", "Minecraft");
    try {
      return new MicrosoftAuth.GameToken(
          MicrosoftAuth.requiredText(game, "access_token", "Minecraft"),
          Long.parseLong(expiresIn));
    } catch (NumberFormatException exception) {
      throw new IOException("Minecraft a renvoyé une session invalide.");
    }
  }

  private JsonObject post(String service, URI uri, JsonObject properties, String relyingParty)
      throws IOException, InterruptedException {
    JsonObject body = new JsonObject();
    body.add("Properties", properties);
    body.addProperty("RelyingParty", relyingParty);
    body.addProperty("TokenType", "JWT");
    return MicrosoftAuth.request(transport, service, uri, JSON, body.toString(), null);
  }

  /** DisplayClaims.xui[0].uhs, the user hash that goes with the XSTS token. */
  private static String userHash(JsonObject xsts) throws IOException {
    try {
      return MicrosoftAuth.requiredText(xsts.getAsJsonObject("DisplayClaims")
          .getAsJsonArray("xui").get(0).getAsJsonObject(), "uhs", "Xbox Live");
    } catch (RuntimeException exception) {
      throw new IOException("Xbox Live a renvoyé une réponse incomplète.");
    }
  }
}
