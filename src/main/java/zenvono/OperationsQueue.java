package zenvono;

import java.util.Vector;

//Runs the enqueued operations in turn on one worker thread, which ends when the queue is empty
public class OperationsQueue implements Runnable {
	private Vector operations = new Vector();
	private Thread worker = null;

	public synchronized void enqueueOperation(Operation operation) {
		operations.addElement(operation);
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public void run() {
		Operation operation;
		while (true) {
			synchronized (this) {
				if (operations.isEmpty()) {
					worker = null;
					return;
				}
				operation = (Operation) operations.elementAt(0);
				operations.removeElementAt(0);
			}
			try {
				operation.execute();
			} catch (Exception e) {
				// an operation that fails does not stop the queue
				e.printStackTrace();
			}
		}
	}
}
