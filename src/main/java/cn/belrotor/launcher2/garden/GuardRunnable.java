/*
 * Runs the update method of the host's owner whenever it is posted.
 */
package cn.belrotor.launcher2.garden;

class GuardRunnable implements Runnable {
    final GuardHost host;

    GuardRunnable(GuardHost host) {
        this.host = host;
    }

	@Override
	public void run() {
		host.owner.update();
	}
}
