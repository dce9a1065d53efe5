/*
 * Checks a remote server for a newer build and reports the result through the midlet.
 * checkForNewVersion hands the work to an OperationsQueue, and checkForNewVersionThread then does
 * the HTTP exchange. It posts the current version and stores the reply text in url. In its finally
 * block it decides whether that text is an update link to record or a message to show.
 */
package zenvono;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class AutoUpdate {
	private OperationsQueue operations = new OperationsQueue();
	private zenvono_2 midlet = null;
	public String url;
	public String sAppVersion;
	public AutoUpdate(zenvono_2 midlet) {
		this.midlet = midlet;
		
	}

	/**
	 * Hands the operation to the operations queue for execution.
	 */
	private void enqueue(Operation operation) {
		operations.enqueueOperation(operation);
	}

	/**
	 * Returns as soon as the operation is queued; the result arrives later through the midlet's
	 * setUpdateUrl and splash screen.
	 */
	public void checkForNewVersion() {
		enqueue(new Operation() {

			public void execute() {
				checkForNewVersionThread();
			}

		});
	}

	public void checkForNewVersionThread() {
		HttpConnection httpConn = null;
		DataInputStream input = null;
		DataOutputStream output = null;
		int rc;
		StringBuffer sb = new StringBuffer();
		try {
			httpConn = (HttpConnection) Connector
					.open("https://gsm.voip-service.example/version/");
			httpConn.setRequestProperty("Content-Language", "en-US");
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestMethod(HttpConnection.POST);

			// Send POST data request
			output = httpConn.openDataOutputStream();
			sAppVersion = midlet.getVersion();
			String searchValue = "version=" + sAppVersion;
			output.write(searchValue.getBytes());

			// Prepare the input stream
			input = new DataInputStream(httpConn.openDataInputStream());

			// Get the status code, causing the connection to be made
			rc = httpConn.getResponseCode();

			// Only 200 and 201 replies have their body read; any other status leaves sb empty.
			switch (rc) {
			case HttpConnection.HTTP_OK:
			case HttpConnection.HTTP_CREATED:
				int ch;
				while ((ch = input.read()) != -1) {

					sb.append((char) ch);

				}
				break;
			}

			url = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text becomes the message shown to the user in the finally block.
			url = e.toString();
		} finally {

			try {

				// Close streams and connections!
				if (input != null)
					input.close();
				if (output != null) {
					output.close();
				}

				if (httpConn != null) {
					httpConn.close();
				}
				if(url.startsWith("http://")) {
					midlet.setUpdateUrl(url);
					midlet.showSplashScreen("A new version is available. Select UPDATE from the Configuration menu to upgrade.");
				} else {
					midlet.showSplashScreen(url);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
