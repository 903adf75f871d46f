/*
 * Static helpers for the library's user-facing steps. One looks up enum constants by name, and one
 * maps message keys to string resources by reflecting on R.string. Others check permissions, probe
 * the service for reachability, and sort attribute maps into rows. The dialog methods build
 * AlertDialogs on the given activity. For message dialogs, a DialogCloseListener passes every
 * dismissal on to the caller's ResponseHandler, so the caller can go on once the user has read the
 * message.
 */
package com.veldano.apponsor.client.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;

import com.veldano.apponsor.client.lib.ApponsorConstants;
import com.veldano.apponsor.client.lib.R;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.MissingPermissionException;
import com.veldano.apponsor.client.lib.messages.Response;
import com.veldano.apponsor.client.lib.service.ApponsorService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lookups, permission checks and the dialogs of the library.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * @param values
	 *            The constants of an enumeration.
	 * @param name
	 *            The name to look for.
	 * @return The constant with that name or <code>null</code>.
	 */
	public static <E extends Enum<E>> E findByName(E[] values, String name) {
		// Compares with the exact, case-sensitive constant name; an unknown or null name falls
		// through to null.
		for (E value : values) {
			if (value.name().equals(name)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * @param messageKey
	 *            Message key such as <code>com.veldano.apponsor.exception.no.context</code>.
	 * @return The id of the string named like the key without <code>com.veldano.</code> and with
	 *         underscores for dots, or 0, which no string has, if there is none.
	 */
	public static int getResourceId(String messageKey) {
		if (messageKey == null) {
			return 0;
		}
		// Example: com.veldano.apponsor.exception.no.context becomes
		// apponsor.exception.no.context, and then the field apponsor_exception_no_context below.
		String name = messageKey.startsWith("com.veldano.") ? messageKey.substring("com.veldano.".length()) : messageKey;
		try {
			// Reads the static int field of that name from the generated R.string class by
			// reflection; any failure, such as a missing field, gives 0.
			return R.string.class.getField(name.replace('.', '_')).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @param context
	 *            Context.
	 * @return True if all of {@link ApponsorConstants#REQUIRED_PERMISSIONS} are granted.
	 */
	public static boolean hasMinimumPermissions(Context context) {
		try {
			// Only whether some permission is missing matters here, so the exception is turned
			// into false.
			checkPermissions(ApponsorConstants.REQUIRED_PERMISSIONS, context);
			return true;
		} catch (MissingPermissionException e) {
			return false;
		}
	}

	/**
	 * @param permissions
	 *            The permissions a sponsor needs, or <code>null</code>.
	 * @param context
	 *            Context.
	 * @throws MissingPermissionException
	 *             For the first permission that is not granted.
	 */
	public static void checkPermissions(String[] permissions, Context context) throws MissingPermissionException {
		if (permissions != null) {
			for (String permission : permissions) {
				// Also counts a permission held by this process itself. The loop stops at the
				// first denied permission, in array order. A null or empty array passes.
				if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					throw new MissingPermissionException(permission);
				}
			}
		}
	}

	/**
	 * @return True if the service answers the allowed countries request.
	 */
	public static boolean isServerReachable(ApponsorService endpoint, String locale, String version, String platform) {
		try {
			// The answer is discarded: only whether the request gets a parseable reply counts.
			// Other runtime exceptions are not caught and reach the caller.
			endpoint.getAllowedCountries(locale, version, platform);
			return true;
		} catch (DoRequestException e) {
			return false;
		} catch (InvalidJSONResponseException e) {
			return false;
		}
	}

	/**
	 * Shows the response's message. Closing the dialog tells the handler.
	 */
	public static void showResponseDialog(Response response, Activity activity, ResponseHandler handler) {
		showDialog(activity, response.getTitle(), response.getResourceStringMessage(activity), handler);
	}

	/**
	 * Shows the exception's message. Closing the dialog tells the handler.
	 */
	public static void showExceptionDialog(MessageException exception, Activity activity, ResponseHandler handler) {
		showDialog(activity, activity.getString(R.string.apponsor_dialogs_title_error),
				exception.getResourceStringMessage(activity), handler);
	}

	/**
	 * Shows a dialog listing the adapter's rows.
	 */
	public static void showListDialog(Activity activity, int titleId, ListAdapter adapter) {
		// No listener is set on the rows or on the button, so the dialog only shows the adapter
		// and closes.
		new AlertDialog.Builder(activity).setTitle(titleId).setAdapter(adapter, null)
				.setPositiveButton(R.string.apponsor_btn_close, null).show();
	}

	/**
	 * @param attributes
	 *            Attribute names and values.
	 * @return One <code>String[]{name, value}</code> for each entry, ordered by name.
	 */
	public static List<String[]> copyAttributes(Map<String, String> attributes) {
		List<String[]> result = new ArrayList<String[]>();
		// Copying into a TreeMap sorts by key; for example, {email=a, age=3} gives [age, 3] and
		// then [email, a].
		Iterator<Map.Entry<String, String>> iterator = new TreeMap<String, String>(attributes).entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			result.add(new String[] { entry.getKey(), entry.getValue() });
		}
		return result;
	}

	private static void showDialog(Activity activity, String title, String message, ResponseHandler handler) {
		// The close button has no listener of its own: its dismissal, like any other, reaches the
		// handler through DialogCloseListener.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.apponsor_btn_close, null)
				.setOnDismissListener(new DialogCloseListener(handler)).show();
	}
}
