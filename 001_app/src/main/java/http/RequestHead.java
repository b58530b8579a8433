package http;

/** En-tête d'une requête HTTP reçue par le serveur local : méthode, chemin, longueurs de l'en-tête et du corps. */
public final class RequestHead {
    public String method = "";
    public String path = "";
    /** Octets de l'en-tête, ligne vide comprise : le corps commence à cet indice. */
    public int headerLength;
    public int bodyLength;
}
