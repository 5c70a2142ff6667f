package fr.torlefen.launcher.ui;

import static fr.torlefen.launcher.Fx.await;
import static fr.torlefen.launcher.Fx.button;
import static fr.torlefen.launcher.Fx.get;
import static fr.torlefen.launcher.Fx.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.launcher.Fx;
import fr.torlefen.launcher.auth.MinecraftSession;
import fr.torlefen.launcher.auth.OpenAuthMicrosoftSignIn;
import fr.torlefen.launcher.auth.RememberedMicrosoftSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gamefiles.GameFilesServer;

/** The window's jobs; Install and Play start behind the licence check, with setSession. */
class LauncherWindowTest {
  private static GameFilesServer gameFiles;
  @TempDir Path folder;

  @BeforeAll
  static void start() throws Exception {
    gameFiles = new GameFilesServer(0);
    gameFiles.settings().forEach(System::setProperty);
    Fx.start();
  }

  @AfterAll
  static void stop() {
    ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    gameFiles.close();
  }

  private static MinecraftSession session() {
    return new MinecraftSession("Joueur", "0123456789abcdef0123456789abcdef", "jeton-de-jeu",
        Instant.now().plusSeconds(3600), "", "");
  }

  /** The scene as the window builds it, signed in, without the sign-in attempt of start. */
  private Scene signedIn() throws Exception {
    return get(() -> {
      LauncherWindow window = new LauncherWindow(folder);
      Scene scene = window.createScene();
      window.setSession(session());
      return scene;
    });
  }

  @Test
  void opensSignedOutAskingToSignIn() throws Exception {
    Stage stage = get(() -> {
      Stage window = new Stage();
      new LauncherWindow(folder).start(window);
      return window;
    });
    Scene scene = stage.getScene();
    await("Connecte-toi avec ton compte Microsoft.", () -> status(scene));
    assertEquals("TorleFen Launcher", get(stage::getTitle));
    assertTrue(get(() -> button(scene, "Se connecter avec Microsoft").isVisible()));
    assertFalse(get(() -> button(scene, "Jouer").isVisible()));
    get(() -> { stage.close(); return null; });
  }

  @Test
  void installPreparesProfileAndMods() throws Exception {
    Scene scene = signedIn();
    get(() -> { button(scene, "Installer le profil").fire(); return null; });
    await("Le profil NeoForge et les mods sont prêts.", () -> status(scene));
    assertTrue(Files.isRegularFile(folder.resolve("jeu/mods/survie-moddee-1.0.jar")));
  }

  @Test
  void playStartsTheGameOnceWhileItRuns() throws Exception {
    Scene scene = signedIn();
    get(() -> { button(scene, "Jouer").fire(); return null; });
    await("Minecraft est lancé. Appuie sur une touche à l’écran de Noël.", () -> status(scene));
    ProcessHandle game = ProcessHandle.current().children()
        .filter(child -> child.info().arguments().map(arguments ->
            String.join(" ", arguments).contains("stubs.gamefiles.StandInGame --username Joueur"))
            .orElse(false))
        .findFirst().orElseThrow();
    assertTrue(game.isAlive());

    get(() -> { button(scene, "Jouer").fire(); return null; });
    assertEquals("Minecraft est déjà ouvert.", get(() -> status(scene)));
    game.destroy();
  }

  @Test
  void signOutClearsTheStoredToken() throws Exception {
    RememberedMicrosoftSession remembered = new RememberedMicrosoftSession(folder);
    remembered.save(OpenAuthMicrosoftSignIn.STORAGE_ID, "jeton-de-renouvellement");
    Scene scene = signedIn();
    get(() -> { button(scene, "Se déconnecter").fire(); return null; });
    assertEquals("Déconnecté. Connecte-toi avec Microsoft pour jouer.", get(() -> status(scene)));
    assertFalse(remembered.exists());
    assertFalse(get(() -> button(scene, "Se déconnecter").isVisible()));
  }
}
