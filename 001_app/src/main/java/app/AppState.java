package app;

/**
 * État partagé du process.
 */
public final class AppState {
    public static final AppState INSTANCE = new AppState();
    /** Vrai dès que l'aperçu de l'accueil a construit son premier lecteur. */
    public static volatile boolean previewPlayerCreated;
}
