package app.ui2;

/** A server entry: name, user, password and address; the address is required. */
public final class ServerConfig {
    public final String name;
    public final String user;
    public final String pass;
    public final String address;

    /**
     * Only the address is required; name, user and pass are stored as given, null included.
     */
    public ServerConfig(final String name, final String user, final String pass, final String address) {
        b5.i_2.e(address, "address");
        this.name = name;
        this.user = user;
        this.pass = pass;
        this.address = address;
    }
}
