package analytics;

/**
 * enabled is true from construction, so the first initAnalytics attempts setup.
 */
public class ReyunAnalytics {
    public static ReyunAnalytics instance;
    public static long loginTime;
    public boolean enabled = false;

    public ReyunAnalytics() {
        this.enabled = true;
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ReyunAnalytics getInstance() {
        if (instance == null) {
            instance = new ReyunAnalytics();
        }
        return instance;
    }

}
