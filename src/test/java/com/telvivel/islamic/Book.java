package com.telvivel.islamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.ExpansionFileGenerator;
import com.google.android.vending.expansion.downloader.Helpers;
import com.telvivel.islamic.utils.Define;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: the expansion file where the store would leave it,
 * and the main looper turning while background work finishes.
 */
public final class Book {
    private static final File GENERATED = new File("target", ExpansionFileGenerator.FILE_NAME).getAbsoluteFile();

    private Book() {
    }

    /**
     * Puts the generated expansion file where Helpers looks for it: a link to one generated copy,
     * or a copy of its own when the test will alter it. Also points the save folder at this
     * run's external storage.
     */
    public static synchronized File install(Context context, boolean ownCopy) throws IOException {
        if (GENERATED.length() != ExpansionFileGenerator.FILE_SIZE) {
            ExpansionFileGenerator.generate(GENERATED);
        }
        File target = new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, 40)));
        target.getParentFile().mkdirs();
        if (ownCopy) {
            Files.copy(GENERATED.toPath(), target.toPath());
        } else {
            Files.createSymbolicLink(target.toPath(), GENERATED.toPath());
        }
        Define.STORAGE_PATH = Environment.getExternalStorageDirectory() + "/AlMuqurraboon";
        return target;
    }

    /**
     * Turns the main looper until done holds, for up to 60 seconds.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
