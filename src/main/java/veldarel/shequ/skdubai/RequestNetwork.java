package veldarel.shequ.skdubai;

import android.app.Activity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class RequestNetwork {

	private final Activity activity;
	private HashMap<String, Object> params = new HashMap<>();

	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}

	/** The callers only send form parameters (RequestNetworkController.REQUEST_PARAM). */
	public void setParams(HashMap<String, Object> params, int requestType) {
		this.params = params;
	}

	public void startRequestNetwork(String method, String url, final String tag, final RequestListener listener) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			form.add(param.getKey(), String.valueOf(param.getValue()));
		}
		Request request = new Request.Builder().url(RequestNetworkController.url(url)).method(method, form.build()).build();
		RequestNetworkController.client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				deliver(() -> listener.onErrorResponse(tag, e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
				final HashMap<String, Object> headers = new HashMap<>();
				for (String name : response.headers().names()) {
					headers.put(name, response.header(name));
				}
				deliver(() -> listener.onResponse(tag, body, headers));
			}
		});
	}

	/** Runs the listener on the UI thread, unless the activity is gone by the time the reply arrives. */
	private void deliver(final Runnable call) {
		activity.runOnUiThread(() -> {
			if (!activity.isDestroyed()) {
				call.run();
			}
		});
	}

	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

		void onErrorResponse(String tag, String message);
	}
}
