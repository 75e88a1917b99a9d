package somo.common;

/**
 * Thread that waits on its own monitor until interrupted or notified
 */
public class OdoDumper extends Thread {
	
	private ConnectableApplicationHandler handler;
	
	public OdoDumper(ConnectableApplicationHandler handler) {
		this.handler = handler;
	}

	public void run() {
		// A notify makes it wait again; an interrupt ends the thread.
		while(true) {
			try {
				synchronized (this) {
					this.wait();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				return;
			}
		}
	}
}
