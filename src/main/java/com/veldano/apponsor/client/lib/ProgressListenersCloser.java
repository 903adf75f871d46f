/*
 * Runnable that calls close on each progress listener held in the manager's progressListeners
 * collection, in iteration order.
 */
package com.veldano.apponsor.client.lib;

final class ProgressListenersCloser implements Runnable { 

	private ApponsorManager manager;
	
	ProgressListenersCloser(ApponsorManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		for(ApponsorManager.ProgressListener listener : manager.progressListeners) {
			listener.close();
		}
	}
}
