package com.valrodor.crowd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import com.valrodor.crowd.activity.LoadingActivity;
import com.valrodor.crowd.activity.WelcomeActvity;
import com.valrodor.crowd.biz.TimeApp;
import com.valrodor.crowd.utils.SharedUtil;
import crowdserver.CrowdServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test host: the server replacement on the port the app's strings name, and the waits a user's steps need. */
public final class Host {
	public static final String DATA = "{\"version\":{\"verApp\":\"1.0\",\"appInfo\":\"\",\"apk\":\"\"},\"radiusKm\":50,"
			+ "\"sites\":[{\"id\":\"1\",\"name\":\"East Gate\",\"lat\":31.20,\"lng\":121.45},"
			+ "{\"id\":\"2\",\"name\":\"West Gate\",\"lat\":31.21,\"lng\":121.30}],"
			+ "\"bags\":[" + bags(12) + "],"
			+ "\"notices\":[{\"notice_id\":1,\"title\":\"Hello\",\"title_sub\":\"first\",\"time_add\":\"2026-01-01 10:00\",\"content\":\"<p>Welcome</p>\"}]}";
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static CrowdServer server;

	private Host() {
	}

	private static String bags(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			b.append(i > 1 ? "," : "").append("{\"id\":\"").append(100 + i).append("\",\"site_send\":\"1\",\"site_receive\":\"2\",")
					.append("\"commission\":\"").append(10 + i).append(".00\",\"time_add\":\"2026-01-01 08:00\",")
					.append("\"time_start\":\"2026-01-02 09:00\",\"time_end\":\"2026-01-02 12:00\",\"code\":\"PK").append(100 + i).append("\"}");
		}
		return b.toString();
	}

	/** Starts the server with this data, on the port of the app's own URL strings. */
	public static CrowdServer start(String data) throws Exception {
		stop();
		Path file = Files.createTempFile("crowd", ".json");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ccd_init_url)).getPort();
		if (!(System.out instanceof Tee)) {
			System.setOut(new Tee(System.out));
		}
		synchronized (OUT) {
			OUT.reset(); // codes of an earlier server are void
		}
		server = new CrowdServer(port, file);
		server.start();
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** The server's state: while a test holds its lock, every call waits for its answer. */
	public static Object state() throws ReflectiveOperationException {
		Field f = CrowdServer.class.getDeclaredField("state");
		f.setAccessible(true);
		return f.get(server);
	}

	/** Runs the main thread until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String pref(String key) {
		return SharedUtil.getString(RuntimeEnvironment.getApplication(), key);
	}

	/** Launches the app as the launcher does and waits for the key exchange to store a session. */
	public static WelcomeActvity startUp() {
		WelcomeActvity welcome = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		waitFor(() -> pref("tokenValues") != null);
		return welcome;
	}

	/** The last SMS code the server sent to this phone. */
	public static String smsCode(String phone) {
		Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(OUT.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Starts up and logs in through the login screen with the code the server sent. */
	public static void login(String phone) {
		startUp();
		signIn(phone);
	}

	/** Logs in (again) through the login screen with the code the server sends for this visit. */
	public static void signIn(String phone) {
		ActivityController<LoadingActivity> screen = Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity login = screen.get();
		((EditText) login.findViewById(R.id.edtPhone)).setText(phone);
		int seen = OUT.toString().length();
		login.findViewById(R.id.btnAuthCode).performClick();
		waitFor(() -> OUT.toString().indexOf("SMS code for " + phone + ":", seen) >= 0);
		((EditText) login.findViewById(R.id.edtAuth)).setText(smsCode(phone));
		login.findViewById(R.id.btnLoading).performClick();
		waitFor(login::isFinishing);
		close(screen);
	}

	/**
	 * Destroys a login screen as leaving it would: its countdown Timer stops, and the time it
	 * saves for the next login screen is dropped, so no tick reaches the next test's main looper.
	 */
	public static void close(ActivityController<LoadingActivity> screen) {
		screen.pause().stop().destroy();
		TimeApp.map = null;
	}

	private static final class Tee extends PrintStream {
		Tee(PrintStream out) {
			super(out, true);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			super.write(b, off, len);
			synchronized (OUT) {
				OUT.write(b, off, len);
			}
		}
	}
}
