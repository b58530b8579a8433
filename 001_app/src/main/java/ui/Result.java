package ui;

/** Résultat de la dernière installation du helper, posé par InstallReceiver et lu une fois par l'écran. */
public abstract class Result {
    public static volatile Result instance;
}
