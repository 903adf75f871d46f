package com.veldano.apponsor.client.lib;

import android.content.SharedPreferences;

import com.veldano.apponsor.client.lib.common.DeviceIdentity;
import com.veldano.apponsor.client.lib.service.ApponsorService;
import com.veldano.apponsor.client.lib.exceptions.ApponsorServiceNotAvailableException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.NoActiveSessionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorFoundException;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;

/**
 * Requests the sponsor list for the active session and hands the result or the
 * failure to the manager as a {@link ResponseEvent} tagged METHOD_FIND_SPONSOR.
 */
final class SponsorRequestTask implements Runnable {

	private ApponsorManager manager;
	
	SponsorRequestTask(ApponsorManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		SharedPreferences prefs = ApponsorManager.getPreferences(this.manager);
		// Each check failure is dispatched as it is, tagged METHOD_FIND_SPONSOR, and stops the task before
		// the sponsors are requested.
		try {
			ApponsorManager.determineCountryCode(this.manager);
			ApponsorManager.checkConnection(this.manager, this.manager.locale);
			ApponsorManager.checkCountryAllowed(this.manager);
		} catch(MessageException me) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, me));
			return;
		}
		
		String sessionId = ApponsorManager.getValidSessionId(prefs);
		// A null or empty session id ends the task with NoActiveSessionException; sponsors are
		// requested only for an existing session.
		if (sessionId == null || sessionId.length() <= 0) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, new NoActiveSessionException()));
			return;
		}
		
		ApponsorService apponsorService = this.manager.getEndpoint();
		SponsorResponse sponsorResponse;
		DeviceIdentity deviceIdentity = DeviceIdentity.getInstance();
		try {
			sponsorResponse = apponsorService.getSponsors(manager.locale.toString(), manager.countryCode, "0.1.8b", ApponsorConstants.PLATFORM_VERSION, sessionId, deviceIdentity.getIdentifier(manager.activity));
		} catch (DoRequestException dre) {
			// Transport failures are wrapped in ApponsorServiceNotAvailableException, while
			// malformed JSON is passed on unwrapped.
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, new ApponsorServiceNotAvailableException(dre)));
			return;
		} catch (InvalidJSONResponseException jre) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, jre));
			return;
		}
		
		try {
			ApponsorManager.checkErrorResponse(sponsorResponse);
		} catch (ErrorResponseException ere) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, ere));
			return;
		}
		
		// The session is stored before the list is checked, so it is stored even when
		// no sponsor is found.
		ApponsorManager.storeResponseState(this.manager, sponsorResponse, prefs);
		
		// A null or empty sponsor list is reported as NoSponsorFoundException, not as a response.
		if (sponsorResponse.getSponsorList() != null && sponsorResponse.getSponsorList().size() > 0) {
			this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, sponsorResponse));
			return;
		}
		
		this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, new NoSponsorFoundException()));
	}
}
