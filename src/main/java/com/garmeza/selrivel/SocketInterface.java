/*
 * write serializes and queues a message under the pendingLines lock, and it starts a connect only
 * when none is under way. connectionEstablished then drains the queue on the connection's thread.
 * connectionError clears isConnecting so that the next write connects again.
 */
package com.garmeza.selrivel;

import com.codename1.io.Socket;
import com.codename1.io.SocketConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The connection to the dispatch server. The first write connects; each message goes as one line
 * of XML in UTF-8, and messages written before the connection is up wait for it.
 */
public class SocketInterface extends SocketConnection {

    /**
     * Also the monitor for isConnecting: write notifies it and the sending loop waits on it.
     */
    protected final Vector<String> pendingLines = new Vector<String>();
    /**
     * True from the connect attempt until an error, so writes made meanwhile only queue their
     * lines.
     */
    protected boolean isConnecting = false;

    public void write(Message message) {
        // A null message is dropped without queuing or connecting.
        if (message == null) {
            return;
        }

        synchronized (pendingLines) {
            pendingLines.addElement(PlatformUtilities.serializeXML(message.serialize()));
            // Wakes the sending loop if it is waiting on an empty queue.
            pendingLines.notifyAll();
            if (!isConnecting) {
                isConnecting = true;
                Socket.connect(Preferences.getInstance().getServerHost(), Preferences.getInstance().getServerPort(), this);
            }
        }
    }

    /**
     * Runs on the connection's own thread and sends the waiting lines until the connection fails;
     * the next write then connects again.
     */
    @Override
    public void connectionEstablished(InputStream input, OutputStream output) {
        try {
            while (true) {
                String line;
                synchronized (pendingLines) {
                    while (pendingLines.isEmpty()) {
                        // wait releases the lock, which lets write add lines while the sender
                        // sleeps.
                        pendingLines.wait();
                    }
                    line = pendingLines.firstElement();
                }
                // Written outside the lock, so a slow socket does not hold up callers of write.
                output.write((line + "\n").getBytes("UTF-8"));
                output.flush();
                // Removed only once sent, so a line that failed goes out on the next connection.
                pendingLines.remove(0);
            }
        }
        catch (Exception e) {
            // Any failure, an interrupted wait included, ends the loop and clears isConnecting.
            connectionError(-1, e.getMessage());
        }
    }

    @Override
    public void connectionError(int errorCode, String message) {
        Utilities.log("SocketInterface.connectionError(" + errorCode + "):" + message);
        synchronized (pendingLines) {
            isConnecting = false;
        }
    }
}
