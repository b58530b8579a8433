package web;

/** Réponse HTTP prête à envoyer, et la saisie reçue qu'elle accompagne (ou null). */
public final class Response {
    public final byte[] bytes;
    public final Object result;

    public Response(byte[] bytes, Object result) {
        this.bytes = bytes;
        this.result = result;
    }
}
