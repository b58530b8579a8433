/*
 * Holds a host, user name and password, plus URL-encoded copies of the user and password that are
 * computed once in the constructor. Equality and hashing use host, user and password only, since
 * the encoded fields follow from them.
 */
package app.ui2;

import java.net.URLEncoder;
import kotlin.jvm.internal.Intrinsics;

public final class XtCredentials {
    public final String encodedPass;
    public final String encodedUser;
    public final String host;
    public final String pass;
    public final String user;

    public XtCredentials(String host, String user, String pass) {
        try {
            Intrinsics.checkNotNullParameter(host, "host");
            Intrinsics.checkNotNullParameter(user, "user");
            Intrinsics.checkNotNullParameter(pass, "pass");
            this.host = host;
            this.user = user;
            this.pass = pass;
            // Form encoding in UTF-8 turns a space into + and & into %26, so "a b&c" is stored as
            // "a+b%26c".
            String encoded = URLEncoder.encode(this.user, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
            this.encodedUser = encoded;
            encoded = URLEncoder.encode(this.pass, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
            this.encodedPass = encoded;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XtCredentials)) {
            return false;
        }
        XtCredentials other = (XtCredentials) obj;
        if (!Intrinsics.areEqual(this.host, other.host)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.user, other.user)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pass, other.pass)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equals 31 * (31 * host + user) + pass over the string hashes, so credentials that are
        // equal hash alike.
        return this.pass.hashCode() + (this.host.hashCode() * 31 + this.user.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "XtCreds(host=" + this.host + ", user=" + this.user + ", pass=" + this.pass + ")";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
