/*
 * An IOException that carries only a message, so any handler that catches IOException also catches
 * it.
 */
package app.ui2;

import java.io.IOException;

public final class ApiException extends IOException {
    public ApiException(String message) {
        super(message);
    }
}
