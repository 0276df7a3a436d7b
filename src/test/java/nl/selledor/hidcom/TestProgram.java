/*
 * Writes the given text as config.properties next to the compiled classes, then builds HIDCom by
 * reflection through its no-argument constructor instead of through main. Log is a root-logger
 * appender that keeps each rendered message. Its methods lock the list, and waitFor polls count,
 * so program threads can append while a test waits.
 */
package nl.selledor.hidcom;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Starts the program as main does after logging is set up, on a config.properties of the test's
 * own, and collects what it logs.
 */
public class TestProgram {

    public static File configFile() throws Exception {
        // The parent of the classes location is also where StartupTest deletes the file so that
        // main writes a new one.
        return new File(new File(LoadProperties.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "config.properties");
    }

    public static HIDCom start(String config) throws Exception {
        Files.write(configFile().toPath(), config.getBytes());
        Constructor<HIDCom> constructor = HIDCom.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Lines logged from now on. */
    public static class Log extends AppenderSkeleton {
        private final List<String> lines = new ArrayList<String>();

        public static Log capture() {
            Log log = new Log();
            Logger.getRootLogger().addAppender(log);
            return log;
        }

        @Override
        protected synchronized void append(LoggingEvent event) {
            // Only the rendered message is kept, without level or logger name, so fragments match
            // the message text alone.
            lines.add(event.getRenderedMessage());
        }

        public synchronized int count(String fragment) {
            int n = 0;
            for (String line : lines) {
                if (line.contains(fragment)) {
                    n++;
                }
            }
            return n;
        }

        public boolean waitFor(String fragment, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            // Polls every 20 ms without holding the lock between checks, so appends are not
            // blocked. It returns false if the fragment is still absent at the deadline.
            while (count(fragment) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            return count(fragment) > 0;
        }

        public synchronized List<String> lines() {
            // Returns a copy, so callers can iterate over it while logging goes on.
            return new ArrayList<String>(lines);
        }

        public synchronized void clear() {
            lines.clear();
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    }
}
