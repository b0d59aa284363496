/*
 * Closes an HTTP connection, then its output and input streams, on its own thread through
 * AppController's close helpers; assign the fields before start().
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Thread for closing network connections asynchronously.
 */
final class CloseThread extends Thread {
    
    HttpConnection connection;
    OutputStream output;
    InputStream input;
    
    CloseThread() {
    }
    
    public final void run() {
        AppController.closeConnection(connection);
        AppController.closeOutput(output);
        AppController.closeInput(input);
    }
}
