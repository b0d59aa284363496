/*
 * Runs an HTTP request on a helper thread and waits up to 30 seconds for its response code.
 * getResponseCode starts the thread while holding the object's lock, so run's final synchronized
 * block cannot notify before the wait begins. Request properties, the optional form body and the
 * caller's fields (connection, method, url, postBody, screen) must all be set before the call.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class ConnectionThread implements Runnable {
	String method;
	private boolean done=false;
	private int responseCode;
	private Exception error;

	HttpConnection connection=null;
	String postBody;
	String url;
	AppController screen;
	OutputStream outputStream=null;
	int mode;

	public final int getResponseCode() throws Exception {
		synchronized(this) {
			try {
				new Thread(this).start();
				// If the time limit passes, done stays false and the call ends in the TIMEOUT
				// exception below.
				this.wait(30000);
			}
			catch(Exception e) {
			}
		}
		
		if(done) {
			if(error!=null) {
				// An exception caught in run is rethrown here on the caller's thread.
				throw error;
			}
		    return responseCode;
		}
		else {
			throw new IOException("TIMEOUT");
		}
	}

	public final void run() {
		try {
			screen.setTitle(Texts.sendingText);
			connection.setRequestMethod(method);
			StringBuffer encodedUrl=new StringBuffer();
			AppController.encodeUrl(url,encodedUrl);
			connection.setRequestProperty("Url",encodedUrl.toString());
			connection.setRequestProperty("X-Hovr-User-Agent","HovrBrowserV3.3");
			String device=screen.getMidlet().getAppProperty("Device");
			if(device!=null) {
				// A Device application property replaces the default value of the same header.
				connection.setRequestProperty("X-Hovr-User-Agent",device);
			}
			if(AppController.getContentType(screen)!=null) {
				connection.setRequestProperty("Content-Type-Hack",AppController.getContentType(screen));
			}
			if(postBody!=null) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				outputStream=connection.openOutputStream();
				outputStream.write(postBody.getBytes());
			}
			responseCode=connection.getResponseCode();
			}
		catch(Exception e) {
			error=e;
		}
		// done is set even after a failure, so the waiting caller wakes and sees the stored error.
		synchronized(this) {
			try {
				done=true;
				this.notifyAll();
				}
			catch(Exception e) {
			}
		}
	}
}
