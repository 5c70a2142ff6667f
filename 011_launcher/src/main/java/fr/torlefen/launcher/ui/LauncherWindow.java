/*
 * JavaFX window that signs the player in with Microsoft, keeps the resulting session and prepares
 * or launches the game with it. Every long action runs as a Task through startTask, which allows
 * one task at a time, binds the status label to the task's messages and disables the buttons;
 * finishTask undoes this on the JavaFX thread and refreshes the account view. The session field is
 * shared by the sign-in, play and prepare paths: connect sets it, requireSession clears and renews
 * it near expiry, and showAccount decides from it which buttons appear.
 */
package fr.torlefen.launcher.ui;

import fr.torlefen.launcher.auth.MicrosoftAuth;
import fr.torlefen.launcher.auth.MinecraftSession;
import fr.torlefen.launcher.auth.OpenAuthMicrosoftSignIn;
import fr.torlefen.launcher.auth.RememberedMicrosoftSession;
import fr.torlefen.launcher.game.GameEngine;
import fr.torlefen.launcher.game.GameSession;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.function.Function;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public final class LauncherWindow extends Application {
  /**
   * Holds the refresh token under OpenAuthMicrosoftSignIn.STORAGE_ID; whether it exists also
   * decides if the disconnect button shows without a session.
   */
  private final RememberedMicrosoftSession remembered;
  private final GameEngine game;

  private final Label status = new Label();
  private final Label accountState = new Label();
  private final ProgressBar progress = new ProgressBar();
  private final Button play = new Button("Jouer");
  private final Button prepare = new Button("Installer le profil");
  private final Button connect = new Button("Se connecter avec Microsoft");
  private final Button disconnect = new Button("Se déconnecter");
  /**
   * Null while signed out; written only on the JavaFX thread, with play copying it before handing
   * it to a worker.
   */
  private MinecraftSession session;
  /**
   * The running task, or null; startTask drops any new request while it is set.
   */
  private Task<?> active;
  /**
   * Last launched game process, kept so play can refuse a second launch while it is alive.
   */
  private Process minecraft;

  public LauncherWindow() {
    this(defaultDirectory());
  }

  /**
   * The remembered session and the game files share one directory, the game in its jeu subfolder.
   */
  LauncherWindow(Path launcherDirectory) {
    remembered = new RememberedMicrosoftSession(launcherDirectory);
    game = new GameEngine(launcherDirectory.resolve("jeu"));
  }

  private static Path defaultDirectory() {
    // LOCALAPPDATA is used when set and not blank, otherwise user.home/.local/share; either way
    // the result ends in TorleFenJava.
    String localAppData = System.getenv("LOCALAPPDATA");
    Path base =
        localAppData != null && !localAppData.isBlank()
            ? Path.of(localAppData)
            : Path.of(System.getProperty("user.home"), ".local", "share");
    return base.resolve("TorleFenJava");
  }

  @Override
  public void start(Stage stage) {
    stage.setScene(createScene());
    stage.getIcons().add(new Image(asset("logo.png")));
    stage.setTitle("TorleFen Launcher");
    stage.setMinWidth(760);
    stage.setMinHeight(505);
    // Closing the window cancels the running task with interruption; the worker is a daemon
    // thread, so it never keeps the JVM alive on its own.
    stage.setOnCloseRequest(
        event -> {
          if (active != null) active.cancel(true);
        });
    stage.show();
    connect.requestFocus();
    // A non-interactive attempt at startup: it only resumes a remembered session and never opens
    // the Microsoft window.
    connect(false);
  }

  Scene createScene() {
    BorderPane root = new BorderPane(home());
    root.getStyleClass().add("launcher");
    root.setLeft(navigation());
    Scene scene = new Scene(root, 1000, 600);
    scene.getStylesheets().add(asset("launcher.css"));
    play.setOnAction(event -> play());
    prepare.setOnAction(event -> prepare());
    connect.setOnAction(event -> connect(true));
    disconnect.setOnAction(event -> signOut());
    status.setText(
        "Connecte-toi avec ton compte Microsoft pour accéder à la Survie moddée.");
    showAccount();
    return scene;
  }

  private VBox navigation() {
    ImageView logo = new ImageView(new Image(asset("logo.png")));
    logo.setFitWidth(40);
    logo.setFitHeight(40);
    logo.setPreserveRatio(true);
    Label brand = label("TorleFen", "brand-name");
    HBox brandBox = new HBox(10, logo, brand);
    brandBox.setAlignment(Pos.CENTER_LEFT);
    brandBox.getStyleClass().add("brand");
    Region space = new Region();
    VBox.setVgrow(space, Priority.ALWAYS);
    accountState.setWrapText(true);
    accountState.getStyleClass().add("account-status");
    Label version = label("Version 1.3.1", "account-status");
    version.setId("launcher-version");
    disconnect.getStyleClass().add("secondary");
    // Binding managed to visible makes a hidden button take no layout space.
    disconnect.managedProperty().bind(disconnect.visibleProperty());
    VBox account =
        new VBox(
            5,
            label("Compte Microsoft", "account-label"),
            accountState,
            disconnect,
            version);
    account.getStyleClass().add("account");
    VBox sidebar = new VBox(25, brandBox, space, account);
    sidebar.getStyleClass().add("sidebar");
    return sidebar;
  }

  private VBox home() {
    Label title = label("Survie moddée", "hero-title");
    Label subtitle = label("Minecraft Java 1.21.1 · NeoForge 21.1.268", "hero-version");
    VBox hero = new VBox(8, title, subtitle);
    hero.setAlignment(Pos.BOTTOM_LEFT);
    hero.getStyleClass().add("hero-caption");
    StackPane banner = new StackPane(hero);
    banner.setId("home-hero");
    banner.getStyleClass().add("hero");
    VBox.setVgrow(banner, Priority.ALWAYS);

    status.setWrapText(true);
    status.getStyleClass().add("operation-status");
    progress.managedProperty().bind(progress.visibleProperty());
    progress.setVisible(false);
    progress.setMaxWidth(Double.MAX_VALUE);
    play.getStyleClass().add("play");
    prepare.getStyleClass().add("secondary");
    connect.getStyleClass().add("play");
    for (Button button : new Button[] {prepare, play, connect}) {
      button.managedProperty().bind(button.visibleProperty());
    }
    Region spacer = new Region();
    HBox.setHgrow(spacer, Priority.ALWAYS);
    HBox actions = new HBox(10, prepare, spacer, play, connect);
    actions.setAlignment(Pos.CENTER_LEFT);
    VBox bottom = new VBox(10, status, progress, actions);
    bottom.getStyleClass().add("launch-card");

    VBox home = new VBox(banner, bottom);
    home.setId("page-home");
    return home;
  }

  private void connect(boolean interactive) {
    connect(interactive, null);
  }

  private void connect(boolean interactive, Runnable afterSuccess) {
    // A fresh sign-in object per attempt, used entirely on the worker thread.
    var signIn = new OpenAuthMicrosoftSignIn();
    startTask(
        new Task<MicrosoftAuth.SignIn>() {
          @Override
          protected MicrosoftAuth.SignIn call() throws Exception {
            updateMessage("Vérification de la session Microsoft…");
            // Tries the remembered refresh token first; only an interactive call falls back to the
            // full browser sign-in when that yields nothing.
            MicrosoftAuth.SignIn result = resume(signIn);
            if (result == null && interactive) {
              updateMessage("Connexion Microsoft…");
              result = signIn.authenticate();
              // A blank refresh token means none worth keeping, so nothing is saved and the
              // success message warns that the next start will ask again.
              if (!result.refreshToken().isBlank()) {
                remembered.save(
                    OpenAuthMicrosoftSignIn.STORAGE_ID, result.refreshToken());
              }
            }
            return result;
          }
        },
        result -> {
          setSession(result == null ? null : result.session());
          if (result == null) return "Connecte-toi avec ton compte Microsoft.";
          // Deferred with runLater because this function runs inside finishTask before active is
          // reset; run directly, the retried action would reach startTask while active is still
          // set and be dropped.
          if (afterSuccess != null) Platform.runLater(afterSuccess);
          return result.refreshToken().isBlank()
              ? "Prêt à jouer. Microsoft demande une nouvelle connexion à la prochaine ouverture."
              : "Prêt à lancer Minecraft.";
        });
  }

  private MicrosoftAuth.SignIn resume(OpenAuthMicrosoftSignIn signIn)
      throws IOException, InterruptedException {
    // A null token means nothing is remembered, so the caller decides whether to prompt.
    String refreshToken = remembered.load(OpenAuthMicrosoftSignIn.STORAGE_ID);
    if (refreshToken == null) return null;
    try {
      var result = signIn.refresh(refreshToken);
      // The stored token is swapped only through replace, given the one read above; when replace
      // returns false the fresh sign-in is discarded and null returned.
      return remembered.replace(
              OpenAuthMicrosoftSignIn.STORAGE_ID, refreshToken, result.refreshToken())
          ? result
          : null;
    } catch (MicrosoftAuth.ReauthenticationRequiredException expired) {
      // Removes the stored token only if it is still the one just tried, then reports no session.
      remembered.clearIfCurrent(OpenAuthMicrosoftSignIn.STORAGE_ID, refreshToken);
      return null;
    }
  }

  private void signOut() {
    // If clearing the store throws, the session is kept, so the window never shows signed out
    // while the token remains.
    try {
      remembered.clear();
      setSession(null);
      status.setText("Déconnecté. Connecte-toi avec Microsoft pour jouer.");
    } catch (IOException e) {
      status.setText("La session n’a pas pu être effacée. Réessaie.");
    }
  }

  private void play() {
    // Passes itself as the retry so that a session renewed near expiry restarts the launch.
    if (!requireSession(this::play)) return;
    if (minecraft != null && minecraft.isAlive()) {
      status.setText("Minecraft est déjà ouvert.");
      return;
    }
    // Copied to a local so the worker uses this session even if the field changes during the task.
    MinecraftSession current = session;
    startTask(
        new Task<Process>() {
          @Override
          protected Process call() throws Exception {
            // prepare runs before every launch, so launching also installs or updates the profile
            // and mods.
            game.prepare(message -> updateMessage(message));
            return game.launch(
                new GameSession(
                    current.username(),
                    current.uuid(),
                    current.accessToken(),
                    current.xuid(),
                    current.clientId()),
                message -> updateMessage(message));
          }
        },
        process -> {
          // Stored on the JavaFX thread in the success handler, where the alive check in play
          // reads it.
          minecraft = process;
          return "Minecraft est lancé. Appuie sur une touche à l’écran de Noël.";
        });
  }

  private void prepare() {
    if (!requireSession(this::prepare)) return;
    startTask(
        new Task<Void>() {
          @Override
          protected Void call() throws Exception {
            game.prepare(message -> updateMessage(message));
            return null;
          }
        },
        result -> "Le profil NeoForge et les mods sont prêts.");
  }

  /** Renews a session close to expiry, then runs the action again once signed in. */
  private boolean requireSession(Runnable afterSuccess) {
    if (session == null) return false;
    // Returns false without doing anything when signed out; valid means more than 120 seconds
    // left, so a session expiring in 90 seconds is cleared and renewed.
    if (session.expiresAt().isAfter(Instant.now().plusSeconds(120))) return true;
    setSession(null);
    // Non-interactive, so renewal only uses the remembered token; if that yields nothing the
    // window ends signed out and the action is not retried.
    connect(false, afterSuccess);
    return false;
  }

  private <T> void startTask(Task<T> task, Function<T, String> success) {
    // A second request while a task runs is ignored, not queued.
    if (active != null) return;
    active = task;
    setBusy(true);
    // Bound while the task runs; finishTask must unbind before setText, because setting a bound
    // property throws.
    status.textProperty().bind(task.messageProperty());
    // Task handlers run on the JavaFX thread, so they can touch the controls and fields directly.
    task.setOnSucceeded(event -> finishTask(success.apply(task.getValue())));
    task.setOnCancelled(event -> finishTask("Opération annulée."));
    task.setOnFailed(event -> finishTask(userMessage(task.getException())));
    Thread worker = new Thread(task, "torlefen-launcher");
    worker.setDaemon(true);
    worker.start();
  }

  private void finishTask(String message) {
    status.textProperty().unbind();
    status.setText(message);
    active = null;
    setBusy(false);
    showAccount();
  }

  private void setBusy(boolean busy) {
    play.setDisable(busy);
    prepare.setDisable(busy);
    connect.setDisable(busy);
    disconnect.setDisable(busy);
    progress.setVisible(busy);
  }

  private static Label label(String text, String styleClass) {
    Label label = new Label(text);
    label.getStyleClass().add(styleClass);
    return label;
  }

  private static String asset(String name) {
    return Objects.requireNonNull(LauncherWindow.class.getResource(name)).toExternalForm();
  }

  private void showAccount() {
    boolean connected = session != null;
    accountState.setText(
        connected ? "Connecté avec " + session.username() : "Déconnecté");
    play.setVisible(connected);
    prepare.setVisible(connected);
    connect.setVisible(!connected);
    // Disconnect also shows when a token is stored but no session is active, so a stored token can
    // always be cleared.
    disconnect.setVisible(connected || remembered.exists());
    play.setDefaultButton(connected);
    connect.setDefaultButton(!connected);
  }

  void setSession(MinecraftSession signedInSession) {
    session = signedInSession;
    showAccount();
  }

  private static String userMessage(Throwable e) {
    // Only IOException messages shorter than 250 characters and without :// are shown as they are;
    // a 300-character message, one holding an address, or any other exception type gets the
    // generic text.
    if (e instanceof IOException && e.getMessage() != null && !e.getMessage().contains("://")
        && e.getMessage().length() < 250) {
      return e.getMessage();
    }
    return "Le lancement a échoué. Vérifie la connexion et l’espace disque, puis réessaie.";
  }
}
