/*
 * Immutable value holding a code, a name, notes, a file and a needsUser flag; its equality, hash
 * and text form are all derived from these five fields.
 */
package app.ui2;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ReadyResult {

    public final int code;
    public final String name;
    public final String notes;
    public final File file;
    public final boolean needsUser;

    public ReadyResult(int code, String name, String notes, File file, boolean needsUser) {
        this.code = code;
        this.name = name;
        this.notes = notes;
        this.file = file;
        this.needsUser = needsUser;
    }

    @Override 
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReadyResult)) {
            return false;
        }
        ReadyResult that = (ReadyResult) other;
        // Two results are equal only when all five fields match; name, notes and file are compared
        // with a null-tolerant equality check.
        return this.code == that.code && Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.notes, that.notes) && Intrinsics.areEqual(this.file, that.file) && this.needsUser == that.needsUser;
    }

    @Override 
    public final int hashCode() {
        // Fields are folded in declaration order, and the running value is multiplied by 31 before
        // each next field is added.
        int hash = ((Integer.hashCode(this.code) * 31 + this.name.hashCode()) * 31 + this.notes.hashCode()) * 31;
        return Boolean.hashCode(this.needsUser) + ((this.file.hashCode() + hash) * 31);
    }

    @Override 
    public final String toString() {
        return "Ready(code=" + this.code + ", name=" + this.name + ", notes=" + this.notes + ", file=" + this.file + ", needsUser=" + this.needsUser + ")";
    }
}
