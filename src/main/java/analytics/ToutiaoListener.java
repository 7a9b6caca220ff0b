/*
 * Empty implementation of d_2. The constructor argument is not kept.
 */
package analytics;

import d.b.a.d_2;

public class ToutiaoListener implements d_2 {
    public ToutiaoListener(ToutiaoAnalytics toutiaoAnalytics) {
    }

}
