package Main;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test method in a game that MicroEmulator has just started headless, as a first run:
 * its record stores, files under ${user.home}, are emptied first. The test class is loaded again
 * by the game's own class loader, so that the test sees the game's classes and statics. Only
 * javax.* and java.* classes are shared between the two loaders.
 */
public class InEmulator extends BlockJUnit4ClassRunner {
    private static MIDlet running;

    public InEmulator(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // The --rms file option keeps the record stores under this folder, so deleting it
                // makes each test a first run.
                delete(new File(System.getProperty("user.home"), ".microemulator"));
                try {
                    Class<?> copy = start().loadClass(getTestClass().getName());
                    copy.getMethod(method.getName()).invoke(copy.newInstance());
                } catch (InvocationTargetException e) {
                    // Unwrapped so that JUnit reports the test's own failure.
                    throw e.getCause();
                } finally {
                    // The game stops even when the test fails, so the next test starts a new one.
                    stop();
                }
            }
        };
    }

    /**
     * Starts the game, keeping the record stores, and returns the class loader of its classes.
     */
    public static ClassLoader start() throws Exception {
        stop();
        String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        Headless.main(new String[] {"--rms", "file", "--appclasspath", classes, "Main.GameMidlet"});
        // This polls for up to 500 × 20 ms, 10 seconds. If no game is found by then, running stays
        // null and the return throws NullPointerException.
        for (int i = 0; i < 500 && running == null; i++) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current.getClass().getName().equals("Main.GameMidlet")) {
                running = current;
            }
            Thread.sleep(20);
        }
        return running.getClass().getClassLoader();
    }

    /**
     * Ends the game as the platform does, and its threads with it.
     */
    @SuppressWarnings("deprecation")
    static void stop() {
        if (running == null) {
            return;
        }
        try {
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
        } catch (Exception e) {
            // the game had already ended
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MIDletThread-")) {
                // Stopping the game's threads as well keeps no loop of this game running into the
                // next test.
                thread.stop();
            }
        }
        running = null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain or missing file, which ends the recursion. Children go
        // first because a folder must be empty to be deleted.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
