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
		// An interrupt is only printed before the loop waits again, so the thread never ends by
		// itself.
		while(true) {
			try {
				synchronized (this) {
					this.wait();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
