package app.ui2;

import java.io.IOException;

/** Requête HTTP mal formée reçue par le serveur local. */
public final class BadRequestException extends IOException {
    public BadRequestException(String message) {
        super(message);
    }
}
