/*
 * Turns the registration screen's closing broadcast into an approve event for the manager. It
 * writes the user's answer into the manager's registerButtonHit field, unregisters the manager's
 * registrationReceiver and then dispatches a METHOD_APPROVE ResponseEvent that carries an
 * ApproveResponse built from that answer. The call unregisters the manager's field, not this
 * receiver, so the manager must hold this instance in registrationReceiver.
 */
package com.veldano.apponsor.client.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veldano.apponsor.client.lib.messages.ApproveResponse;

/**
 * Broadcast receiver for Apponsor registration actions.
 * 
 */
public class ApponsorRegistrationBroadcastReceiver extends BroadcastReceiver {

  /**
   * Broadcast action.
   */
  public static final String APPONSOR_REGISTRATION_ACTION = "com.veldano.apponsor.actions.register";

  /** Apponsor manager. */
  private ApponsorManager manager;

  /**
   * Constructor.
   * 
   * @param manager
   *          Manager object.
   */
  public ApponsorRegistrationBroadcastReceiver(ApponsorManager manager) {
    // The manager is shared state: this receiver writes registerButtonHit into it and reads
    // registrationReceiver and dispatchEvent from it.
    this.manager = manager;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
   * android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // The extras must be present, because the bundle is read without a null check.
    if (intent.getAction().equals(APPONSOR_REGISTRATION_ACTION)) {
      Bundle b = intent.getExtras();
      // A missing flag reads as false, which counts as a declined registration.
      this.manager.registerButtonHit = b.getBoolean(
          "com.veldano.apponsor.registeractivity.extra.register.button.result");
      // The value is logged after it is stored, so the log shows the same answer that the
      // dispatched event carries.
      Log.d("ApponsorManager", "Got broadcast event for apponsor registration actio. Register button is hit? "
          + this.manager.registerButtonHit);

      // The receiver unregisters before dispatching, so it handles only one broadcast and a later
      // approve() can register a new one.
      context.unregisterReceiver(this.manager.registrationReceiver);

      // dispatch the approve event (2: approve)
      this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, new ApproveResponse(
          this.manager.registerButtonHit)));
    }
  }
}
