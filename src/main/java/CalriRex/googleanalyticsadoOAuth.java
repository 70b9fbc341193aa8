/*
 * Runs one of two OAuth steps, chosen by the operation input. One builds the authorization URL a
 * user opens. The other posts a form to the token endpoint and returns the tokens. Both steps
 * share the base address under /o/oauth2/, the callback and the URL-encoded client id, all worked
 * out before the operation is chosen. The token step sends either a refresh token or the code
 * copied from the authorization page, with the same callback the URL used. Either way run returns
 * a Vector holding one EventData of ggl: outputs, and an unknown operation or grant type throws
 * before any request is made.
 */
package CalriRex;

import java.util.Hashtable;
import java.util.Vector;

import com.google.gson.JsonObject;

/**
 * The OAuth procedures: the authorization URL, and the token endpoint for a code (grant_type
 * CODE, the Verifier) or a refresh token (REFRESH). Outputs carry the "ggl:" prefix.
 */
public class googleanalyticsadoOAuth extends OperationBase {

	// where Google sends an installed application's user: the page shows the code to copy
	static final String OUT_OF_BAND = "urn:ietf:wg:oauth:2.0:oob";

	public Vector run(EventData input, Hashtable settings) throws Exception {
		ConnectionSettings s = (ConnectionSettings) settings;
		String operation = input.getValue("operation");
		String base = GoogleAnalyticsClient.baseUrl(s, true) + "/o/oauth2/";
		String callback = GoogleAnalyticsClient.value(input, s, "CallbackURL");
		if (callback.length() == 0)
			callback = OUT_OF_BAND;
		String client = "client_id=" + GoogleAnalyticsClient.encode(GoogleAnalyticsClient.value(input, s, "OAuthClientId"));
		EventData out = new EventData();
		if ("googleauthGetOAuthAuthorizationURL".equalsIgnoreCase(operation)) {
			// approval_prompt and access_type are sent trimmed and lower-cased, and as empty
			// values when not given; a missing Scope is also sent empty.
			String url = base + "auth?" + client + "&redirect_uri=" + GoogleAnalyticsClient.encode(callback)
				+ "&response_type=code&scope=" + GoogleAnalyticsClient.encode(input.getValue("Scope") == null ? "" : input.getValue("Scope"))
				+ "&approval_prompt=" + lower(input, "ApprovalPrompt") + "&access_type=" + lower(input, "AccessType");
			String state = input.getValue("State");
			// The state parameter is left out entirely when empty, rather than sent blank.
			if (state != null && state.length() > 0)
				url += "&state=" + GoogleAnalyticsClient.encode(state);
			out.put("ggl:URL", url);
		}
		else if ("googleauthGetOAuthAccessToken".equalsIgnoreCase(operation)) {
			String form = client + "&client_secret=" + GoogleAnalyticsClient.encode(GoogleAnalyticsClient.value(input, s, "OAuthClientSecret"));
			String grant = input.getValue("grant_type");
			String refresh = "";
			// grant_type is matched ignoring case, so "refresh" works too; any other value, null
			// included, ends in the exception below, before anything is posted.
			if ("REFRESH".equalsIgnoreCase(grant)) {
				refresh = GoogleAnalyticsClient.value(input, s, "OAuthRefreshToken");
				form += "&grant_type=refresh_token&refresh_token=" + GoogleAnalyticsClient.encode(refresh);
			}
			else if ("CODE".equalsIgnoreCase(grant)) {
				String verifier = input.getValue("Verifier");
				if (verifier == null || verifier.length() == 0)
					throw new Exception("Verifier is required: give the code that the authorization URL's page returned.");
				// The redirect_uri sent with a code has to match the one in the authorization URL,
				// which is why both are built from the same callback value.
				form += "&grant_type=authorization_code&code=" + GoogleAnalyticsClient.encode(verifier)
					+ "&redirect_uri=" + GoogleAnalyticsClient.encode(callback);
			}
			else
				throw new Exception("Unknown grant_type " + grant + ".");
			JsonObject token = GoogleAnalyticsClient.post(s, base + "token", form);
			// A field missing from the JSON answer becomes an empty output instead of an error.
			out.put("ggl:OAuthAccessToken", token.has("access_token") ? token.get("access_token").getAsString() : "");
			// a refresh answers with no new refresh token: the one given stays good
			out.put("ggl:OAuthRefreshToken", token.has("refresh_token") ? token.get("refresh_token").getAsString() : refresh);
			out.put("ggl:ExpiresIn", token.has("expires_in") ? token.get("expires_in").getAsString() : "");
		}
		else
			throw new Exception("Unknown operation " + operation + ".");
		Vector result = new Vector();
		result.add(out);
		return result;
	}

	/**
	 * Returns an input trimmed and lower-cased, or an empty string when it is missing; for example
	 * " Force " gives "force".
	 */
	private static String lower(EventData input, String name) {
		String v = input.getValue(name);
		return v == null ? "" : v.trim().toLowerCase();
	}
}
