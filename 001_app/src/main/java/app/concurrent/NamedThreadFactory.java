package app.concurrent;

import java.util.concurrent.ThreadFactory;

/** Fils nommés en arrière-plan (démons) pour les exécuteurs du serveur local. */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final int kind;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
