/*
 * Holds one set of source settings as an immutable value that is compared by content. Two entries
 * with the same toggle, account, playlist URL and EPG URL are equal and hash alike. account may be
 * null: it is compared with Objects.equals and hashed as 0 when null. url and epg are dereferenced
 * directly in equals and hashCode, so they must not be null.
 */
package app.ui2;

/** Source settings entered on the phone: the Xtream toggle, the account, the
 *  playlist URL and the EPG URL. */
public final class PhoneSource {
    public final boolean xtream;
    public final Account account;
    public final String url;
    public final String epg;

    public PhoneSource(final boolean xtream, final Account account, final String url, final String epg) {
        this.xtream = xtream;
        this.account = account;
        this.url = url;
        this.epg = epg;
    }

    @Override
    public final boolean equals(final Object obj) {
            // The same instance is equal without any field checks; any object that is not a
            // PhoneSource, null included, is not equal.
            if (this != obj) {
                    if (obj instanceof PhoneSource) {
                            final PhoneSource other = (PhoneSource)obj;
                            if (this.xtream != other.xtream ||
                                    !java.util.Objects.equals(this.account,
                                            other.account) ||
                                    !this.url.equals(other.url) ||
                                    !this.epg.equals(other.epg)) {
                                    return false;
                            }
                    }
                    else {
                            return false;
                    }
            }
            return true;
    }

    @Override
    public final int hashCode() {
            final int xtreamHash = Boolean.hashCode(this.xtream);
            final Account account = this.account;
            // This equals folding 31 * h + field in declaration order: ((xtreamHash * 31 +
            // accountHash) * 31 + urlHash) * 31 + epgHash. For example, xtream true (1231), a null
            // account, and url and epg hashing to 0 give 1231 * 29791 = 36,672,721.
            return this.epg.hashCode() + ((( xtreamHash * 31 + ((account == null) ? 0 : account.hashCode()) )
                            * 31 + this.url.hashCode()) * 31);
    }

    @Override
    public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("PhoneSource(xtream=");
            sb.append(this.xtream);
            sb.append(", account=");
            sb.append(this.account);
            sb.append(", url=");
            sb.append(this.url);
            sb.append(", epg=");
            sb.append(this.epg);
            sb.append(")");
            return sb.toString();
    }
}
