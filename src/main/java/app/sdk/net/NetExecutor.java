/*
 * A shared pool of four threads runs HttpTask instances; further tasks wait in the pool's queue.
 */
package app.sdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetExecutor {
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
}
