package app.ui2;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files named with the "search-" prefix, plus the single file "search.tmp".
 */
public final class SearchFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        String name = file.getName();
        b5.i_2.d(name, "getName(...)");
        return i5.q_2.R(name, "search-", false) || b5.i_2.a(file.getName(), "search.tmp");
    }
}
