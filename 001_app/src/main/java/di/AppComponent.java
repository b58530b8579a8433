package di;

/** Marque l'application (aucun membre n'est appelé). */
public interface AppComponent {
}
