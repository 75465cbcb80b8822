/*
 * Checks Logger's line format and the uncaught-exception chain installed by launching the
 * activity. Each line starts with a bracketed timestamp and tag. An uncaught exception is written
 * with its message and stack trace and then handed to the handler that was the default before
 * launch. The second test relaunches the activity and shows that the chain still logs and hands on
 * exactly once.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.caldelia.batterytraffic.util.Logger;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LogTest extends GameTestBase {
    @Test
    public void linesAreTimeStampedAndAnUncaughtExceptionIsLoggedThenHandedOn() {
        // On Android a previous handler is always there; under Robolectric it is installed here.
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Installed before launch, so it is the previous handler that the launch finds and chains
        // to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
        launch();
        Logger.log(activity, "first line");
        assertTrue(log(), log().matches("(?s)\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d - [^]]+\\] first line\n.*"));

        RuntimeException ex = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), ex);
        assertTrue(log(), log().contains("] Uncaught exception from thread worker\n"));
        assertTrue(log(), log().contains("boom\njava.lang.RuntimeException: boom\n\tat info.caldelia"));
        assertSame(ex, handedOn.get());
    }

    @Test
    public void aRelaunchedActivityLogsAnUncaughtExceptionOnceAndHandsItOnOnce() {
        AtomicInteger handedOn = new AtomicInteger();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.incrementAndGet());
        launch();
        // The first activity is torn down before the second launch, which installs its handler on
        // top of whatever default is then in place.
        controller.pause().stop().destroy();
        launch();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new RuntimeException("boom"));
        // split with limit -1 keeps trailing empty parts, so the count of parts minus one is the
        // exact number of entries; two entries would give 2.
        assertEquals(log(), 1, log().split("Uncaught exception from thread worker", -1).length - 1);
        assertEquals(1, handedOn.get());
    }
}
