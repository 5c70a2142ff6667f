/*
 * The values GameEngine.launch hands to the game: the player's name and profile id, the game token,
 * the Xbox user id and the client id. toString leaves the token out.
 */
package fr.torlefen.launcher.game;

public record GameSession(String username, String uuid, String accessToken, String xuid,
    String clientId) {
  @Override public String toString() {
    return "GameSession[username=" + username + ", uuid=" + uuid + "]";
  }
}
