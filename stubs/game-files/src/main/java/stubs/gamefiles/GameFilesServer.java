/*
 * STAND-IN for the game-file servers the launcher downloads from (Mojang's version manifest,
 * libraries and assets, the NeoForge maven, the mods list), which are a game's servers and are not
 * rebuilt. A loopback HTTP server that builds, at start, a small game in the same formats: a version
 * manifest, the 1.21.1 version file, a client jar whose main class is StandInGame, one library, an
 * asset index with one object, the NeoForge 21.1.268 installer holding its profile, and a mods list
 * with one mod. Each address, SHA-1 and size is computed from the bytes it serves.
 *
 * Run: java -cp <classes>:<gson> stubs.gamefiles.GameFilesServer [port]
 * It prints the -D settings that point the launcher at it.
 */
package stubs.gamefiles;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameFilesServer implements AutoCloseable {
  private final Map<String, byte[]> files = new LinkedHashMap<>();
  private final HttpServer server;
  private final String base;

  public GameFilesServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

    JsonObject library = new JsonObject();
    library.addProperty("name", "stubs:bibliotheque:1.0");
    library.add("downloads", artifact("libraries/stubs/bibliotheque/1.0/bibliotheque-1.0.jar",
        jar("stubs/bibliotheque.txt", bytes("Bibliothèque de remplacement."))));
    JsonArray libraries = new JsonArray();
    libraries.add(library);

    // An asset object is served under its own hash, as the asset servers do.
    byte[] lang = bytes("{\"menu.singleplayer\": \"Solo\"}");
    String hash = sha1(lang);
    files.put("resources/" + hash.substring(0, 2) + "/" + hash, lang);
    JsonObject object = new JsonObject();
    object.addProperty("hash", hash);
    object.addProperty("size", lang.length);
    JsonObject objects = new JsonObject();
    objects.add("minecraft/lang/fr_fr.json", object);
    JsonObject assetIndex = new JsonObject();
    assetIndex.add("objects", objects);
    JsonObject index = file("indexes/17.json", bytes(assetIndex.toString()));
    index.addProperty("id", "17");

    JsonObject version = JsonParser.parseString("{\"id\":\"1.21.1\",\"type\":\"release\","
        + "\"mainClass\":\"stubs.gamefiles.StandInGame\",\"assets\":\"17\",\"arguments\":{"
        + "\"game\":[\"--username\",\"${auth_player_name}\",\"--version\",\"${version_name}\","
        + "\"--gameDir\",\"${game_directory}\",\"--assetsDir\",\"${assets_root}\","
        + "\"--assetIndex\",\"${assets_index_name}\",\"--uuid\",\"${auth_uuid}\","
        + "\"--accessToken\",\"${auth_access_token}\",\"--clientId\",\"${clientid}\","
        + "\"--xuid\",\"${auth_xuid}\",\"--userType\",\"${user_type}\","
        + "\"--versionType\",\"${version_type}\",{\"rules\":[{\"action\":\"allow\","
        + "\"features\":{\"is_demo_user\":true}}],\"value\":\"--demo\"}],"
        + "\"jvm\":[\"-Djava.library.path=${natives_directory}\",\"-cp\",\"${classpath}\"]}}")
        .getAsJsonObject();
    version.add("assetIndex", index);
    JsonObject downloads = new JsonObject();
    downloads.add("client", file("versions/1.21.1/client.jar",
        jar("stubs/gamefiles/StandInGame.class", classBytes())));
    version.add("downloads", downloads);
    version.add("libraries", libraries);

    JsonObject entry = file("versions/1.21.1.json", bytes(version.toString()));
    entry.addProperty("id", "1.21.1");
    entry.addProperty("type", "release");
    JsonArray versions = new JsonArray();
    versions.add(entry);
    JsonObject manifest = new JsonObject();
    manifest.add("versions", versions);
    files.put("mc/game/version_manifest_v2.json", bytes(manifest.toString()));

    files.put("maven/net/neoforged/neoforge/21.1.268/neoforge-21.1.268-installer.jar",
        jar("version.json", bytes("{\"id\":\"neoforge-21.1.268\",\"inheritsFrom\":\"1.21.1\","
            + "\"type\":\"release\",\"mainClass\":\"stubs.gamefiles.StandInGame\","
            + "\"libraries\":[],\"arguments\":{\"game\":[\"--fml.neoForgeVersion\",\"21.1.268\","
            + "\"--fml.mcVersion\",\"1.21.1\",\"--launchTarget\",\"forgeclient\"]}}")));

    JsonObject mod = file("mods/survie-moddee-1.0.jar", jar("META-INF/neoforge.mods.toml",
        bytes("modLoader=\"javafml\"\nloaderVersion=\"[4,)\"\n[[mods]]\nmodId=\"survie\"\n")));
    mod.addProperty("path", "survie-moddee-1.0.jar");
    JsonArray mods = new JsonArray();
    mods.add(mod);
    files.put("torlefen/mods.json", bytes(mods.toString()));

    server.createContext("/", exchange -> {
      try (exchange) {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
        if (body == null || !"GET".equals(exchange.getRequestMethod())) {
          exchange.sendResponseHeaders(404, -1);
          return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    });
    server.start();
  }

  /** The settings that point the launcher at this server, by system property name. */
  public Map<String, String> settings() {
    return Map.of("torlefen.gameFiles", base, "torlefen.assetObjects", base + "resources/",
        "torlefen.neoforgeMaven", base + "maven/");
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    GameFilesServer server = new GameFilesServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    StringBuilder line = new StringBuilder();
    server.settings().forEach((name, value) -> line.append(" -D").append(name).append('=').append(value));
    System.out.println("Fichiers du jeu servis ; réglages du lanceur :" + line);
  }

  /** Serves content at path and describes it as a download: url, sha1 and size. */
  private JsonObject file(String path, byte[] content) {
    files.put(path, content);
    JsonObject download = new JsonObject();
    download.addProperty("url", base + path);
    download.addProperty("sha1", sha1(content));
    download.addProperty("size", content.length);
    return download;
  }

  private JsonObject artifact(String path, byte[] content) {
    JsonObject artifact = file(path, content);
    artifact.addProperty("path", path.substring("libraries/".length()));
    JsonObject downloads = new JsonObject();
    downloads.add("artifact", artifact);
    return downloads;
  }

  /** A jar with one entry, dated at a fixed time so that its SHA-1 is the same on every start. */
  private static byte[] jar(String name, byte[] content) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      ZipEntry entry = new ZipEntry(name);
      entry.setTime(0);
      zip.putNextEntry(entry);
      zip.write(content);
    }
    return out.toByteArray();
  }

  private static byte[] classBytes() throws IOException {
    try (InputStream in = Objects.requireNonNull(
        StandInGame.class.getResourceAsStream("StandInGame.class"))) {
      return in.readAllBytes();
    }
  }

  private static byte[] bytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  private static String sha1(byte[] content) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content));
    } catch (NoSuchAlgorithmException exception) {
      throw new AssertionError(exception);
    }
  }
}
