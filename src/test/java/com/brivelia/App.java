package com.brivelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivelia.so.parser.SoMananger;
import com.brivelia.so.parser.plugin;
import com.brivelia.so.parser.tool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** The embedding app's part in tests: the stand-in server, and the one start of SoMananger. */
public final class App {
    public static final File ROOT = new File("target/stub-root");
    private static StubServer stub;
    public static SoMananger app;

    /** Starts the server stand-in once and points the JVM's proxies at it. */
    public static synchronized void stub() throws Exception {
        if (stub == null) {
            tool.get().delFile(ROOT);
            stub = new StubServer(ROOT, 0, System.getProperty("stub.keystore"), System.getProperty("stub.storepass"));
            for (String scheme : new String[] {"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(stub.port()));
            }
        }
    }

    /** What the server stand-in answers for http(s)://hostAndPath. */
    public static File serve(String hostAndPath, byte[] body) throws Exception {
        stub();
        File file = new File(ROOT, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return file;
    }

    public static File serve(String hostAndPath, String body) throws Exception {
        return serve(hostAndPath, body.getBytes("UTF-8"));
    }

    /** The app's start: new SoMananger(application context) once, then wait for the web server. */
    public static synchronized void start() throws Exception {
        stub();
        if (SoMananger.CTX == null) {
            app = new SoMananger(RuntimeEnvironment.getApplication());
            waitFor(() -> SoMananger.MeServer != null);
        } else {
            // Robolectric makes an Application for each test; the app has one all along
            SoMananger.CTX = RuntimeEnvironment.getApplication();
        }
    }

    /** The P2P engines' stand-ins in the app's plugin folder, where plugin.SoPath looks. */
    public static void plugins() throws Exception {
        File libs = SoMananger.CTX.getDir("libs", 0);
        for (String so : new String[] {plugin.SO_FORCE_TV, plugin.SO_XYCDN}) {
            Files.copy(new File(System.getProperty("stub.native"), so).toPath(), new File(libs, so).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Polls cond, running the main looper between tries, for at most 20 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!cond.call()) {
            throw new AssertionError("timed out");
        }
    }
}
