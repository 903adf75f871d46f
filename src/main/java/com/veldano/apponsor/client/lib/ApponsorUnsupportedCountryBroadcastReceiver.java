/*
 * Waits for the unsupported-country screen to close. It then unregisters the manager's
 * unsupportedCountryReceiver and, if the manager's closeOnFailure flag is set, closes the app
 * through the manager. Unlike the registration receiver, it dispatches no event to the listener.
 */
package com.veldano.apponsor.client.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcast receiver for Apponsor actions if the countri is not supported.
 * 
 */
public class ApponsorUnsupportedCountryBroadcastReceiver extends BroadcastReceiver {

  /**
   * Broadcast action.
   */
  public static final String APPONSOR_UNSUPPORTED_COUNTRY_ACTION = "com.veldano.apponsor.actions.unsupported.country";

  /** Apponsor manager. */
  private ApponsorManager manager;

  /**
   * Constructor.
   * 
   * @param manager
   *          Manager object.
   */
  public ApponsorUnsupportedCountryBroadcastReceiver(ApponsorManager manager) {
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
    Log.d("ApponsorManager", "Got broadcast event from unsupported country activity that it's closed");

    // Any received broadcast unregisters the receiver; the action is not checked.
    context.unregisterReceiver(this.manager.unsupportedCountryReceiver);

    // The flag is read when the broadcast arrives, not when the receiver was registered.
    if (this.manager.closeOnFailure) {
      // closeApp() runs after the unregister call, so the receiver is already detached when the
      // app closes.
      this.manager.closeApp();
    }
  }
}
