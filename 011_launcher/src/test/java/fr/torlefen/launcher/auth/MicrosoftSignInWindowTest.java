package fr.torlefen.launcher.auth;

import static fr.torlefen.launcher.Fx.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.torlefen.launcher.Fx;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MicrosoftSignInWindowTest {
  @BeforeAll
  static void start() throws Exception {
    Fx.start();
  }

  @Test
  void closingTheWindowFailsTheSignIn() throws Exception {
    CompletableFuture<URI> result = CompletableFuture.supplyAsync(() -> {
      try {
        return MicrosoftSignInWindow.authorize(URI.create("about:blank"));
      } catch (IOException | InterruptedException exception) {
        throw new IllegalStateException(exception);
      }
    });
    Stage window = null;
    while (window == null) {
      Thread.sleep(50);
      window = get(() -> Window.getWindows().stream()
          .filter(open -> open instanceof Stage stage && "Connexion Microsoft".equals(stage.getTitle()))
          .map(Stage.class::cast).findFirst().orElse(null));
    }
    Stage signInWindow = window;
    get(() -> { signInWindow.close(); return null; });
    ExecutionException failure =
        assertThrows(ExecutionException.class, () -> result.get(30, TimeUnit.SECONDS));
    assertEquals("Microsoft a annulé ou refusé la connexion.",
        failure.getCause().getCause().getMessage());
  }
}
