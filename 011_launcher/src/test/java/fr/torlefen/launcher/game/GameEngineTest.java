package fr.torlefen.launcher.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gamefiles.GameFilesServer;

class GameEngineTest {
  private static GameFilesServer gameFiles;
  @TempDir Path folder;

  @BeforeAll
  static void start() throws Exception {
    gameFiles = new GameFilesServer(0);
    gameFiles.settings().forEach(System::setProperty);
  }

  @AfterAll
  static void stop() {
    gameFiles.close();
  }

  @Test
  void prepareFetchesAgainOnlyAFileThatNoLongerMatches() throws Exception {
    GameEngine engine = new GameEngine(folder);
    engine.prepare(message -> { });
    Path mod = folder.resolve("mods/survie-moddee-1.0.jar");
    byte[] served = Files.readAllBytes(mod);
    Files.write(mod, new byte[] {1, 2, 3});

    List<String> messages = new ArrayList<>();
    engine.prepare(messages::add);
    assertEquals(List.of("Téléchargement 1/1 : survie-moddee-1.0.jar"),
        messages.stream().filter(message -> message.startsWith("Téléchargement")).toList());
    assertArrayEquals(served, Files.readAllBytes(mod));
  }

  @Test
  void launchPassesTheSessionToTheGameButNeverToProgress() throws Exception {
    GameEngine engine = new GameEngine(folder);
    engine.prepare(message -> { });
    List<String> messages = new ArrayList<>();
    Process game = engine.launch(new GameSession("Joueur", "0123456789abcdef0123456789abcdef",
        "jeton-secret", "xuid-1", "client-1"), messages::add);
    try {
      String command = String.join(" ", game.info().arguments().orElseThrow());
      assertTrue(command.contains("stubs.gamefiles.StandInGame --username Joueur --version "
          + "neoforge-21.1.268 --gameDir " + folder), command);
      assertTrue(command.contains("--accessToken jeton-secret"), command);
      assertTrue(command.endsWith("--fml.neoForgeVersion 21.1.268 --fml.mcVersion 1.21.1 "
          + "--launchTarget forgeclient"), command);
      // The demo argument only applies to a launcher offering that feature.
      assertFalse(command.contains("--demo"), command);
      assertFalse(String.join("\n", messages).contains("jeton-secret"));
    } finally {
      game.destroy();
    }
  }
}
