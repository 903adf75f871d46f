package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veldano.apponsor.client.lib.common.DeviceIdentity;
import com.veldano.apponsor.client.lib.common.ProfileAttribute;
import com.veldano.apponsor.client.lib.service.ApponsorService;
import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;
import com.veldano.apponsor.client.lib.util.CryptoUtils;
import com.veldano.apponsor.client.lib.util.DialogHelper;
import com.veldano.apponsor.client.lib.util.ResponseHandler;
import com.veldano.apponsor.client.lib.exceptions.ApponsorManagerNotInitializedException;
import com.veldano.apponsor.client.lib.exceptions.ApponsorServerNotReachableException;
import com.veldano.apponsor.client.lib.exceptions.AttributeEncryptionException;
import com.veldano.apponsor.client.lib.exceptions.CountryNotAllowedException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.MinimumPermissionsException;
import com.veldano.apponsor.client.lib.exceptions.MissingConfigurationAttributeException;
import com.veldano.apponsor.client.lib.exceptions.NoConfigurationException;
import com.veldano.apponsor.client.lib.exceptions.NoContextException;
import com.veldano.apponsor.client.lib.exceptions.NoDeviceIdException;
import com.veldano.apponsor.client.lib.exceptions.NoEmailAccountException;
import com.veldano.apponsor.client.lib.exceptions.NoNetworkConnectionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorSelectedException;
import com.veldano.apponsor.client.lib.messages.State;
import com.veldano.apponsor.client.lib.messages.ApproveResponse;
import com.veldano.apponsor.client.lib.messages.Payment;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.Response;
import com.veldano.apponsor.client.lib.messages.ResponseType;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.messages.SupportedCountry;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Manager class. All interaction should be done via this class. 
 */
public final class ApponsorManager implements IApponsorListener, ResponseHandler {

  /**
   * A progress view that the manager closes when the step it waits for has ended.
   */
  public interface ProgressListener {

    /**
     * Closes the progress view.
     */
    void close();
  }

  /**
   * Only a dialog shown during a running verification can end the app, and only when verify(true)
   * was called. Dialogs shown outside verification just close.
   */
  @Override
  public final void onErrorDialogClose() {
    if (this.verifying) {
      if (this.closeOnFailure) {
        this.closeApp();
      }
    }
  }

  /** Activity context. */
  Activity activity;

  /** Configuration. */
  ApponsorConfiguration configuration;

  /** Country code. */
  String countryCode;

  /** Locale. */
  Locale locale;

  /** Package name. */
  String packageName;

  /** Static instance. */
  private static ApponsorManager instance;

  /** Sponsor object in context. */
  Sponsor sponsor;

  /** Application´s apponsor listeners. */
  Set<IApponsorListener> apponsorListeners = new HashSet<IApponsorListener>();

  /** Registration button hit result. */
  boolean registerButtonHit;

  /** Registration broadcast receiver. */
  ApponsorRegistrationBroadcastReceiver registrationReceiver;

  /** Unsupported country broadcast receiver. */
  ApponsorUnsupportedCountryBroadcastReceiver unsupportedCountryReceiver;

  /** Service endpoint object. */
  ApponsorService endpoint;

  /** Temporary storage for listeners while verification is running. */
  private HashSet<IApponsorListener> pendingListeners;

  /** Flag indicates if currently a verification is running or not. */
  private boolean verifying = false;

  /** Registered progress listeners. */
  HashSet<ProgressListener> progressListeners = new HashSet<ProgressListener>();

  /** Flag if the app should be closed on failure. */
  boolean closeOnFailure = false;

  /**
   * Constructor.
   * 
   * @param activity
   *          Initial activity context to be used by all calls against the Apponsor service.
   * @param configuration
   *          Configuration.
   * @throws NoContextException
   *           If no context is provided.
   * @throws NoConfigurationException
   *           If no configuration is provided.
   * @throws MissingConfigurationAttributeException
   *           If some configuration attribute is not set.
   * @throws MinimumPermissionsException
   *           If the minimum permissions are not granted.
   */
  private ApponsorManager(Activity activity, ApponsorConfiguration configuration)
      throws NoContextException, NoConfigurationException, MissingConfigurationAttributeException,
      MinimumPermissionsException {
    super();

    // The activity is checked before anything else because the package name and the permission
    // check below both read from it.
    if (activity == null) {
      throw new NoContextException();
    }
    this.activity = activity;

    // set default locale
    this.locale = Locale.getDefault();

    // configuration checks
    if (configuration == null) {
      throw new NoConfigurationException();
    }
    else {
      // A null or empty app key is rejected here because it later becomes the prefix of the
      // installation hash.
      String check = configuration.getAppKey();
      if (check == null || !(check.length() > 0)) {
        throw new MissingConfigurationAttributeException(
            "com.veldano.apponsor.exception.missing.configuration.attribute.appkey");
      }

      // The public key is required because approve() encrypts the sponsor text and profile
      // attributes with it.
      check = configuration.getPublicKey();
      if (check == null || !(check.length() > 0)) {
        throw new MissingConfigurationAttributeException(
            "com.veldano.apponsor.exception.missing.configuration.attribute.publickey");
      }
    }
    this.configuration = configuration;

    this.packageName = this.activity.getPackageName();

    // check minimum permissions
    if (!DialogHelper.hasMinimumPermissions(this.activity)) {
      // Through init(), this and the other constructor exceptions reach the caller wrapped in a
      // RuntimeException.
      throw new MinimumPermissionsException();
    }
  }

  /**
   * Getter for the client service endpoint object.
   * 
   * @return Client service endpoint object.
   */
  final ApponsorService getEndpoint() {
    // The endpoint is created once and reused. checkConnection() also writes the same object back
    // to the field.
    if (this.endpoint == null) {
      this.endpoint = new ApponsorService("https", "ws.adservice.example", "/service/rest/service/");
    }
    return this.endpoint;
  }

  /**
   * Reads the locally stored state. The stored state hash is compared against the hashes of all known states.
   * 
   * @param manager
   *          Manager object.
   * @param prefs
   *          Shared preferences.
   * @return The stored state or <code>null</code> if none is stored.
   * @throws NoDeviceIdException
   *           Thrown if device id could not be determined.
   * @throws NoEmailAccountException
   *           Thrown if account information could not be determined.
   */
  static StateResponse readStoredState(ApponsorManager manager, SharedPreferences prefs) throws NoDeviceIdException,
      NoEmailAccountException {
    String stateHash = prefs.getString("com.veldano.apponsor.client.context.statehash", null);
    // With nothing stored, the payment state name falls back to "UNKNOWN".
    Payment payment = DialogHelper.findByName(Payment.values(),
        prefs.getString("com.veldano.apponsor.client.context.payment.state", "UNKNOWN"));

    // The state is never stored as a plain name, only as hash(apponsorHash, stateName). Each known
    // state is hashed the same way and compared. A stored value that matches no state gives null,
    // just like an empty one.
    if (stateHash != null && stateHash.length() > 0) {
      // This can throw before any comparison, but only while the installation hash is not cached
      // yet.
      String apponsorHash = manager.getApponsorHash(prefs);
      for (State state : State.values()) {
        if (stateHash.equals(CryptoUtils.hash(apponsorHash, state.name()))) {
          return new StateResponse(state, payment);
        }
      }
    }
    return null;
  }

  /**
   * Stores the state of a response locally and starts a new session if no valid session exists.
   * 
   * @param manager
   *          Manager object.
   * @param response
   *          Response to be stored.
   * @param prefs
   *          Shared preferences.
   */
  static void storeResponseState(ApponsorManager manager, Response response, SharedPreferences prefs) {
    SharedPreferences.Editor edit = prefs.edit();
    try {
      String apponsorHash = manager.getApponsorHash(prefs);
      // Only an online REGISTERED state response is written. Every other state leaves the stored
      // state, payment and update time untouched.
      if (response instanceof StateResponse) {
        StateResponse stateResponse = (StateResponse) response;
        if (stateResponse.getState().equals(State.REGISTERED) && stateResponse.isOnline()) {
          edit.putString("com.veldano.apponsor.client.context.statehash",
              CryptoUtils.hash(apponsorHash, stateResponse.getState().name()));
          edit.putString("com.veldano.apponsor.client.context.payment.state", stateResponse.getPayment().name());
          edit.putLong("com.veldano.apponsor.client.context.state.update", System.currentTimeMillis());
        }
      }
      else if (response instanceof RegistrationResponse) {
        RegistrationResponse registrationResponse = (RegistrationResponse) response;
        String stateHash;
        // SUCCESSFUL and REGISTERED both persist the REGISTERED hash. Any other registration state
        // stores nothing.
        switch (registrationResponse.getRegistrationState()) {
          case SUCCESSFUL:
            stateHash = CryptoUtils.hash(apponsorHash, State.REGISTERED.name());
            break;
          case REGISTERED:
            stateHash = CryptoUtils.hash(apponsorHash, State.REGISTERED.name());
            break;
          default:
            stateHash = null;
            break;
        }
        if (stateHash != null) {
          edit.putString("com.veldano.apponsor.client.context.statehash", stateHash);
          edit.putString("com.veldano.apponsor.client.context.payment.state",
              registrationResponse.getPayment().name());
          edit.putLong("com.veldano.apponsor.client.context.state.update", System.currentTimeMillis());
        }
      }
      // commit() writes synchronously, so a later readStoredState() on another thread sees the new
      // values.
      edit.commit();
    }
    catch (MessageException e) {
      // A missing account or device id becomes an unchecked exception, and the session step below
      // is skipped.
      throw new RuntimeException(e);
    }

    // A live session keeps its id and start time even when this response carries another id. The
    // id is only replaced when none is stored or the old one has expired; getValidSessionId()
    // removes expired ids.
    String sessionId = getValidSessionId(prefs);
    if (sessionId == null || !(sessionId.length() > 0)) {
      String newSessionId = response.getSessionId();
      SharedPreferences.Editor sessionEdit = prefs.edit();
      sessionEdit.putString("com.veldano.apponsor.client.context.session.id", newSessionId);
      sessionEdit.putLong("com.veldano.apponsor.client.context.session.state.start", System.currentTimeMillis());
      sessionEdit.commit();
    }
  }

  /**
   * Checks that a network connection is available and the service can be reached.
   * 
   * @param manager
   *          Manager object.
   * @param locale
   *          Locale.
   * @throws ApponsorServerNotReachableException
   *           If the service cannot be reached.
   * @throws NoNetworkConnectionException
   *           If neither wifi nor mobile network is connected.
   */
  static void checkConnection(ApponsorManager manager, Locale locale) throws ApponsorServerNotReachableException,
      NoNetworkConnectionException {
    NetworkInfo[] infos = ((ConnectivityManager) manager.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getAllNetworkInfo();
    boolean mobileConnected = false;
    boolean wifiConnected = false;
    // Only connected networks whose type name is WIFI or MOBILE count. Any other connected type
    // still ends in NoNetworkConnectionException.
    for (NetworkInfo info : infos) {
      if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
        wifiConnected = true;
      }
      if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
        mobileConnected = true;
      }
    }
    if (!wifiConnected && !mobileConnected) {
      throw new NoNetworkConnectionException();
    }

    // Reachability is checked only after a network is known to be up, so the two failures stay
    // distinguishable.
    manager.endpoint = manager.getEndpoint();
    // "0.1.8b" is the client library version
    if (!DialogHelper.isServerReachable(manager.endpoint, locale.toString(), "0.1.8b",
        ApponsorConstants.PLATFORM_VERSION)) {
      throw new ApponsorServerNotReachableException();
    }
  }

  /**
   * Needs to be called by all runnables that are responsible to handle stuff in background. Depending on the information
   * provided, the method switchs the calling thread to the UI-thread to fire events or show dialogs.
   * 
   * @param event
   *          The event that should be communicated.
   */
  final void dispatchEvent(ResponseEvent event) {
    // A null event is dropped. Events always reach the listeners on the UI thread, whatever thread
    // called this.
    if (event != null) {
      this.activity.runOnUiThread(new ResponseNotifier(this, event));
    }
  }

  /**
   * Throws an exception if the response is an error response.
   * 
   * @param response
   *          Response to be checked.
   * @throws ErrorResponseException
   *           If the response is an error response.
   */
  static void checkErrorResponse(Response response) throws ErrorResponseException {
    // Only the ERROR type throws; every other response type passes through unchanged.
    if (response.getResponseType().equals(ResponseType.ERROR)) {
      throw new ErrorResponseException(response.getMessage(), response.getMessageKey());
    }
  }

  /**
   * Shows the waiting dialog in case some action can take some seconds.
   * 
   * @param title
   *          Title text.
   * @param message
   *          Message text.
   */
  private void showProgress(String title, String message) {
    Intent in = new Intent(this.activity, WaitActivity.class);
    in.putExtra("com.veldano.apponsor.client.context.progress.title", title);
    in.putExtra("com.veldano.apponsor.client.context.progress.message", message);
    this.activity.startActivity(in);
  }

  /**
   * Registers a receiver for broadcasts sent from within this application.
   * 
   * @param receiver
   *          Broadcast receiver.
   * @param filter
   *          Intent filter.
   */
  private void registerAppReceiver(android.content.BroadcastReceiver receiver, IntentFilter filter) {
    // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts sent from within
    // this app. Older versions use the two-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    else {
      this.activity.registerReceiver(receiver, filter);
    }
  }

  /**
   * Restores the listeners before the chain starts.
   */
  private void restoreListeners() {
    // Clearing first also removes the manager itself, which verify() added, so the events that
    // follow reach only the application listeners. If no listeners existed when verify() ran,
    // pendingListeners is null and the set stays empty.
    this.apponsorListeners.clear();
    if (this.pendingListeners != null) {
      this.apponsorListeners.addAll(this.pendingListeners);
      this.pendingListeners.clear();
    }
  }

  /**
   * Checks if the locally stored state is not older than seven days.
   * 
   * @param prefs
   *          Shared preferences.
   * @return True if the stored state is still up to date.
   */
  static boolean isStateUpToDate(SharedPreferences prefs) {
    // For example, an update 604799999 ms ago is up to date. A missing value defaults to now -
    // 604800010, a difference of 604800010, which is over the limit.
    long now = System.currentTimeMillis();
    // 604800000 ms are seven days; without a stored update time the state counts as outdated
    return now - prefs.getLong("com.veldano.apponsor.client.context.state.update", now - 604800000L - 10L)
        <= 604800000L;
  }

  /**
   * Checks if the stored session id is valid.
   * 
   * @param prefs
   *          Shared preferences.
   * @return Returns <code>null</code> if the session id was not valid. Else it returns the stored session id.
   */
  static String getValidSessionId(SharedPreferences prefs) {
    // A stored id without a start time reads start 0, so it always counts as expired.
    String result = prefs.getString("com.veldano.apponsor.client.context.session.id", null);
    // The comparison is strict: a session started 299999 ms ago is valid, one started 300000 ms
    // ago is not.
    long sessionStart = prefs.getLong("com.veldano.apponsor.client.context.session.state.start", 0);

    // sessions are valid for five minutes
    if (((System.currentTimeMillis() - sessionStart) >= 300000L)
        || (result == null || !(result.length() > 0))) {
      // The expired id and its start time are removed together, so storeResponseState() can begin
      // a fresh session.
      if ((result != null && result.length() > 0)) {
        // if outdated .. remove
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("com.veldano.apponsor.client.context.session.id");
        edit.remove("com.veldano.apponsor.client.context.session.state.start");
        edit.commit();
      }
      result = null;
    }
    return result;
  }

  /**
   * @param prefs
   *          Shared preferences.
   * @return The installation specific apponsor hash.
   * @throws NoDeviceIdException
   *           Thrown if device id could not be determined.
   * @throws NoEmailAccountException
   *           Thrown if account information could not be determined.
   */
  final String getApponsorHash(SharedPreferences prefs) throws NoDeviceIdException, NoEmailAccountException {
    // The hash is computed once and cached. Later calls return the stored value even if the
    // account or device id changes afterwards.
    String result = prefs.getString("com.veldano.apponsor.client.context.apponsorhash", null);

    if (result == null || !(result.length() > 0)) {
      String account = DeviceIdentity.getAccountName(this.activity);
      // A missing or empty account aborts before anything is stored, so the next call tries again.
      if (account == null || !(account.length() > 0)) {
        throw new NoEmailAccountException();
      }

      // The telephony device id is tried first. ANDROID_ID is the fallback when it is null or
      // empty, and if both are empty the call fails.
      String deviceId = ((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      if (deviceId == null || !(deviceId.length() > 0)) {
        deviceId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (deviceId == null || !(deviceId.length() > 0)) {
          throw new NoDeviceIdException();
        }
      }

      String appKey = this.configuration.getAppKey();
      // Layout is appKey + "#" + digest(account) + digest(account + deviceId). For app key "k1"
      // the value starts with "k1#". The first digest is the same on every device of that account;
      // the second also depends on the device.
      StringBuffer sb = new StringBuffer(appKey);

      sb.append("#");
      sb.append(CryptoUtils.digest(account));
      sb.append(CryptoUtils.digest(account + deviceId));

      result = sb.toString();

      SharedPreferences.Editor edit = prefs.edit();
      edit.putString("com.veldano.apponsor.client.context.apponsorhash", result);
      edit.commit();
    }

    return result;
  }

  /**
   * @param manager
   *          Manager object.
   * @return The shared preferences of the Apponsor context.
   */
  static SharedPreferences getPreferences(ApponsorManager manager) {
    // disableManager(), enableManager(), isManagerDisabled() and verify() open the same
    // preferences file by this name directly.
    return manager.activity.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE);
  }

  /**
   * @return The singleton instance.
   */
  public static synchronized ApponsorManager getInstance() {
    // getInstance() fails with an unchecked exception until init() has succeeded once.
    if (instance == null) {
      throw new RuntimeException(new ApponsorManagerNotInitializedException());
    }

    return instance;
  }

  /**
   * Sets the single instance. The method must be called before any other instance call.
   * 
   * @param activity
   *          Initial activity context to be used by all calls against the Apponsor service.
   * @param configuration
   *          Configuration.
   */
  public static synchronized void init(Activity activity, ApponsorConfiguration configuration) {
    // Only the first successful call creates the instance; later calls with another activity or
    // configuration are ignored. A failed construction leaves instance null, so init() can be
    // retried.
    if (instance == null) {
      try {
        instance = new ApponsorManager(activity, configuration);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Determines the country code of the device.
   * 
   * @param manager
   *          Manager object.
   */
  static void determineCountryCode(ApponsorManager manager) {
    // This must run before checkCountryAllowed(). While countryCode is null, equalsIgnoreCase()
    // never matches and every country is refused.
    manager.countryCode = DeviceIdentity.getCountryCode(manager.activity,
        manager.configuration.getEmulatorCountryISOCode(), manager.locale.toString(), manager.getEndpoint());
  }

  /**
   * Checks that the country of the device is supported by the service.
   * 
   * @param manager
   *          Manager object.
   * @throws CountryNotAllowedException
   *           If the country is not supported.
   * @throws DoRequestException
   *           If the request fails.
   * @throws InvalidJSONResponseException
   *           If the response cannot be parsed.
   */
  static void checkCountryAllowed(ApponsorManager manager) throws CountryNotAllowedException, DoRequestException,
      InvalidJSONResponseException {
    // Country codes are compared case-insensitively. An empty list from the service means the
    // country is not allowed.
    Iterator<SupportedCountry> iterator = manager.getEndpoint().getAllowedCountries(manager.locale.toString(), "0.1.8b",
        ApponsorConstants.PLATFORM_VERSION).iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getCountryCode().equalsIgnoreCase(manager.countryCode)) {
        return;
      }
    }
    throw new CountryNotAllowedException();
  }

  /**
   * Registers an application specific listener.
   * 
   * @param listener
   *          Application´s Apponsor listener.
   */
  public final void addApponsorListener(IApponsorListener listener) {
    // Null and already registered listeners are ignored.
    if (listener != null && !this.apponsorListeners.contains(listener)) {
      this.apponsorListeners.add(listener);
    }
  }

  /**
   * Registers an application specific listener.
   * 
   * @param listener
   *          Progress listener.
   */
  public final void addProgressListner(ApponsorManager.ProgressListener listener) {
    // Duplicates are ignored; null is not filtered here.
    if (!this.progressListeners.contains(listener)) {
      this.progressListeners.add(listener);
    }
  }

  /**
   * Approves the selected sponsor. The <code>approve</code>-event with the updated sponsor object and additional
   * sponsor specific information is fired afterwards. In case of the user cancels the registration process the
   * <code>approve</code>-event is fired as well.
   * 
   * @param sponsor
   *          The sponsor that is to be approved.
   */
  public final void approve(Sponsor sponsor) {
    // A null sponsor is reported as an approve event (2) carrying the exception, not thrown to the
    // caller.
    if (sponsor == null) {
      // fire exception (2: approve event)
      this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, new NoSponsorSelectedException()));
    }
    else {
      // save sponsor object
      this.sponsor = sponsor;

      // register broadcast receiver
      this.registrationReceiver = new ApponsorRegistrationBroadcastReceiver(this);
      // The receiver must be registered before RegisterActivity starts, because that activity
      // answers by broadcast. The receiver unregisters itself on the first broadcast it gets.
      this.registerAppReceiver(this.registrationReceiver, new IntentFilter(
          ApponsorRegistrationBroadcastReceiver.APPONSOR_REGISTRATION_ACTION));

      // ok now create profile
      String text = null;
      try {
        // The permission check, profile preparation and encryption report failures as
        // MessageException. The catch below turns these into an approve event.
        DialogHelper.checkPermissions(this.sponsor.getSponsorProfile().getPermissions(), this.activity);

        // prepare profile attributes
        DeviceIdentity.getInstance().prepareProfile(this.sponsor.getSponsorProfile(), this.activity,
            this.configuration.getPublicKey(), this.countryCode);

        // prepare sponsor text
        text = this.sponsor.getSponsorText();
        ApponsorConfiguration config = this.configuration;
        SponsorProfile sp = this.sponsor.getSponsorProfile();
        // replaceAll() treats the first argument as a regular expression, so the placeholder
        // braces are escaped. It reads "$" and "\" in the second as group references, so the
        // configured and profile values are quoted.
        text = text.replaceAll("\\{apoName\\}", "Apponsor");
        text = text.replaceAll("\\{apoClientLibVersion\\}", "0.1.8b");
        text = text.replaceAll("\\{apoHomepage\\}", "http://www.adservice.example");
        text = text.replaceAll("\\{apoSupportEmail\\}", "support@adservice.example");

        // Configuration values that are missing or empty replace their placeholder with an empty
        // string, so no raw placeholder reaches the user.
        String check = config.getAppName();
        text = text.replaceAll("\\{appName\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = config.getAppDescription();
        text = text.replaceAll("\\{appDescription\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = config.getAppURL();
        text = text.replaceAll("\\{appURL\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = config.getAlternativMarketLink();
        text = text.replaceAll("\\{appAlternativeMarketLink\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = config.getAppEmail();
        text = text.replaceAll("\\{appEmail\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        // The profile name is inserted without an empty check.
        text = text.replaceAll("\\{proName\\}", Matcher.quoteReplacement(sp.getProfileName()));

        check = sp.getAttributes().get(ProfileAttribute.DISPLAYNAME.getAttributeName());
        text = text.replaceAll("\\{proDisplayName\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = sp.getAttributes().get(ProfileAttribute.LOCALE.getAttributeName());
        text = text.replaceAll("\\{proLocale\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = sp.getAttributes().get(ProfileAttribute.EMAIL.getAttributeName());
        text = text.replaceAll("\\{proEmail\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = sp.getAttributes().get(ProfileAttribute.CARRIER.getAttributeName());
        text = text.replaceAll("\\{proCarrier\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = sp.getAttributes().get(ProfileAttribute.SIMOPERATOR.getAttributeName());
        text = text.replaceAll("\\{proSimOperator\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        check = sp.getAttributes().get(ProfileAttribute.MODEL.getAttributeName());
        text = text.replaceAll("\\{proModel\\}", Matcher.quoteReplacement((check != null && check.length() > 0) ? check : ""));

        // prepare sponsor text message within profile
        // The readable text goes into the attributes and the encrypted text into the attribute
        // copy. Any encryption failure is rethrown as AttributeEncryptionException.
        sp.getAttributes().put(ProfileAttribute.SPONSORTEXT.getAttributeName(), text);
        try {
          sp.getAttributeCopy().put(ProfileAttribute.SPONSORTEXT.getAttributeName(),
              CryptoUtils.createEncrypter(this.configuration.getPublicKey()).encrypt(text));
        }
        catch (Exception e) {
          throw new AttributeEncryptionException(e);
        }
      }
      catch (MessageException e) {
        // On failure no registration activity is started, so the receiver is unregistered; the
        // failure goes out as the approve event instead.
        this.activity.unregisterReceiver(this.registrationReceiver);
        this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, e));
        return;
      }

      // present registration activity
      Intent in = new Intent(this.activity, RegisterActivity.class);
      in.putExtra("com.veldano.apponsor.client.context.session.sponsor.text", text);
      in.putExtra("com.veldano.apponsor.client.context.sponsor.logo", this.sponsor.getLogoData());
      in.putExtra("com.veldano.apponsor.client.context.sponsor.logo.mimetype", this.sponsor.getLogoMimeType());
      in.putExtra("com.veldano.apponsor.client.context.profile.attributes", this.sponsor.getSponsorProfile());
      in.putExtra("com.veldano.apponsor.client.context.sponsor.privacy.policy", this.sponsor.getPrivacyPolicy());
      // The registration period is mapped through REGISTRATION_PERIOD_RESOURCES to a string resource
      // id before it is passed on.
      in.putExtra("com.veldano.apponsor.client.context.registration.period",
          this.activity.getString(ApponsorConstants.REGISTRATION_PERIOD_RESOURCES.get(this.sponsor.getRegistrationPeriod())));
      this.activity.startActivity(in);
    }
  }

  /**
   * This method allows to forced the application to shutdown. This method can be called by the listener to close the
   * application.
   */
  public final void closeApp() {
    // close all possible progress listeners
    this.activity.runOnUiThread(new ProgressListenersCloser(this));

    // close application
    this.activity.finish();

    // finish() alone closes only this activity. Killing the process also ends the app's other
    // activities and background threads.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Disables the manager. Attention: Please consider carefully what you are doing. Use this method only if you are sure
   * what you doing. The method disables the manager until the specified date is reached. If the date is set to
   * <code>null</code>, it is disabled until you enable the manager again. This setting is only for this application on
   * this device valid. This is independent from the account.
   * 
   * @param until
   *          If set the manager is disabled until this time is reached. If set to <code>null</code> it is disabled until
   *          you enable it.
   */
  public final void disableManager(Date until) {
    SharedPreferences prefs = this.activity.getSharedPreferences("com.veldano.apponsor.client.context",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean("com.veldano.apponsor.client.context.disbale.state", true);

    if (until != null) {
      edit.putLong("com.veldano.apponsor.client.context.disbale.until", until.getTime());
    }
    else {
      // 0 stands for "no end date": the manager stays disabled until enableManager() is called.
      edit.putLong("com.veldano.apponsor.client.context.disbale.until", 0);
    }

    edit.commit();
  }

  /**
   * Enables the manager. If you take a disabled manager, you just can enable it by calling this method. This setting is
   * only for this application on this device valid. This is independent from the account.
   */
  public final void enableManager() {
    SharedPreferences prefs = this.activity.getSharedPreferences("com.veldano.apponsor.client.context",
        Context.MODE_PRIVATE);
    DeviceIdentity.enable(prefs);
  }

  /**
   * Finds a possible sponsor in a background thread.
   */
  public final void findSponsor() {
    new Thread(new SponsorRequestTask(this)).start();
  }

  /**
   * Returns <code>true</code> if the manager is disabled otherwise it returns <code>false</code>.
   * 
   * @return True if it is disabled otherwise false.
   */
  public final boolean isManagerDisabled() {
    return DeviceIdentity.isDisabled(this.activity.getSharedPreferences("com.veldano.apponsor.client.context",
        Context.MODE_PRIVATE));
  }

  /**
   * Handles the events of the verification chain. Method 0 is the state, 1 the sponsor search, 2 the approval and 3
   * the registration.
   */
  @Override
  public final void onResponse(ResponseEvent event) {
    // Events are handled here only while a verification runs. Calls outside verify() do nothing in
    // this method.
    if (this.verifying) {
      switch (event.getEventType()) {
        case RESPONSE: {
          int method = event.getMethod();
          Response response = event.getResponse();
          switch (method) {
            case ResponseEvent.METHOD_READ_STATE: {
              StateResponse stateResponse = (StateResponse) response;
              // Open progress views are closed before the next step opens its own.
              this.activity.runOnUiThread(new ProgressListenersCloser(this));
              switch (stateResponse.getState()) {
                // UNKNOWN and EXPIRED both continue with a sponsor search. REGISTERED and BLOCKED
                // end the chain.
                case UNKNOWN:
                  this.showProgress(this.activity.getString(R.string.apponsor_dialog_progress_verify_title),
                      this.activity.getString(R.string.apponsor_dialog_progress_verify_find_sponsor_message));
                  this.findSponsor();
                  break;
                case REGISTERED:
                  this.restoreListeners();
                  // Listeners are restored first so that this state event reaches the application
                  // listeners, not the manager.
                  this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, stateResponse));
                  break;
                case BLOCKED:
                  this.restoreListeners();
                  // Closing this dialog calls onErrorDialogClose(), which may close the app.
                  DialogHelper.showResponseDialog(stateResponse, this.activity, this);
                  this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, stateResponse));
                  break;
                case EXPIRED:
                  this.showProgress(this.activity.getString(R.string.apponsor_dialog_progress_verify_title),
                      this.activity.getString(R.string.apponsor_dialog_progress_verify_find_sponsor_message));
                  this.findSponsor();
                  break;
                default:
                  break;
              }
              break;
            }
            case ResponseEvent.METHOD_FIND_SPONSOR: {
              SponsorResponse sponsorResponse = (SponsorResponse) response;
              this.activity.runOnUiThread(new ProgressListenersCloser(this));
              if (sponsorResponse.getSponsorList() != null && sponsorResponse.getSponsorList().size() > 0) {
                // Only the first sponsor in the list is used. The chain continues when the
                // registration receiver dispatches the approve event (2).
                this.approve(sponsorResponse.getSponsorList().get(0));
                break;
              }
              // Without any sponsor the chain ends here, and the application gets the sponsor
              // response.
              this.restoreListeners();
              this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, sponsorResponse));
              DialogHelper.showResponseDialog(sponsorResponse, this.activity, this);
              break;
            }
            case ResponseEvent.METHOD_APPROVE: {
              ApproveResponse approveResponse = (ApproveResponse) response;
              // Only after approval is the registration started; its result comes back as method
              // 3.
              if (approveResponse.isApproved()) {
                this.showProgress(this.activity.getString(R.string.apponsor_dialog_progress_verify_title),
                    this.activity.getString(R.string.apponsor_dialog_progress_verify_register_message));
                this.register();
                break;
              }
              // A declined approval ends the chain. With closeOnFailure set, the app is closed
              // right after the event is dispatched.
              this.restoreListeners();
              this.activity.runOnUiThread(new ProgressListenersCloser(this));
              this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, approveResponse));
              if (this.closeOnFailure) {
                this.closeApp();
              }
              break;
            }
            case ResponseEvent.METHOD_REGISTER: {
              RegistrationResponse registrationResponse = (RegistrationResponse) response;
              this.activity.runOnUiThread(new ProgressListenersCloser(this));
              this.restoreListeners();
              // Only FAILED and INVALID show a dialog. The application listeners receive the
              // registration event in every case.
              switch (registrationResponse.getRegistrationState()) {
                case FAILED:
                  DialogHelper.showResponseDialog(registrationResponse, this.activity, this);
                  break;
                case INVALID:
                  DialogHelper.showResponseDialog(registrationResponse, this.activity, this);
                  break;
                default:
                  break;
              }
              this.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, registrationResponse));
              break;
            }
            default:
              break;
          }
          break;
        }
        case EXCEPTION: {
          this.activity.runOnUiThread(new ProgressListenersCloser(this));
          MessageException exception = (MessageException) event.getException();
          // With closeOnFailure set, a refused country opens UnsupportedCountryActivity. Its
          // closing broadcast, caught by the receiver registered here, ends the app.
          if (exception instanceof CountryNotAllowedException && this.closeOnFailure) {
            this.unsupportedCountryReceiver = new ApponsorUnsupportedCountryBroadcastReceiver(this);
            this.registerAppReceiver(this.unsupportedCountryReceiver, new IntentFilter(
                ApponsorUnsupportedCountryBroadcastReceiver.APPONSOR_UNSUPPORTED_COUNTRY_ACTION));
            Intent in = new Intent(this.activity, UnsupportedCountryActivity.class);
            in.putExtra("com.veldano.apponsor.client.context.app.name", this.configuration.getAppName());
            in.putExtra("com.veldano.apponsor.client.context.app.description",
                this.configuration.getAppDescription());
            in.putExtra("com.veldano.apponsor.client.context.country", this.countryCode);
            in.putExtra("com.veldano.apponsor.client.context.alternativ.market.link",
                this.configuration.getAlternativMarketLink());
            in.putExtra("com.veldano.apponsor.client.context.app.email", this.configuration.getAppEmail());
            in.putExtra("com.veldano.apponsor.client.context.app.url", this.configuration.getAppURL());
            this.activity.startActivity(in);
          }
          else {
            DialogHelper.showExceptionDialog(exception, this.activity, this);
          }
          // With closeOnFailure set, the application never sees the exception, because the app is
          // closed through the dialog or the receiver.
          if (!this.closeOnFailure) {
            this.restoreListeners();
            this.dispatchEvent(event);
          }
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * Reads the current state of the manager.
   */
  public final void readState() {
    new Thread(new StateRequestTask(this)).start();
  }

  /**
   * Starts a background thread for Apponsor registration.
   */
  public final void register() {
    new Thread(new RegistrationRunnable(this)).start();
  }

  /**
   * Unregisters an application specific listener.
   * 
   * @param listener
   *          Application´s Apponsor listener.
   */
  public final void removeApponsorListener(IApponsorListener listener) {
    if (listener != null && this.apponsorListeners.contains(listener)) {
      this.apponsorListeners.remove(listener);
    }
  }

  /**
   * Unregisters an application specific listener.
   * 
   * @param listener
   *          Progress listener.
   */
  public final void removeProgressListner(ApponsorManager.ProgressListener listener) {
    if (this.progressListeners.contains(listener)) {
      this.progressListeners.remove(listener);
    }
  }

  /**
   * Use this to verify that the client can start execution or must wait up to the registration process is finished for
   * some reason.
   * 
   * @param closeOnFailure
   *          Set this to <code>true</code> if the application should be closed on failure.
   */
  public final void verify(boolean closeOnFailure) {
    SharedPreferences prefs = this.activity.getSharedPreferences("com.veldano.apponsor.client.context",
        Context.MODE_PRIVATE);
    // While the manager is disabled, verify() does nothing and fires no event.
    if (!DeviceIdentity.isDisabled(prefs)) {
      this.closeOnFailure = closeOnFailure;
      this.verifying = true;

      // temporary save application listeners
      if (this.apponsorListeners.size() > 0) {
        this.pendingListeners = new HashSet<IApponsorListener>(this.apponsorListeners);
        this.apponsorListeners.clear();
      }

      // the manager itself listens to the verification chain
      this.addApponsorListener(this);

      // start reading state
      this.readState();
    }
  }
}
