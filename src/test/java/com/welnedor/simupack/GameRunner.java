/*
 * Runs the game as a separate process for end-to-end tests and builds zip fixtures. run launches
 * net.minecraft.client.main.Main with this JVM's java binary and classpath on the given game
 * folder. It writes the commands to the game's standard input and returns everything the game
 * printed to standard output. zip writes text entries into a new archive.
 */
package com.welnedor.simupack;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the stand-in game in its own JVM on a game folder, types the console commands and
 * returns what the game printed.
 */
public final class GameRunner {
    private GameRunner() {
    }

    public static String run(Path gameDir, String... commands) throws IOException, InterruptedException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // stderr is discarded, so the returned text holds only the game's standard output.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "--gameDir", gameDir.toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        try (OutputStream in = process.getOutputStream()) {
            // Commands go one per line with quit appended, and closing the stream ends the game's
            // input.
            in.write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        // The game's output is read until the game closes it, before the process is waited on.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A game still running 120 seconds later is killed, and the test fails with whatever it
        // printed.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("The game did not end:\n" + out);
        }
        return out;
    }

    /** Writes a zip holding the given entries, name then content, in order. */
    public static Path zip(Path file, String... entries) throws IOException {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            // Names and contents alternate, so the entries array must have an even length.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }
}
