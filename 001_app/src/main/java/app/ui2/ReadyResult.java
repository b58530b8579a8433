package app.ui2;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value holder whose equality covers all five fields.
 */
public final class ReadyResult {

    public final int code;
    public final String name;
    public final String notes;
    public final File file;
    public final boolean needsUser;

    public ReadyResult(int i, String str, String str2, File file, boolean z) {
        this.code = i;
        this.name = str;
        this.notes = str2;
        this.file = file;
        this.needsUser = z;
    }

    @Override 
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReadyResult)) {
            return false;
        }
        ReadyResult readyResult = (ReadyResult) obj;
        return this.code == readyResult.code && Intrinsics.areEqual(this.name, readyResult.name) && Intrinsics.areEqual(this.notes, readyResult.notes) && Intrinsics.areEqual(this.file, readyResult.file) && this.needsUser == readyResult.needsUser;
    }

    @Override 
    public final int hashCode() {
        int iCombineHash = ((Integer.hashCode(this.code) * 31 + this.name.hashCode()) * 31 + this.notes.hashCode()) * 31;
        // file.hashCode() is called without a null check, so file must be non-null whenever the
        // result is hashed.
        return Boolean.hashCode(this.needsUser) + ((this.file.hashCode() + iCombineHash) * 31);
    }

    @Override 
    public final String toString() {
        // The text is labelled Ready, not with the class name.
        return "Ready(code=" + this.code + ", name=" + this.name + ", notes=" + this.notes + ", file=" + this.file + ", needsUser=" + this.needsUser + ")";
    }
}
