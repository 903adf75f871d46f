/*
 * Runnable that delivers its single stored ResponseEvent to each listener in the manager's
 * apponsorListeners, passing the same event instance to all.
 */
package com.veldano.apponsor.client.lib;

final class ResponseNotifier implements Runnable {

	private ApponsorManager manager;
	private final ResponseEvent event;
	
	ResponseNotifier(ApponsorManager manager, ResponseEvent event) {
		this.manager = manager;
		this.event = event;
	}
	
	@Override
	public final void run() {
		for(IApponsorListener listener : manager.apponsorListeners) {
			listener.onResponse(this.event);
		}
	}
}
