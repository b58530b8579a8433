package ui;

/** Installation échouée, avec le message de PackageInstaller. */
public final class Failure extends Result {
    public final String message;

    public Failure(String message) {
        this.message = message;
    }
}
