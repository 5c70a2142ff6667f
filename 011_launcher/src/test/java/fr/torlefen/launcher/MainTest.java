package fr.torlefen.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gamefiles.GameFilesServer;

class MainTest {
  @TempDir Path folder;

  private record Run(int exit, String out, String err) {}

  /** Runs Main in its own JVM, as the command line does, with the given settings. */
  private Run main(Map<String, String> settings, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path")));
    settings.forEach((name, value) -> command.add("-D" + name + "=" + value));
    command.add(Main.class.getName());
    command.addAll(List.of(args));
    Path out = folder.resolve("out.txt");
    Path err = folder.resolve("err.txt");
    Process process = new ProcessBuilder(command)
        .redirectOutput(out.toFile()).redirectError(err.toFile()).start();
    assertTrue(process.waitFor(60, TimeUnit.SECONDS), "Main did not end");
    return new Run(process.exitValue(), Files.readString(out), Files.readString(err));
  }

  @Test
  void versionPrintsTheVersion() {
    PrintStream original = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    try {
      Main.main(new String[] {"--version"});
    } finally {
      System.setOut(original);
    }
    assertEquals("TorleFen Java 1.3.1", out.toString(StandardCharsets.UTF_8).trim());
  }

  @Test
  void otherArgumentsPrintUsageAndExit2() throws Exception {
    Run run = main(Map.of(), "--prepare");
    assertEquals(2, run.exit());
    assertEquals("Usage : java -jar TorleFenLauncher.jar [--version | --prepare DOSSIER]",
        run.err().trim());
  }

  @Test
  void prepareFillsTheFolderThenOnlyChecks() throws Exception {
    Path game = folder.resolve("jeu");
    try (GameFilesServer server = new GameFilesServer(0)) {
      Run first = main(server.settings(), "--prepare", game.toString());
      assertEquals(0, first.exit(), first.err());
      assertTrue(first.out().contains("Téléchargement 4/4"), first.out());
      for (String file : List.of("versions/1.21.1/1.21.1.json", "versions/1.21.1/1.21.1.jar",
          "versions/neoforge-21.1.268/neoforge-21.1.268.json", "assets/indexes/17.json",
          "libraries/stubs/bibliotheque/1.0/bibliotheque-1.0.jar", "mods/survie-moddee-1.0.jar")) {
        assertTrue(Files.isRegularFile(game.resolve(file)), file);
      }

      Run second = main(server.settings(), "--prepare", game.toString());
      assertEquals(0, second.exit(), second.err());
      assertFalse(second.out().contains("Téléchargement"), second.out());
      assertTrue(second.out().contains("sont à jour"), second.out());
    }
  }

  @Test
  void prepareWithoutServerFailsWithExit1() throws Exception {
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    Run run = main(Map.of("torlefen.gameFiles", "http://127.0.0.1:" + closedPort + "/"),
        "--prepare", folder.resolve("jeu").toString());
    assertEquals(1, run.exit());
    assertEquals("La préparation a échoué. Vérifie la connexion et l’espace disque, puis réessaie.",
        run.err().trim());
  }
}
