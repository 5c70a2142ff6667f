/*
 * Picks a mode from the arguments: exactly "--version" prints the version, "--prepare" followed by
 * a folder runs GameEngine.prepare in that folder and prints its progress lines, no arguments
 * opens the JavaFX LauncherWindow, and anything else prints usage.
 */
package fr.torlefen.launcher;

import fr.torlefen.launcher.game.GameEngine;
import fr.torlefen.launcher.ui.LauncherWindow;

import java.nio.file.Path;

import javafx.application.Application;

public final class Main {
    public static final String VERSION = "1.3.1";

    private Main() {
    }

    public static void main(String[] args) {
        if (args.length == 1 && "--version".equals(args[0])) {
            System.out.println("TorleFen Java " + VERSION);
            return;
        }
        // Any failure during prepare exits with status 1 and a generic message, while wrong
        // arguments exit with status 2.
        if (args.length == 2 && "--prepare".equals(args[0])) {
            try {
                new GameEngine(Path.of(args[1])).prepare(System.out::println);
            } catch (Exception exception) {
                System.err.println("La préparation a échoué. Vérifie la connexion et l’espace disque, puis réessaie.");
                System.exit(1);
            }
            return;
        }
        if (args.length != 0) {
            System.err.println("Usage : java -jar TorleFenLauncher.jar [--version | --prepare DOSSIER]");
            System.exit(2);
        }
        Application.launch(LauncherWindow.class);
    }
}
