/*
 * The signed-in Minecraft Java profile and its game token, as MicrosoftAuth builds it once the
 * token, the license and the profile have been checked. An invalid profile is refused with an
 * IllegalArgumentException, which MicrosoftAuth reports as an invalid game profile.
 */
package fr.torlefen.launcher.auth;

import java.time.Instant;
import java.util.Objects;
import java.util.regex.Pattern;

/** Profil Minecraft et jeton de jeu ; toString n’écrit jamais le jeton. */
public record MinecraftSession(String username, String uuid, String accessToken,
    Instant expiresAt, String xuid, String clientId) {
  /** A player name is 1 to 16 letters, digits or underscores. */
  private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
  /** The profile id comes as 32 hex digits, without dashes. */
  private static final Pattern UUID = Pattern.compile("(?i)[0-9a-f]{32}");

  /** xuid and clientId may be empty, as the sign-in paths pass them. */
  public MinecraftSession {
    Objects.requireNonNull(accessToken, "accessToken");
    Objects.requireNonNull(expiresAt, "expiresAt");
    Objects.requireNonNull(xuid, "xuid");
    Objects.requireNonNull(clientId, "clientId");
    if (username == null || !USERNAME.matcher(username).matches()) {
      throw new IllegalArgumentException("Nom de joueur invalide.");
    }
    if (uuid == null || !UUID.matcher(uuid).matches()) {
      throw new IllegalArgumentException("Identifiant de profil invalide.");
    }
  }

  @Override public String toString() {
    return "MinecraftSession[username=" + username + ", uuid=" + uuid + ", expiresAt=" + expiresAt
        + "]";
  }
}
