package app.ui2;

/** A crypto wallet shown as a support card: name, symbol, network and address; the address is required. */
public final class ServerConfig {
    public final String name;
    public final String symbol;
    public final String network;
    public final String address;

    /**
     * Only the address is required; name, symbol and network are stored as given, null included.
     */
    public ServerConfig(final String name, final String symbol, final String network, final String address) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "address");
        this.name = name;
        this.symbol = symbol;
        this.network = network;
        this.address = address;
    }
}
