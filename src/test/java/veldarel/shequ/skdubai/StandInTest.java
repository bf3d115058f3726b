package veldarel.shequ.skdubai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server for each test and points the app at it, as the README's setting does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0, folder.getRoot());
		System.setProperty(RequestNetworkController.SERVER_PROPERTY, server.address());
		// Glide loads the avatars from the host the code names: through the stand-in, as this JVM's proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(URI.create(server.address()).getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty(RequestNetworkController.SERVER_PROPERTY);
		server.stop();
	}

	/** Puts the signed-in account into 文案库, as a signed-in user's phone holds it. */
	protected static void signIn(String user, String password, String nickname, String category) {
		RuntimeEnvironment.getApplication().getSharedPreferences("文案库", Context.MODE_PRIVATE).edit()
				.putString("账号", user).putString("密码", password).putString("昵称", nickname)
				.putString("社区标题", category).commit();
	}

	protected static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("文案库", Context.MODE_PRIVATE).getString(key, null);
	}

	/** Lets the UI thread run until the condition holds: replies from OkHttp's thread arrive on it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The row the list shows for this position, after letting a frame lay it out. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the Snackbar shown in the activity, or null. */
	protected static String snackbar(Activity activity) {
		TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	protected static void clickSnackbarAction(Activity activity) throws InterruptedException {
		waitFor(() -> activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action) != null);
		activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
	}
}
