package fr.torlefen.launcher.ui;

import static fr.torlefen.launcher.Fx.await;
import static fr.torlefen.launcher.Fx.button;
import static fr.torlefen.launcher.Fx.get;
import static fr.torlefen.launcher.Fx.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.torlefen.launcher.Fx;
import fr.torlefen.launcher.auth.OpenAuthMicrosoftSignIn;
import fr.torlefen.launcher.auth.RememberedMicrosoftSession;

import java.nio.file.Path;

import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.signin.SignInServer;

/** Sign-in from the window against the stand-in, whose licence check always refuses. */
class SignInTest {
  private static final String REFUSED =
      "Ce compte ne dispose pas d’une licence active pour Minecraft Java.";
  private static SignInServer signIn;
  @TempDir Path folder;
  private Stage stage;

  @BeforeAll
  static void start() throws Exception {
    signIn = new SignInServer(0);
    signIn.settings().forEach(System::setProperty);
    Fx.start();
  }

  @AfterAll
  static void stop() {
    signIn.close();
  }

  @AfterEach
  void close() throws Exception {
    get(() -> { stage.close(); return null; });
  }

  /** Opens the window as the program does, which at once tries the remembered token. */
  private Scene open() throws Exception {
    stage = get(() -> {
      Stage window = new Stage();
      new LauncherWindow(folder).start(window);
      return window;
    });
    return stage.getScene();
  }

  private RememberedMicrosoftSession remembered() {
    return new RememberedMicrosoftSession(folder);
  }

  @Test
  void unknownStoredTokenIsDropped() throws Exception {
    remembered().save(OpenAuthMicrosoftSignIn.STORAGE_ID, "jeton-inconnu");
    Scene scene = open();
    await("Connecte-toi avec ton compte Microsoft.", () -> status(scene));
    assertFalse(remembered().exists());
  }

  @Test
  void browserSignInEndsAtTheLicenceRefusal() throws Exception {
    Scene scene = open();
    await("Connecte-toi avec ton compte Microsoft.", () -> status(scene));
    get(() -> { button(scene, "Se connecter avec Microsoft").fire(); return null; });
    await(REFUSED, () -> status(scene));
    assertFalse(remembered().exists());
    assertTrue(get(() -> button(scene, "Se connecter avec Microsoft").isVisible()));
  }

  @Test
  void issuedStoredTokenIsRefreshedThenRefusedAndKept() throws Exception {
    String token = signIn.issueRefreshToken();
    remembered().save(OpenAuthMicrosoftSignIn.STORAGE_ID, token);
    Scene scene = open();
    await(REFUSED, () -> status(scene));
    assertEquals(token, remembered().load(OpenAuthMicrosoftSignIn.STORAGE_ID));
    assertTrue(get(() -> button(scene, "Se connecter avec Microsoft").isVisible()));
  }
}
