/*
 * Holds one account's host, user name and password as an immutable value. The constructor rejects
 * null for all three fields, and equals, hashCode and toString all work over the same three fields
 * in the same order.
 */
package app.ui2;

import kotlin.jvm.internal.Intrinsics;

/** Un compte IPTV. */
public final class Account {
    public final String host;
    public final String user;
    public final String pass;

    public Account(String host, String user, String pass) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(pass, "pass");
        this.host = host;
        this.user = user;
        this.pass = pass;
    }


    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once. Otherwise only another Account whose host, user and pass
        // are all equal matches, and the checks stop at the first field that differs.
        if (this != other) {
            if (other instanceof Account) {
                Account that = (Account) other;
                if (!Intrinsics.areEqual(this.host, that.host)) return false;
                if (!Intrinsics.areEqual(this.user, that.user)) return false;
                return Intrinsics.areEqual(this.pass, that.pass);
            }
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // Folds the three string hashes as (host*31 + user)*31 + pass, with int overflow wrapping
        // silently, so equal accounts always hash alike.
        int result = (this.host.hashCode() * 31 + this.user.hashCode()) * 31;
        return this.pass.hashCode() + result;
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Account(host=");
        sb.append(this.host);
        sb.append(", user=");
        sb.append(this.user);
        sb.append(", pass=");
        sb.append(this.pass);
        sb.append(")");
        return sb.toString();
    }
}
