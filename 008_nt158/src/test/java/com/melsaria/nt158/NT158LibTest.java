package com.melsaria.nt158;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Error paths of the wrappers, against the stand-in device in the folder that NT158_HOME names
 * (see the pom). The codes are the stand-in's.
 */
class NT158LibTest {

    private static final int E_NOT_FOUND = 1, E_LOGIN = 3, E_PIN = 4, E_PARAM = 5;
    private static final String APP_ID = "00112233AABBCCDD";
    private static final int[] PIN = {0x11111111, 0x22222222, 0xCAFEBABE, 0x0BADF00D};

    private final NT158Lib nt158 = NT158Lib.getInstance();

    @BeforeAll
    static void provision() throws Exception {
        Path home = Path.of(System.getenv("NT158_HOME"));
        Files.createDirectories(home);
        Files.writeString(home.resolve("appid"), APP_ID + "\n");
        Files.writeString(home.resolve("uid"), "FEDCBA9876543210FEDCBA9876543210");
        Files.writeString(home.resolve("pin"), "11111111 22222222 CAFEBABE 0BADF00D\n");
        Files.writeString(home.resolve("key"), "00112233445566778899AABBCCDDEEFF0123456789ABCDEF\n");
        Files.write(home.resolve("file0"), new byte[64]);
        Files.write(home.resolve("mem"), new byte[64]);
    }

    /** Finds the device, which also starts a session that is not logged in. */
    private int handle() {
        int[] handles = new int[8], count = new int[1];
        assertEquals(0, nt158.NT158Find(APP_ID, handles, count));
        assertEquals(1, count[0]);
        return handles[0];
    }

    private int login(int h) {
        return nt158.NT158Login(h, PIN[0], PIN[1], PIN[2], PIN[3]);
    }

    @Test
    void unknownAppIdIsNotFound() {
        int[] handles = new int[8], count = new int[1];
        assertEquals(E_NOT_FOUND, nt158.NT158Find("FFFFFFFFFFFFFFFF", handles, count));
        assertEquals(0, count[0]);
    }

    @Test
    void wrongPinIsRefusedAndGrantsNothing() {
        int h = handle();
        assertEquals(E_PIN, nt158.NT158Login(h, PIN[0], PIN[1], PIN[2], PIN[3] + 1));
        assertEquals(E_LOGIN, nt158.NT158ReadFile(h, 0, 0, 8, new byte[8]));
    }

    @Test
    void readsAreRefusedBeforeLoginAndAfterLogout() {
        int h = handle();
        assertEquals(E_LOGIN, nt158.NT158ReadFile(h, 0, 0, 8, new byte[8]));
        assertEquals(0, login(h));
        assertEquals(0, nt158.NT158ReadFile(h, 0, 0, 8, new byte[8]));
        assertEquals(0, nt158.NT158Logout(h));
        assertEquals(E_LOGIN, nt158.NT158ReadMem(h, 0, 8, new byte[8]));
        assertEquals(E_LOGIN, nt158.NT158TriDesEncrypt(h, 8, new byte[8]));
    }

    @Test
    void tripleDesSizeMustBeAMultipleOf8() {
        int h = handle();
        assertEquals(0, login(h));
        byte[] buffer = "twelve bytes".getBytes();
        assertEquals(E_PARAM, nt158.NT158TriDesEncrypt(h, buffer.length, buffer));
        assertArrayEquals("twelve bytes".getBytes(), buffer);
    }
}
