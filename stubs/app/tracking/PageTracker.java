// Stand-in for the Toutiao AppLog SDK's page tracker: holds the current and last page and logs new pages.
package app.tracking;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PageTracker {
    public static Page currentPage;
    public static Page lastPage;
    public static final Set<Integer> pausedHashes = Collections.synchronizedSet(new HashSet<>());

    public static class Page {
        private final String name;
        private final String title;
        private final long time;
        public int freshStart;

        Page(String name, String title, long time) {
            this.name = name;
            this.title = title;
            this.time = time;
        }

        @Override
        public String toString() {
            return name + " \"" + title + "\" @" + time;
        }
    }

    public static Page createPage(String name, String title, long time, Page last) {
        Page page = new Page(name, title, time);
        Log.i("AppLog", "page start " + page + ", previous " + last);
        return page;
    }
}
