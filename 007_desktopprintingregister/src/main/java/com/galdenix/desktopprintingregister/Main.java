/*
 * Creates the working folders next to the program and registers the Beedp URL protocol so Windows
 * opens Launcher.exe from the current working directory. It then shows a success or failure dialog
 * and exits. Any exception from either setup step skips the success dialog and shows the error
 * dialog instead. Both dialogs are modal, so the exit in the finally block runs only after the
 * user closes whichever dialog appeared. The exit status is 0 in both cases.
 */
package com.galdenix.desktopprintingregister;

import com.galdenix.desktopprintingregister.util.DialogBuilder;
import com.galdenix.desktopprintingregister.util.RegistryUtil;

import java.io.File;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            createDirectory();
            registerProgramProtocolHandler();
            DialogBuilder.showSuccesDialog();            
        } catch (Exception e) {
            DialogBuilder.showErrorDialog();
        } finally{
            // The dialogs' hidden owner frames would keep the Swing event thread alive, so an
            // explicit exit is what ends the process.
            System.exit(0);
        }

    }

    private static void registerProgramProtocolHandler() {
        // When the Beedp key is absent the whole key tree is built; otherwise only the command is
        // rewritten.
        if (!RegistryUtil.isRegistryExist()) {
            RegistryUtil.addProgramRegistry();
        } else {
            String currentPath = System.getProperty("user.dir")+"\\Launcher.exe";
            if (!RegistryUtil.getProgramLocation().equals(currentPath)) {
                RegistryUtil.updateProgramLocation(currentPath);
            }
        }
    }

    /**
     * Each folder is created only if absent, under user.dir. mkdir makes only the last level and
     * returns false rather than throwing, so a folder that cannot be created does not lead to the
     * error dialog.
     */
    private static void createDirectory() {
        File jreDir = new File(System.getProperty("user.dir"), "jre");
        File tempDir = new File(System.getProperty("user.dir"), "temp");
        File dataDir = new File(System.getProperty("user.dir"), "data");
        File desainDir = new File(System.getProperty("user.dir"), "desain"); 
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        if (!jreDir.exists()) {
            jreDir.mkdir();
        }
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }
        if (!desainDir.exists()) {
            desainDir.mkdir();
        }
    } 
}
