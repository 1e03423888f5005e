/*
 * Clears the timed-out request and then resets the service state, reaching the service through the
 * monitor's field.
 */
package com.dortano.bluetoothle;

class TimeoutResetTask implements Runnable {
	TimeoutResetTask(MonitorTask monTask) {
		monitor = monTask;
	}

	public void run() {
		monitor.service.currentRequest = null;
		monitor.service.resetState();
	}

	private MonitorTask monitor = null;
}
