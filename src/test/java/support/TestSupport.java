package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubServer;
import cn.jiguang.junion.data.net.MediaListCallback;

/** Starts the stand-in backend once per test JVM and waits for background work to land on the main thread. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    public static synchronized StubServer backend() throws Exception {
        long deadline = System.currentTimeMillis() + 180_000;
        while (server == null) {
            try {
                server = new StubServer(StubServer.PORT, new File("stubs/backend"));
                server.start();
            } catch (BindException e) {
                // Another test run on this machine holds the port: wait for it.
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** A content request's callback adding what it got to answers: the entity or "error <code>". */
    public static <T> MediaListCallback<T> record(List<Object> answers) {
        return new MediaListCallback<T>() {
            @Override
            public void onSuccess(T entity) {
                answers.add(entity);
            }

            @Override
            public void onError(int code, String message, String detail) {
                answers.add("error " + code);
            }
        };
    }
}
