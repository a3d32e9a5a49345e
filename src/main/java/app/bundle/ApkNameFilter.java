package app.bundle;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkNameFilter implements FilenameFilter {
    public final String prefix;

    public ApkNameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file, String name) {
        // String.valueOf turns a null prefix into "null", which then matches names starting with
        // "null-".
        return name.startsWith(String.valueOf(this.prefix).concat("-")) && name.endsWith(".apk");
    }
}
