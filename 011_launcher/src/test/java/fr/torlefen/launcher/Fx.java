package fr.torlefen.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/** Runs test steps on the JavaFX thread, which each test JVM starts once. */
public final class Fx {
  private Fx() {
  }

  public static void start() throws InterruptedException {
    CountDownLatch started = new CountDownLatch(1);
    Platform.startup(started::countDown);
    Platform.setImplicitExit(false);
    started.await();
  }

  public static <T> T get(Callable<T> action) throws Exception {
    CompletableFuture<T> result = new CompletableFuture<>();
    Platform.runLater(() -> {
      try {
        result.complete(action.call());
      } catch (Throwable failure) {
        result.completeExceptionally(failure);
      }
    });
    return result.get(30, TimeUnit.SECONDS);
  }

  /** Waits up to a minute for value to equal expected, then asserts it. */
  public static <T> void await(T expected, Callable<T> value) throws Exception {
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
    while (!Objects.equals(expected, get(value)) && System.nanoTime() < deadline) {
      Thread.sleep(50);
    }
    assertEquals(expected, get(value));
  }

  public static String status(Scene scene) {
    return ((Label) scene.lookup(".operation-status")).getText();
  }

  public static Button button(Scene scene, String text) {
    for (Node node : scene.getRoot().lookupAll(".button")) {
      if (node instanceof Button button && button.getText().equals(text)) return button;
    }
    throw new AssertionError("no button " + text);
  }
}
