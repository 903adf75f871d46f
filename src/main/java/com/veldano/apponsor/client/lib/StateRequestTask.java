package com.veldano.apponsor.client.lib;

import android.content.SharedPreferences;

import com.veldano.apponsor.client.lib.service.ApponsorService;
import com.veldano.apponsor.client.lib.exceptions.ApponsorServiceNotAvailableException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.UnknownOfflineStateException;
import com.veldano.apponsor.client.lib.messages.StateResponse;

/**
 * Requests the current state and hands it to the manager as a {@link ResponseEvent}
 * tagged METHOD_READ_STATE. A stored state under seven days old, or no connection, makes the last
 * stored state be used instead.
 */
final class StateRequestTask implements Runnable {
	
	private ApponsorManager manager;
	
	StateRequestTask(ApponsorManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		SharedPreferences prefs = ApponsorManager.getPreferences(this.manager);
		
		// While the stored state is up to date no request is sent. The last state from the preferences is
		// dispatched, or UnknownOfflineStateException if there is none.
		if (ApponsorManager.isStateUpToDate(prefs)) {
			StateResponse stateResponse; 
			try {
				stateResponse = ApponsorManager.readStoredState(this.manager, prefs);
			} catch (MessageException e) {
				this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, e));
				return;
			}
			if (stateResponse != null) {
				this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, stateResponse));
			} else {
				this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, new UnknownOfflineStateException()));
			}
			return;
		}
		
		try {
			// A failed connection check does not dispatch its own exception. It falls back to the
			// last stored state, exactly like the up-to-date branch.
			ApponsorManager.checkConnection(this.manager, this.manager.locale);
		} catch (MessageException ce) {
			StateResponse stateResponse; 
			try {
				stateResponse = ApponsorManager.readStoredState(this.manager, prefs);
			} catch (MessageException e) {
				this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, e));
				return;
			}
			if (stateResponse != null) {
				this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, stateResponse));
			} else {
				this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, new UnknownOfflineStateException()));
			}
			return;
		}
	
		// Unlike the sponsor request, a missing or empty session is not an error here. The state
		// is then fetched by the hash instead.
		String sessionId = ApponsorManager.getValidSessionId(prefs);
		
		ApponsorService apponsorService = this.manager.getEndpoint();
		StateResponse stateResponse;
		try {
			if (sessionId != null && sessionId.length() > 0) {
				stateResponse = apponsorService.getStateBySession(this.manager.locale.toString(), "0.1.8b", ApponsorConstants.PLATFORM_VERSION, sessionId);
			} else {
				stateResponse = apponsorService.getStateByHash(this.manager.locale.toString(), "0.1.8b", ApponsorConstants.PLATFORM_VERSION, this.manager.getApponsorHash(prefs));
			}
		} catch (DoRequestException dre) {
			// Transport failures are wrapped in ApponsorServiceNotAvailableException; other
			// message exceptions are dispatched as they are.
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, new ApponsorServiceNotAvailableException(dre)));
			return;
		} catch (MessageException e) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, e));
			return;
		}
		
		try {
			ApponsorManager.checkErrorResponse(stateResponse);
		} catch (ErrorResponseException ere) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, ere));
			return;
		}
		
		// The state and session are stored only for a response that passed validation, before it is
		// dispatched.
		ApponsorManager.storeResponseState(this.manager, stateResponse, prefs);
		this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, stateResponse));
	}
}
