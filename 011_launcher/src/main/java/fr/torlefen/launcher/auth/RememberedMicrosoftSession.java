/*
 * Keeps refresh tokens by id in one properties file in the launcher directory, so a later start can
 * resume the sign-in without the browser. The file is removed when its last token goes, so exists
 * tells whether anything is stored. Every method is synchronized because the window reads the
 * store on the JavaFX thread while its tasks write it on a worker.
 */
package fr.torlefen.launcher.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

public final class RememberedMicrosoftSession {
  private final Path file;

  public RememberedMicrosoftSession(Path launcherDirectory) {
    file = launcherDirectory.resolve("session-microsoft.properties");
  }

  public synchronized void save(String id, String token) throws IOException {
    Properties tokens = read();
    tokens.setProperty(id, token);
    write(tokens);
  }

  /** Returns null when nothing is stored under id. */
  public synchronized String load(String id) throws IOException {
    return read().getProperty(id);
  }

  /** Stores replacement only while expected is still the stored token, and says whether it did. */
  public synchronized boolean replace(String id, String expected, String replacement)
      throws IOException {
    Properties tokens = read();
    if (!Objects.equals(tokens.getProperty(id), expected)) return false;
    tokens.setProperty(id, replacement);
    write(tokens);
    return true;
  }

  /** Removes the token only while it is still expected, and says whether it did. */
  public synchronized boolean clearIfCurrent(String id, String expected) throws IOException {
    Properties tokens = read();
    if (!Objects.equals(tokens.getProperty(id), expected)) return false;
    tokens.remove(id);
    write(tokens);
    return true;
  }

  public synchronized void clear() throws IOException {
    Files.deleteIfExists(file);
  }

  public synchronized boolean exists() {
    return Files.exists(file);
  }

  private Properties read() throws IOException {
    Properties tokens = new Properties();
    if (Files.exists(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        tokens.load(in);
      }
    }
    return tokens;
  }

  private void write(Properties tokens) throws IOException {
    if (tokens.isEmpty()) {
      Files.deleteIfExists(file);
      return;
    }
    Files.createDirectories(file.getParent());
    try (OutputStream out = Files.newOutputStream(file)) {
      tokens.store(out, null);
    }
  }
}
