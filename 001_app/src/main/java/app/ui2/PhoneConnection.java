/*
 * Tracks one phone setup session through a server socket, a pool of four client threads and a
 * single timer thread. While the owner's state is CONNECTING, checkTimeout schedules a ServerTask
 * 60 s ahead; in any other state it ends the session. close tears everything down and returns true
 * only to the first caller.
 */
package app.ui2;

import app.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Le {@link #lock} protège le flag de fermeture et la tâche de délai.
 */
public final class PhoneConnection {
    /** Adresse de la page à ouvrir sur le téléphone (celle du QR code). */
    public final String url;
    public final SetupServer owner;
    public final ServerSocket serverSocket;
    public final Object lock = new Object();
    public final ExecutorService clientPool = Executors.newFixedThreadPool(4, new NamedThreadFactory("FluxTV-telephone", 1));
    public final ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("FluxTV-telephone-delai", 1));
    /**
     * Read without holding the lock, so they are volatile to give readers the latest value.
     */
    public volatile PhoneSetupCallback listener;
    public volatile PhoneSetupCallback currentClient;
    public boolean closed;
    public ScheduledFuture timeoutTask;

    public PhoneConnection(SetupServer owner, ServerSocket serverSocket, String url) {
        this.owner = owner;
        this.serverSocket = serverSocket;
        this.url = url;
    }

    public void checkTimeout() {
        SetupServer server = this.owner;
        ConnectionState state;

        // The owner's state is copied under the owner's lock, which is released before this lock
        // is taken, so the two locks are not held together here.
        synchronized (server.lock) {
            state = server.state;
        }

        if (state == ConnectionState.CONNECTING) {
            synchronized (this.lock) {
                // closed is checked under the same lock that close uses. A task is therefore
                // scheduled only before close runs, so close sees it and cancels it, and nothing
                // is ever scheduled onto a shut-down executor.
                if (!this.closed) {
                    this.timeoutTask = this.timerExecutor.schedule(
                            new ServerTask(this, 3), 60000L, TimeUnit.MILLISECONDS);
                }
            }
            return;
        }

        // close returns true for one caller only, so the failure is reported at most once.
        if (close()) {
            PhoneSetupCallback listener = this.listener;
            if (listener != null) {
                listener.invoke(SessionError.EXPIRED);
            }
        }
    }

    public boolean close() {
        synchronized (this.lock) {
            if (this.closed) {
                return false;
            }
            this.closed = true;
            Future task = this.timeoutTask;
            if (task != null) {
                // cancel(false) lets a task that has already started run to the end instead of
                // interrupting it.
                task.cancel(false);
            }
        }
        this.currentClient = null;
        
        try {
            // Closing the socket makes any thread blocked in accept on it throw a SocketException.
            this.serverSocket.close();
        } catch (IOException e) {
            // Ignore
        }
        // shutdown refuses new tasks but lets tasks already running finish.
        this.clientPool.shutdown();
        this.timerExecutor.shutdown();
        
        return true;
    }
}
