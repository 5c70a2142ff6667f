package fr.torlefen.launcher.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.signin.SignInServer;

class OpenAuthTokenExchangeTest {
  private static SignInServer signIn;

  @BeforeAll
  static void start() throws Exception {
    signIn = new SignInServer(0);
    signIn.settings().forEach(System::setProperty);
  }

  @AfterAll
  static void stop() {
    signIn.close();
  }

  @Test
  void aMicrosoftTokenXboxLiveRefusesStopsTheSignIn() {
    // The browser step ends at the callback with the right state but a token nobody issued.
    OpenAuthMicrosoftSignIn.Browser browser = url -> {
      String state = MicrosoftAuth.decodeQuery(url.getRawQuery()).get("state");
      return URI.create(OpenAuthMicrosoftSignIn.REDIRECT + "#access_token=inconnu"
          + "&token_type=bearer&refresh_token=r&state=" + state);
    };
    OpenAuthMicrosoftSignIn signInFlow = new OpenAuthMicrosoftSignIn(browser,
        MicrosoftAuth.httpTransport(), new OpenAuthTokenExchange()::exchangeLegacy);
    IOException failure = assertThrows(IOException.class, signInFlow::authenticate);
    assertEquals("Xbox Live a refusé la connexion (HTTP 401).", failure.getMessage());
  }
}
