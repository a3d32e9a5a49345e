package app.bundle;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkNameFilter implements FilenameFilter {
    public final String prefix;

    public ApkNameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // A null prefix becomes "null", which then matches names starting with
        // "null-".
        return name.startsWith(this.prefix + "-") && name.endsWith(".apk");
    }
}
