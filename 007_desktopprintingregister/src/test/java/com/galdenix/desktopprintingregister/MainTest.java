package com.galdenix.desktopprintingregister;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main in its own JVM (it ends with System.exit) in a fresh working folder, with the registry
 * stand-in (stubs/winreg, path in the system property winreg.stub) ahead of jna-platform, and reads
 * the stand-in's store back.
 */
class MainTest {

    private static final String BEEDP = "HKEY_CLASSES_ROOT\\Beedp";
    private static final String COMMAND = BEEDP + "\\shell\\open\\command";
    private static final String SUCCESS = "TEXT=<html>Proses pendaftaran program pada sistem telah berhasil.</html>";

    @TempDir
    Path tmp;

    /** Runs Main in the working folder tmp/work with the store at registry; returns its output lines. */
    private List<String> runMain(Path registry) throws Exception {
        Path work = Files.createDirectories(tmp.resolve("work"));
        Path log = tmp.resolve("out.txt");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("winreg.stub") + File.pathSeparator + System.getProperty("java.class.path"),
                "-Dwinreg.file=" + registry, DialogCloser.class.getName())
                .directory(work.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("Main did not end:\n" + Files.readString(log));
        }
        List<String> out = Files.readAllLines(log);
        assertEquals(0, p.exitValue(), String.join("\n", out));
        return out;
    }

    private static Properties read(Path registry) throws Exception {
        Properties store = new Properties();
        try (Reader in = Files.newBufferedReader(registry)) {
            store.load(in);
        }
        return store;
    }

    private String command() {
        return "\"" + tmp.resolve("work") + "\\Launcher.exe\" \"%1\"";
    }

    @Test
    void firstRunCreatesFoldersRegistersBeedpAndShowsSuccess() throws Exception {
        Path registry = tmp.resolve("registry.properties");
        List<String> out = runMain(registry);
        assertTrue(out.contains("TITLE=Registrasi Berhasil"), out.toString());
        assertTrue(out.contains(SUCCESS), out.toString());
        for (String dir : new String[] { "jre", "temp", "data", "desain" }) {
            assertTrue(Files.isDirectory(tmp.resolve("work").resolve(dir)), dir);
        }
        Properties store = read(registry);
        assertEquals("", store.getProperty(BEEDP + "|URL Protocol"));
        assertEquals("URL:Bee Protocol", store.getProperty(BEEDP + "|"));
        assertEquals("", store.getProperty(COMMAND));
        assertEquals(command(), store.getProperty(COMMAND + "|"));
    }

    @Test
    void secondRunRewritesOnlyTheCommand() throws Exception {
        Path registry = tmp.resolve("registry.properties");
        Properties store = new Properties();
        // Registered earlier from another folder, spelt in lower case.
        store.setProperty("HKEY_CLASSES_ROOT\\beedp", "");
        store.setProperty("HKEY_CLASSES_ROOT\\beedp|", "URL:Bee Protocol");
        store.setProperty("HKEY_CLASSES_ROOT\\beedp\\shell\\open\\command", "");
        store.setProperty("HKEY_CLASSES_ROOT\\beedp\\shell\\open\\command|", "\"C:\\Old\\Launcher.exe\" \"%1\"");
        try (Writer w = Files.newBufferedWriter(registry)) {
            store.store(w, null);
        }
        List<String> out = runMain(registry);
        assertTrue(out.contains("TITLE=Registrasi Berhasil"), out.toString());
        assertTrue(out.contains(SUCCESS), out.toString());
        store = read(registry);
        assertEquals(command(), store.getProperty("HKEY_CLASSES_ROOT\\beedp\\shell\\open\\command|"));
        assertNull(store.getProperty(BEEDP + "|URL Protocol"), "the key tree was built again");
        assertEquals(4, store.size(), store.toString());
    }

    @Test
    void registryThatCannotBeWrittenShowsTheErrorDialog() throws Exception {
        Path notAFolder = Files.writeString(tmp.resolve("file"), "");
        List<String> out = runMain(notAFolder.resolve("registry.properties"));
        assertTrue(out.contains("TITLE=Registrasi Gagal"), out.toString());
        assertTrue(out.contains("TEXT=<html>Gagal saat mencoba mendaftarkan program pada sistem.</html>"), out.toString());
    }
}
