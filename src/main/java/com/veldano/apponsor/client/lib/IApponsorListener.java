package com.veldano.apponsor.client.lib;

/**
 * Listener of the application for the events of the manager. The manager is one too while a
 * verification runs.
 */
public interface IApponsorListener {

	/**
	 * Called on the UI thread for every event of the manager.
	 * 
	 * @param event
	 *          The event with the response or the exception of a manager call.
	 */
	void onResponse(ResponseEvent event);
}
