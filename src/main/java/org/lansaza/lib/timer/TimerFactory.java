package org.lansaza.lib.timer;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class handle timer factory generating informations about some time ranges.
 */
public class TimerFactory
{
    private static TimerFactory instance;

    /**
     * Return current instance of TimerFactory, creating it if needed
     *
     * @return the instance
     */
    public static synchronized TimerFactory getInstance() {
        if (instance == null) {
            instance = new TimerFactory();
        }
        return instance;
    }

    /**
     * One generator is kept per key for the process lifetime. Repeated calls with the same
     * arguments share its state and its current value.
     */
    private final ConcurrentHashMap<String, TimerGenerator> generators = new ConcurrentHashMap<>();

    /**
     * Return the next integer in a sequence between a minInt and a maxInt
     *
     * @param intervalSeconds the minimum number of seconds between two updates of the value
     * @param minInt minimum int (included)
     * @param maxInt maximum int (included)
     * @return the value
     */
    public Long nextSequence(long intervalSeconds, int minInt, int maxInt) {
        // The key holds the mode prefix and every argument, so different ranges or intervals get
        // separate generators. The "seq-" and "rnd-" prefixes keep the two modes apart.
        String key = String.format(Locale.US, "seq-%10d-%10d-%10d", intervalSeconds, minInt, maxInt);
        // The check and the put happen under one lock. Otherwise two threads could each create a
        // generator, and the later put would discard the first one's state.
        synchronized (generators)
        {
            if (!generators.containsKey(key)) {
                generators.put(key, new NumberTimerGenerator(intervalSeconds, NumberTimerGenerator.NumberMode.SEQ, minInt, maxInt));
            }
        }
        // This cast holds because "seq-" keys are only ever stored with a NumberTimerGenerator.
        NumberTimerGenerator gen = (NumberTimerGenerator)generators.get(key);
        // A new value is produced only once the interval has elapsed. Otherwise the previous value
        // is returned.
        gen.tick(null);
        return gen.getValue();
    }

    /**
     * Return a random integer between a minInt and a maxInt
     *
     * @param intervalSeconds the minimum number of seconds between two updates of the value
     * @param minInt minimum int (included)
     * @param maxInt maximum int (included)
     * @return the value
     */
    public Long nextRandom(long intervalSeconds, int minInt, int maxInt) {
        String key = String.format(Locale.US, "rnd-%10d-%10d-%10d", intervalSeconds, minInt, maxInt);
        synchronized (generators)
        {
            if (!generators.containsKey(key)) {
                generators.put(key, new NumberTimerGenerator(intervalSeconds, NumberTimerGenerator.NumberMode.RANDOM, minInt, maxInt));
            }
        }
        NumberTimerGenerator gen = (NumberTimerGenerator)generators.get(key);
        gen.tick(null);
        return gen.getValue();
    }

    /**
     * Return a random image
     *
     * @param intervalSeconds the minimum number of seconds between two updates of the value
     * @return the value
     */
    public String nextRandomImage(Context context, long intervalSeconds, String folder, String prefix) {
        // The folder and prefix are embedded as-is, so each folder and prefix pair gets its own
        // generator.
        String key = String.format(Locale.US, "rndimg-%10d-%s-%s", intervalSeconds, folder, prefix);
        synchronized (generators)
        {
            if (!generators.containsKey(key)) {
                generators.put(key, new FileTimerGenerator(intervalSeconds, FileTimerGenerator.FileMode.RND_IMG, folder, prefix));
            }
        }
        FileTimerGenerator gen = (FileTimerGenerator)generators.get(key);
        gen.tick(context);
        return gen.getValue();
    }

    /**
     * Return a random file
     *
     * @param intervalSeconds the minimum number of seconds between two updates of the value
     * @return the value
     */
    public String nextRandomFile(Context context, long intervalSeconds, String folder, String prefix) {
        String key = String.format(Locale.US, "rndfile-%10d-%s-%s", intervalSeconds, folder, prefix);
        synchronized (generators)
        {
            if (!generators.containsKey(key)) {
                generators.put(key, new FileTimerGenerator(intervalSeconds, FileTimerGenerator.FileMode.RND_FILE, folder, prefix));
            }
        }
        FileTimerGenerator gen = (FileTimerGenerator)generators.get(key);
        gen.tick(context);
        return gen.getValue();
    }
}
