/*
 * Manages the HKEY_CLASSES_ROOT\Beedp key that makes Beedp: links a URL protocol. The empty URL
 * Protocol value marks the key as a protocol, and the default value of shell\open\command is the
 * command Windows runs, with %1 replaced by the clicked URL. JNA's Advapi32Util reports registry
 * failures as exceptions, which Main turns into the error dialog.
 */
package com.galdenix.desktopprintingregister.util;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

public class RegistryUtil {

    public static void addProgramRegistry() {
        Advapi32Util.registryCreateKey(WinReg.HKEY_CLASSES_ROOT, "Beedp");
        Advapi32Util.registryCreateKey(WinReg.HKEY_CLASSES_ROOT, "Beedp", "URL Protocol");
        Advapi32Util.registryCreateKey(WinReg.HKEY_CLASSES_ROOT, "Beedp\\", "shell");
        Advapi32Util.registryCreateKey(WinReg.HKEY_CLASSES_ROOT, "Beedp\\shell", "open");
        Advapi32Util.registryCreateKey(WinReg.HKEY_CLASSES_ROOT, "Beedp\\shell\\open", "command");
        Advapi32Util.registrySetStringValue(WinReg.HKEY_CLASSES_ROOT, "Beedp", "URL Protocol", "");
        Advapi32Util.registrySetStringValue(WinReg.HKEY_CLASSES_ROOT, "Beedp", "", "URL:Bee Protocol");
        // The command points at Launcher.exe in the current working directory.
        updateProgramLocation(System.getProperty("user.dir")+"\\Launcher.exe");
    }

    public static void updateProgramLocation(String path) {
        // Quoting keeps paths and URLs with spaces as single arguments. For example,
        // C:\App\Launcher.exe is stored as "C:\App\Launcher.exe" "%1".
        Advapi32Util.registrySetStringValue(WinReg.HKEY_CLASSES_ROOT, "Beedp\\shell\\open\\command", "", "\"" + path + "\" \"%1\"");
    }
    
    public static String getProgramLocation(){
        // Returns the full stored command string, including the quotes and "%1".
        return Advapi32Util.registryGetStringValue(WinReg.HKEY_CLASSES_ROOT, "Beedp\\shell\\open\\command", "");
    }

    public static boolean isRegistryExist() {
        // Checks only the top Beedp key, not its subkeys or values.
        return Advapi32Util.registryKeyExists(WinReg.HKEY_CLASSES_ROOT, "Beedp");
    }
}
