package com.maven.mavenflip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part in the tests: the stand-in backend on 127.0.0.1:8089 (started here when it
 * isn't running), the main looper turned while background threads work, and the activities an
 * activity starts, started in turn.
 */
public final class AppTestSupport {

    private static Process backend;

    private AppTestSupport() {
    }

    public static synchronized void startBackend() throws Exception {
        if (isListening()) {
            return;
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        backend = new ProcessBuilder(java, "stubs/backend/Backend.java", "8089")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> backend.destroy()));
        long end = System.currentTimeMillis() + 60000;
        while (!isListening()) {
            if (System.currentTimeMillis() > end || !backend.isAlive()) {
                throw new IllegalStateException("the stand-in backend did not start: see target/backend.log");
            }
            Thread.sleep(200);
        }
    }

    /**
     * Serves the page's PDF (a read, as a reader is served it) until the library covers of publication cd answer
     * edition ed as the most read; a backend shared with earlier tests may count more reads of another edition.
     */
    public static void readUntilMostRead(String cd, String ed, String pageId) throws Exception {
        for (int k = 0; k < 1000; k++) {
            URLConnection covers = new URL("http://127.0.0.1:8089/acervo/capa").openConnection();
            covers.setRequestProperty("key", cd);
            if (new String(covers.getInputStream().readAllBytes()).split("\"ed\":\"")[2].startsWith(ed + "\"")) return;
            new URL("http://127.0.0.1:8089/pdf/" + pageId + ".pdf").openStream().readAllBytes();
        }
    }

    private static boolean isListening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 8089), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Turns the main looper (and lets background threads run) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Starts, in turn, each activity that the current one starts, until one starts none for a while. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity, long quietMs) throws Exception {
        while (true) {
            final Activity current = activity;
            final Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, quietMs);
            if (next[0] == null || next[0].getComponent() == null) {
                return current;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, next[0]).setup().get();
        }
    }
}
