/*
 * Delayed task that finishes the receiver's activity; the receiver posts it 3 seconds after a
 * game-exit broadcast.
 */
package unnamed;

class FinishActivityRunnable implements Runnable {

	final InstallStatusReceiver receiver;	
    
    FinishActivityRunnable(InstallStatusReceiver receiver) {
		this.receiver = receiver;	
	}

	@Override
	public void run() {
		this.receiver.activity.finish();
	}

}
