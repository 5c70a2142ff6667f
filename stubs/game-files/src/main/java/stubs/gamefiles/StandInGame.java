/*
 * STAND-IN for the Minecraft client that the launcher starts (the game is not rebuilt here).
 * GameFilesServer puts this class into the client jar it serves, so the launcher's real launch
 * path starts it: it prints its arguments, the access token masked, then stays alive until its
 * input closes or ten minutes have passed.
 */
package stubs.gamefiles;

import java.io.IOException;

public final class StandInGame {
  private StandInGame() {
  }

  public static void main(String[] args) throws IOException {
    StringBuilder shown = new StringBuilder("Jeu de remplacement lancé :");
    for (int i = 0; i < args.length; i++) {
      boolean secret = i > 0 && args[i - 1].equals("--accessToken");
      shown.append(' ').append(secret ? "***" : args[i]);
    }
    System.out.println(shown);
    Thread timeout = new Thread(() -> {
      try {
        Thread.sleep(600_000);
      } catch (InterruptedException ignored) {
        // exits anyway
      }
      System.exit(0);
    });
    timeout.setDaemon(true);
    timeout.start();
    while (System.in.read() >= 0) {
      // waits for the input to close
    }
  }
}
