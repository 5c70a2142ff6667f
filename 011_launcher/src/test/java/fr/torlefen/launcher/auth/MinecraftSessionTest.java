package fr.torlefen.launcher.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class MinecraftSessionTest {
  private static final String ID = "0123456789abcdef0123456789abcdef";

  @Test
  void refusesAnInvalidProfileAndHidesTheToken() {
    Instant expiry = Instant.now();
    assertThrows(IllegalArgumentException.class,
        () -> new MinecraftSession("Joueur avec espaces", ID, "jeton", expiry, "", ""));
    assertThrows(IllegalArgumentException.class,
        () -> new MinecraftSession("Joueur", "pas-un-identifiant", "jeton", expiry, "", ""));
    MinecraftSession session = new MinecraftSession("Joueur_1", ID, "jeton-secret", expiry, "", "");
    assertFalse(session.toString().contains("jeton-secret"));
    assertFalse(new MicrosoftAuth.SignIn(session, "r").toString().contains("jeton-secret"));
  }
}
