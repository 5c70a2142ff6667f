/*
 * The browser step of OpenAuthMicrosoftSignIn: a JavaFX window with a WebView that opens the
 * authorization address and waits until the page moves to the callback location, whose fragment
 * holds the tokens. The window is built on the JavaFX thread while the calling worker waits.
 * Closing the window fails the sign-in, and interrupting the worker closes the window.
 */
package fr.torlefen.launcher.auth;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

final class MicrosoftSignInWindow {
  private MicrosoftSignInWindow() {
  }

  /** Returns the location the sign-in ended on; must not be called on the JavaFX thread. */
  static URI authorize(URI authorizationUrl) throws IOException, InterruptedException {
    CompletableFuture<URI> callback = new CompletableFuture<>();
    CompletableFuture<Stage> window = new CompletableFuture<>();
    Platform.runLater(() -> {
      WebView view = new WebView();
      WebEngine engine = view.getEngine();
      Stage stage = new Stage();
      stage.setTitle("Connexion Microsoft");
      stage.setScene(new Scene(view, 500, 650));
      // The callback location is never loaded: the tokens are read from the address itself.
      engine.locationProperty().addListener((observable, previous, location) -> {
        URI uri = toUri(location);
        if (OpenAuthMicrosoftSignIn.isCallbackLocation(uri) && callback.complete(uri)) {
          engine.getLoadWorker().cancel();
          stage.close();
        }
      });
      stage.setOnHidden(event -> callback.completeExceptionally(
          new IOException("Microsoft a annulé ou refusé la connexion.")));
      window.complete(stage);
      stage.show();
      engine.load(authorizationUrl.toString());
    });
    try {
      return callback.get();
    } catch (ExecutionException exception) {
      throw (IOException) exception.getCause();
    } finally {
      window.thenAccept(stage -> Platform.runLater(stage::close));
    }
  }

  private static URI toUri(String location) {
    try {
      return location == null ? null : URI.create(location);
    } catch (IllegalArgumentException exception) {
      return null;
    }
  }
}
