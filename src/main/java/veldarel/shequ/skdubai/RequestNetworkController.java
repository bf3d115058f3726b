package veldarel.shequ.skdubai;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class RequestNetworkController {

	public static final String POST = "POST";
	public static final int REQUEST_PARAM = 0;

	/** Base address (for example http://127.0.0.1:8080) that every request goes to instead of the host it names. */
	public static final String SERVER_PROPERTY = "skdubai.server";

	static final OkHttpClient client = new OkHttpClient();

	static String url(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		HttpUrl written = HttpUrl.get(url);
		return server + written.encodedPath() + (written.encodedQuery() == null ? "" : "?" + written.encodedQuery());
	}
}
