package com.ralroro.expressionsdancestudio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralroro.expressionsdancestudio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Starts the studio API's stand-in from stubs/ on a free port and points the app at it. */
final class StudioApi {
    private static String url;

    static void use() throws IOException {
        if (url == null) {
            Process server = new ProcessBuilder("python3", "stubs/studio_api.py", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            url = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() + "/";
        }
        Utils.domain = url;
        Utils.media = url + "media/";
    }

    /** Points the app at a port where no server answers. */
    static void useNone() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            Utils.domain = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** Runs the main looper until the screens' background calls have shown their answer. */
    static void waitFor(BooleanSupplier shown) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !shown.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the answer never showed");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
