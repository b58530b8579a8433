/*
 * Runnable that performs one job on a PhoneConnection, chosen by kind: 0 closes it, 1 runs the
 * accept loop, and 2 or any other value runs its timeout check.
 */
package app.ui2;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.RejectedExecutionException;

public final class ServerTask implements Runnable {
    public final int kind;
    public final PhoneConnection server;

    public ServerTask(PhoneConnection phoneServer, int kind) {
        this.kind = kind;
        this.server = phoneServer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PhoneConnection phoneServer = this.server;
        switch (this.kind) {
            case 0:
                phoneServer.close();
                return;
            case 1:
                // Accept clients until the server is closed; each connection goes to the client pool
                while (true) {
                    boolean closed;
                    // The closed flag is read under the server's lock before each accept, so a
                    // close that sets it ends the loop on the next turn.
                    synchronized (phoneServer.lock) {
                        closed = phoneServer.closed;
                    }
                    if (closed) {
                        return;
                    }
                    Socket socket;
                    try {
                        // Blocks until a client connects. Any IOException, such as the one thrown
                        // when the server socket is closed, ends the loop.
                        socket = phoneServer.serverSocket.accept();
                    } catch (IOException e) {
                        return;
                    }
                    try {
                        phoneServer.clientPool.execute(new app.phonelink.DispatchTask(14, phoneServer, socket));
                    } catch (RejectedExecutionException e) {
                        try {
                            // A pool that refuses work stops the accepting. The socket just taken
                            // is closed first so it does not stay open.
                            socket.close();
                        } catch (IOException e2) {
                        }
                        return;
                    }
                }
            case 2:
                phoneServer.checkTimeout();
                return;
            default:
                phoneServer.checkTimeout();
                return;
        }
    }
}
