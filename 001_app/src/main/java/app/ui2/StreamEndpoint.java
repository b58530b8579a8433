package app.ui2;

/** A stream entry: name, user and URL; the URL is required. */
public final class StreamEndpoint {
    public final String name;
    public final String user;
    public final String url;

    /**
     * Only the URL is required; name and user may be null.
     */
    public StreamEndpoint(final String name, final String user, final String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        this.name = name;
        this.user = user;
        this.url = url;
    }
}
