/*
 * Runs the HTTP calls to the Apponsor REST service. Each public method names an operation and
 * hands its arguments as name and value pairs to post, which form-encodes them and returns the
 * body of a 200 answer. postForObject and toState then turn that body into the matching message
 * class. Transport failures and non-200 answers surface as DoRequestException, and every JSON
 * parse failure surfaces as InvalidJSONResponseException. The calls block on the network, so on
 * Android they have to run off the main thread.
 */
package com.veldano.apponsor.client.lib.service;

import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.messages.SupportedCountry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Apponsor REST service. Each call posts its form parameters to the base URL plus
 * the operation name and parses the JSON answer.
 */
public final class ApponsorService {

	private final String baseUrl;

	/**
	 * @param scheme
	 *            URL scheme, such as <code>https</code>.
	 * @param host
	 *            Host, which may carry a port.
	 * @param path
	 *            Base path of the operations, ending with a slash.
	 */
	public ApponsorService(String scheme, String host, String path) {
		this.baseUrl = scheme + "://" + host + path;
	}

	/**
	 * @return The {@link SupportedCountry} objects of the countries the service supports.
	 */
	public List<SupportedCountry> getAllowedCountries(String locale, String clientLibVersion, String platform)
			throws DoRequestException, InvalidJSONResponseException {
		// This answer is a JSON array, so post is called directly; postForObject expects an
		// object.
		String answer = post("allowedCountries", "locale", locale, "clientLibVersion", clientLibVersion, "platform",
				platform);
		try {
			JSONArray array = new JSONArray(answer);
			List<SupportedCountry> result = new ArrayList<SupportedCountry>();
			for (int i = 0; i < array.length(); i++) {
				// One entry without countryCode fails the whole list instead of being skipped.
				result.add(new SupportedCountry(array.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			throw new InvalidJSONResponseException();
		}
	}

	/**
	 * @return The sponsors for the country and the device attributes of the identifier.
	 */
	public SponsorResponse getSponsors(String locale, String countryCode, String clientLibVersion, String platform,
			String sessionId, String identifier) throws DoRequestException, InvalidJSONResponseException {
		// A null argument, such as sessionId, is left out of the form by post rather than sent
		// empty.
		JSONObject answer = postForObject("sponsors", "locale", locale, "countryCode", countryCode,
				"clientLibVersion", clientLibVersion, "platform", platform, "sessionId", sessionId, "identifier",
				identifier);
		try {
			return new SponsorResponse(answer);
		} catch (JSONException e) {
			throw new InvalidJSONResponseException();
		}
	}

	/**
	 * @return The state of the installation that the session belongs to.
	 */
	public StateResponse getStateBySession(String locale, String clientLibVersion, String platform, String sessionId)
			throws DoRequestException, InvalidJSONResponseException {
		return toState(postForObject("stateBySession", "locale", locale, "clientLibVersion", clientLibVersion,
				"platform", platform, "sessionId", sessionId));
	}

	/**
	 * @return The state of the installation with that hash, in a new session.
	 */
	public StateResponse getStateByHash(String locale, String clientLibVersion, String platform, String apponsorHash)
			throws DoRequestException, InvalidJSONResponseException {
		return toState(postForObject("stateByHash", "locale", locale, "clientLibVersion", clientLibVersion,
				"platform", platform, "apponsorHash", apponsorHash));
	}

	/**
	 * @return The result of registering the session's installation with the sponsor.
	 */
	public RegistrationResponse register(String locale, String clientLibVersion, String platform, String packageName,
			String sessionId, Long sponsorId, String encodedProfile) throws DoRequestException,
			InvalidJSONResponseException {
		// The profile is posted as the already encoded text it arrives in; this method does not
		// encode it further.
		JSONObject answer = postForObject("register", "locale", locale, "clientLibVersion", clientLibVersion,
				"platform", platform, "packageName", packageName, "sessionId", sessionId, "sponsorId",
				String.valueOf(sponsorId), "profile", encodedProfile);
		try {
			return new RegistrationResponse(answer);
		} catch (JSONException e) {
			throw new InvalidJSONResponseException();
		}
	}

	/**
	 * Shared by both state calls so that they map a parse failure in the same way.
	 */
	private static StateResponse toState(JSONObject answer) throws InvalidJSONResponseException {
		try {
			return new StateResponse(answer);
		} catch (JSONException e) {
			throw new InvalidJSONResponseException();
		}
	}

	private JSONObject postForObject(String operation, String... parameters) throws DoRequestException,
			InvalidJSONResponseException {
		try {
			// A body that is not a JSON object, such as an array or empty text, fails here and
			// becomes InvalidJSONResponseException.
			return new JSONObject(post(operation, parameters));
		} catch (JSONException e) {
			throw new InvalidJSONResponseException();
		}
	}

	/**
	 * Posts the name and value pairs as a form and returns the body of a 200 answer.
	 */
	private String post(String operation, String... parameters) throws DoRequestException {
		StringBuilder form = new StringBuilder();
		try {
			// Parameters come as name, value, name, value; the i + 1 bound ignores a trailing name
			// without a value. ("locale", "de", "sessionId", null) gives "locale=de".
			for (int i = 0; i + 1 < parameters.length; i += 2) {
				if (parameters[i + 1] != null) {
					// Only values are URL-encoded as UTF-8; names are appended as given, and the
					// separator goes only before the second and later pairs.
					form.append(form.length() > 0 ? "&" : "").append(parameters[i]).append('=')
							.append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(this.baseUrl + operation).openConnection();
			try {
				// 15 seconds to connect and 30 seconds for each read; a timeout is an IOException,
				// so it ends as DoRequestException.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body is written and closed before getResponseCode, which completes the
				// request and reads the status.
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				// Any status other than 200, even another 2xx code, is a failure, and its body is
				// not read.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new DoRequestException();
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream. All chunks are collected before
				// decoding, so a multi-byte UTF-8 character split across two reads stays intact.
				for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				in.close();
				return new String(body.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				// disconnect runs on every path, including the throw for a status other than 200.
				connection.disconnect();
			}
		} catch (IOException e) {
			// Encoding, URL and I/O failures all end as the same DoRequestException, without the
			// cause.
			throw new DoRequestException();
		}
	}
}
