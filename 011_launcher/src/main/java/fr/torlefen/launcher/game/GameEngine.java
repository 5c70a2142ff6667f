/*
 * Installs and starts the modded game in one directory. prepare reads the version manifest, then
 * fetches the Minecraft 1.21.1 version file, its client, libraries and assets, the NeoForge 21.1.268
 * profile (the version.json inside its installer), that profile's libraries and the mods listed in
 * torlefen/mods.json beside the manifest. A file already present with the expected SHA-1 is kept,
 * so a second run only checks. launch builds the Java command from the two version files, the
 * profile's main class and arguments coming after Minecraft's, and starts it in the directory.
 * The download addresses are settings, so that a run can point them elsewhere.
 */
package fr.torlefen.launcher.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.torlefen.launcher.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GameEngine {
  private static final String MINECRAFT = "1.21.1";
  private static final String NEOFORGE = "21.1.268";
  private static final String PROFILE = "neoforge-" + NEOFORGE;
  /** Holds the version manifest and, since no other address is known for it, the mods list. */
  private static final String GAME_FILES =
      System.getProperty("torlefen.gameFiles", "https://piston-meta.mojang.com/");
  private static final String ASSET_OBJECTS = System.getProperty(
      "torlefen.assetObjects", "https://resources.download.minecraft.net/");
  private static final String NEOFORGE_MAVEN =
      System.getProperty("torlefen.neoforgeMaven", "https://maven.neoforged.net/releases/");
  private static final String OS = operatingSystem();

  private final Path directory;
  private final HttpClient http = HttpClient.newBuilder()
      .connectTimeout(Duration.ofSeconds(15))
      .followRedirects(HttpClient.Redirect.NORMAL)
      .build();

  /** A file to have at target, with the SHA-1 of its expected content. */
  private record Download(URI url, Path target, String sha1) {}

  public GameEngine(Path directory) {
    this.directory = directory;
  }

  public void prepare(Consumer<String> progress) throws IOException, InterruptedException {
    progress.accept("Recherche de Minecraft " + MINECRAFT + "…");
    JsonObject entry = null;
    for (JsonElement version :
        fetch(URI.create(GAME_FILES + "mc/game/version_manifest_v2.json")).getAsJsonObject()
            .getAsJsonArray("versions")) {
      if (MINECRAFT.equals(text(version, "id"))) entry = version.getAsJsonObject();
    }
    if (entry == null) throw new IOException("Minecraft " + MINECRAFT + " est introuvable.");
    // The version file and the asset index are needed to know the other files, so they come first.
    update(List.of(download(entry, "url", versionFile())), progress);
    JsonObject version = read(versionFile());
    JsonObject assetIndex = version.getAsJsonObject("assetIndex");
    Path indexFile = directory.resolve("assets/indexes/" + text(assetIndex, "id") + ".json");
    update(List.of(download(assetIndex, "url", indexFile)), progress);
    // A released profile never changes, so one already extracted is kept.
    if (!Files.exists(profileFile())) {
      progress.accept("Téléchargement du profil NeoForge " + NEOFORGE + "…");
      installProfile();
    }

    List<Download> files = new ArrayList<>();
    files.add(download(version.getAsJsonObject("downloads").get("client"), "url", clientJar()));
    for (JsonObject json : List.of(read(profileFile()), version)) {
      for (JsonObject artifact : artifacts(json)) {
        files.add(download(artifact, "url", library(artifact)));
      }
    }
    for (Map.Entry<String, JsonElement> object :
        read(indexFile).getAsJsonObject("objects").entrySet()) {
      String hash = text(object.getValue(), "hash");
      String path = hash.substring(0, 2) + "/" + hash;
      files.add(new Download(URI.create(ASSET_OBJECTS + path),
          directory.resolve("assets/objects/" + path), hash));
    }
    progress.accept("Lecture de la liste des mods…");
    for (JsonElement mod : fetch(URI.create(GAME_FILES + "torlefen/mods.json")).getAsJsonArray()) {
      files.add(download(mod, "url", directory.resolve("mods").resolve(text(mod, "path"))));
    }
    update(files, progress);
    progress.accept("Minecraft " + MINECRAFT + ", NeoForge " + NEOFORGE + " et les mods sont à jour.");
  }

  /** Starts the game with the session's values; the token goes only into the game's arguments. */
  public Process launch(GameSession session, Consumer<String> progress) throws IOException {
    JsonObject version = read(versionFile());
    JsonObject profile = read(profileFile());
    List<String> classpath = new ArrayList<>();
    for (JsonObject json : List.of(profile, version)) {
      for (JsonObject artifact : artifacts(json)) classpath.add(library(artifact).toString());
    }
    classpath.add(clientJar().toString());
    Map<String, String> values = new HashMap<>();
    values.put("auth_player_name", session.username());
    values.put("auth_uuid", session.uuid());
    values.put("auth_access_token", session.accessToken());
    values.put("auth_xuid", session.xuid());
    values.put("clientid", session.clientId());
    values.put("user_type", "msa");
    values.put("version_name", PROFILE);
    values.put("version_type", text(version, "type"));
    values.put("game_directory", directory.toString());
    values.put("assets_root", directory.resolve("assets").toString());
    values.put("assets_index_name", text(version.get("assetIndex"), "id"));
    values.put("natives_directory", directory.resolve("natives").toString());
    values.put("library_directory", directory.resolve("libraries").toString());
    values.put("launcher_name", "TorleFen");
    values.put("launcher_version", Main.VERSION);
    values.put("classpath", String.join(File.pathSeparator, classpath));
    values.put("classpath_separator", File.pathSeparator);

    List<String> command = new ArrayList<>();
    command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
    arguments(version, "jvm", values, command);
    arguments(profile, "jvm", values, command);
    command.add(text(profile.has("mainClass") ? profile : version, "mainClass"));
    arguments(version, "game", values, command);
    arguments(profile, "game", values, command);
    progress.accept("Lancement de Minecraft " + MINECRAFT + " avec NeoForge " + NEOFORGE + "…");
    // The game keeps a pipe as its input, so it never reads the launcher's own.
    return new ProcessBuilder(command)
        .directory(directory.toFile())
        .redirectOutput(ProcessBuilder.Redirect.INHERIT)
        .redirectError(ProcessBuilder.Redirect.INHERIT)
        .start();
  }

  private Path versionFile() {
    return directory.resolve("versions/" + MINECRAFT + "/" + MINECRAFT + ".json");
  }

  private Path clientJar() {
    return directory.resolve("versions/" + MINECRAFT + "/" + MINECRAFT + ".jar");
  }

  private Path profileFile() {
    return directory.resolve("versions/" + PROFILE + "/" + PROFILE + ".json");
  }

  private Path library(JsonObject artifact) {
    return directory.resolve("libraries").resolve(text(artifact, "path"));
  }

  private static Download download(JsonElement json, String urlField, Path target) {
    return new Download(URI.create(text(json, urlField)), target, text(json, "sha1"));
  }

  /** Downloads the files that are missing or differ from their SHA-1, numbering them. */
  private void update(List<Download> files, Consumer<String> progress)
      throws IOException, InterruptedException {
    List<Download> missing = new ArrayList<>();
    for (Download file : files) {
      if (!Files.isRegularFile(file.target()) || !sha1(file.target()).equalsIgnoreCase(file.sha1())) {
        missing.add(file);
      }
    }
    for (int i = 0; i < missing.size(); i++) {
      Download file = missing.get(i);
      progress.accept("Téléchargement " + (i + 1) + "/" + missing.size() + " : "
          + file.target().getFileName());
      Files.createDirectories(file.target().getParent());
      Path part = file.target().resolveSibling(file.target().getFileName() + ".part");
      try {
        get(file.url(), HttpResponse.BodyHandlers.ofFile(part));
        if (!sha1(part).equalsIgnoreCase(file.sha1())) {
          throw new IOException("Le fichier " + file.target().getFileName() + " est corrompu.");
        }
        Files.move(part, file.target(), StandardCopyOption.REPLACE_EXISTING);
      } finally {
        Files.deleteIfExists(part);
      }
    }
  }

  /** Extracts version.json from the NeoForge installer into the profile file. */
  private void installProfile() throws IOException, InterruptedException {
    String installer = PROFILE + "-installer.jar";
    try (ZipInputStream jar = new ZipInputStream(get(URI.create(NEOFORGE_MAVEN
        + "net/neoforged/neoforge/" + NEOFORGE + "/" + installer),
        HttpResponse.BodyHandlers.ofInputStream()))) {
      for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
        if (entry.getName().equals("version.json")) {
          // Written beside and then moved, so an interrupted copy never counts as extracted.
          Path part = profileFile().resolveSibling(PROFILE + ".json.part");
          Files.createDirectories(part.getParent());
          Files.copy(jar, part, StandardCopyOption.REPLACE_EXISTING);
          Files.move(part, profileFile(), StandardCopyOption.REPLACE_EXISTING);
          return;
        }
      }
    }
    throw new IOException("Le profil NeoForge " + NEOFORGE + " est introuvable.");
  }

  private JsonElement fetch(URI url) throws IOException, InterruptedException {
    return JsonParser.parseString(get(url, HttpResponse.BodyHandlers.ofString()));
  }

  private <T> T get(URI url, HttpResponse.BodyHandler<T> handler)
      throws IOException, InterruptedException {
    HttpResponse<T> response =
        http.send(HttpRequest.newBuilder(url).timeout(Duration.ofMinutes(1)).build(), handler);
    if (response.statusCode() != 200) {
      if (response.body() instanceof InputStream body) body.close();
      throw new IOException("Le serveur a refusé " + url + " (HTTP " + response.statusCode() + ").");
    }
    return response.body();
  }

  private static JsonObject read(Path file) throws IOException {
    return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
  }

  /** The downloadable artifacts of the libraries that apply on this system. */
  private static List<JsonObject> artifacts(JsonObject json) {
    List<JsonObject> artifacts = new ArrayList<>();
    for (JsonElement element : json.getAsJsonArray("libraries")) {
      JsonObject library = element.getAsJsonObject();
      JsonObject downloads = library.getAsJsonObject("downloads");
      if (!allowed(library.getAsJsonArray("rules")) || downloads == null
          || !downloads.has("artifact")) {
        continue;
      }
      JsonObject artifact = downloads.getAsJsonObject("artifact");
      // An artifact without an address is produced by the installer and cannot be fetched.
      if (!text(artifact, "url").isEmpty()) artifacts.add(artifact);
    }
    return artifacts;
  }

  /** Adds the arguments of one kind, "jvm" or "game", whose rules apply, with values filled in. */
  private static void arguments(JsonObject json, String kind, Map<String, String> values,
      List<String> command) {
    JsonObject arguments = json.getAsJsonObject("arguments");
    if (arguments == null || !arguments.has(kind)) return;
    for (JsonElement argument : arguments.getAsJsonArray(kind)) {
      if (argument.isJsonObject()) {
        if (!allowed(argument.getAsJsonObject().getAsJsonArray("rules"))) continue;
        argument = argument.getAsJsonObject().get("value");
      }
      JsonArray parts = new JsonArray();
      if (argument.isJsonArray()) parts = argument.getAsJsonArray(); else parts.add(argument);
      for (JsonElement part : parts) {
        String text = part.getAsString();
        for (Map.Entry<String, String> value : values.entrySet()) {
          text = text.replace("${" + value.getKey() + "}", value.getValue());
        }
        command.add(text);
      }
    }
  }

  /**
   * No rules allow; otherwise the last rule that matches decides. A rule matches when its os name,
   * if any, is this system's; a rule on launcher features never matches, since none is offered.
   */
  private static boolean allowed(JsonArray rules) {
    if (rules == null) return true;
    boolean allowed = false;
    for (JsonElement element : rules) {
      JsonObject rule = element.getAsJsonObject();
      JsonObject os = rule.getAsJsonObject("os");
      if (!rule.has("features") && (os == null || !os.has("name") || OS.equals(text(os, "name")))) {
        allowed = "allow".equals(text(rule, "action"));
      }
    }
    return allowed;
  }

  private static String operatingSystem() {
    String name = System.getProperty("os.name").toLowerCase();
    return name.startsWith("windows") ? "windows" : name.startsWith("mac") ? "osx" : "linux";
  }

  private static String text(JsonElement json, String field) {
    JsonElement value = json.getAsJsonObject().get(field);
    return value == null || value.isJsonNull() ? "" : value.getAsString();
  }

  private static String sha1(Path file) throws IOException {
    try (InputStream in = Files.newInputStream(file)) {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      byte[] buffer = new byte[65536];
      for (int read; (read = in.read(buffer)) > 0; ) digest.update(buffer, 0, read);
      return HexFormat.of().formatHex(digest.digest());
    } catch (NoSuchAlgorithmException exception) {
      throw new AssertionError(exception);
    }
  }
}
