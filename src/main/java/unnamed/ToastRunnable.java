/*
 * Carries a message from DeleteFileTask onto the handler thread, where the task's activity shows
 * it as a toast.
 */
package unnamed;

class ToastRunnable implements Runnable {

	final DeleteFileTask owner;
	final String message;
	
	ToastRunnable(DeleteFileTask deleteFileTask, String msg) {
		this.owner = deleteFileTask;
		this.message = msg;
	}

	@Override
	public void run() {
		this.owner.activity.showToast(this.message);
	}

}
