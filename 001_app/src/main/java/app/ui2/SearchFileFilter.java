/*
 * Accepts files whose name starts with search- (case-sensitive) or is exactly search.tmp; for
 * example, search-1.json passes and Search-1.json does not.
 */
package app.ui2;

import java.io.File;
import java.io.FileFilter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SearchFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return StringsKt.startsWith(name, "search-", false) || Intrinsics.areEqual(file.getName(), "search.tmp");
    }
}
