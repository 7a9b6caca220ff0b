package analytics;

/**
 * enabled starts false, and initAnalytics only runs Reyun setup if it is already true.
 */
public class ReyunAnalytics {
    public static ReyunAnalytics instance;
    public static long startTime;
    public boolean enabled = false;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ReyunAnalytics getInstance() {
        ReyunAnalytics reyunAnalytics;
        synchronized (ReyunAnalytics.class) {
            if (instance == null) {
                instance = new ReyunAnalytics();
            }
            reyunAnalytics = instance;
        }
        return reyunAnalytics;
    }

}
