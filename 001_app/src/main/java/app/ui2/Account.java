package app.ui2;

import app.player.tasks.Formatter;

/** Un compte IPTV. */
public final class Account {
    public final String host;
    public final String user;
    public final String pass;

    /**
     * All three parts are required and final.
     */
    public Account(String host, String user, String pass) {
        b5.i_2.e(host, "host");
        b5.i_2.e(user, "user");
        b5.i_2.e(pass, "pass");
        this.host = host;
        this.user = user;
        this.pass = pass;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Account) {
                Account that = (Account) other;
                if (!b5.i_2.a(this.host, that.host)) return false;
                if (!b5.i_2.a(this.user, that.user)) return false;
                return b5.i_2.a(this.pass, that.pass);
            }
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal accounts hash alike.
        int result = Formatter.mixHash(this.host.hashCode() * 31, 31, this.user);
        return this.pass.hashCode() + result;
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Account(host=");
        sb.append(this.host);
        sb.append(", user=");
        sb.append(this.user);
        sb.append(", pass=");
        return Formatter.finish(sb, this.pass, ")");
    }
}
