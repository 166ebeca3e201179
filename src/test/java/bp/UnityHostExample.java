package bp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import bp.mainactivity.MainActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part in a run of the game: starts MainActivity under Robolectric, then carries
 * out the calls of the file named by -Dcalls, one a line, and prints what a person would see and
 * Android's log.
 *   <class> <method> [args...]              a static call, or a call on the class's GetInstance()
 *   view <uri>                              opens a link as Android does
 *   broadcast <receiver> <action> [k=v...]  delivers a broadcast to that receiver
 *   pause / resume                          the player leaves the game / comes back to it
 * An argument with spaces goes in double quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private final Application m_app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> m_main;
	private final List<Notification> m_shownNotifications = new ArrayList<Notification>();
	private AlertDialog m_shownDialog = null;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_main = Robolectric.buildActivity(MainActivity.class).setup();
		report();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			List<String> words = new ArrayList<String>();
			Matcher matcher = WORD.matcher(line);
			while (matcher.find())
				words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
			if (words.isEmpty() || words.get(0).startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			if (words.get(0).equals("view"))
				open(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(1))).addCategory(Intent.CATEGORY_BROWSABLE));
			else if (words.get(0).equals("broadcast"))
				broadcast(words);
			else if (words.get(0).equals("pause"))
				m_main.pause().stop();
			else if (words.get(0).equals("resume"))
				m_main.restart().resume();
			else
				call(words);
			report();
		}
		m_main.pause().stop().destroy();
	}

	private void call(List<String> words) throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName(words.get(0));
		} catch (ClassNotFoundException e) {
			System.out.println("no such class: " + words.get(0));
			return;
		}
		List<String> args = words.subList(2, words.size());
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(words.size() > 1 ? words.get(1) : "") && method.getParameterCount() == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = convert(args.get(i), method.getParameterTypes()[i]);
				Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getMethod("GetInstance").invoke(null);
				Object result = method.invoke(target, values);
				if (method.getReturnType() != void.class)
					System.out.println("returned: " + result);
				return;
			}
		}
		System.out.println("no such method: " + words.get(0) + " " + (words.size() > 1 ? words.get(1) : "") + " with " + args.size() + " arguments");
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class) return Integer.parseInt(value);
		if (type == long.class) return Long.parseLong(value);
		if (type == float.class) return Float.parseFloat(value);
		if (type == double.class) return Double.parseDouble(value);
		if (type == boolean.class) return Boolean.parseBoolean(value);
		return value;
	}

	/**
	 * Starts the app's activity whose filter takes the intent; the running MainActivity gets it
	 * through onNewIntent, as a singleTask activity does.
	 */
	private void open(Intent intent) throws Exception {
		ResolveInfo info = m_app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !info.activityInfo.packageName.equals(m_app.getPackageName())) {
			System.out.println("no activity of the app takes " + intent.toUri(0));
			return;
		}
		if (info.activityInfo.name.equals(MainActivity.class.getName())) {
			m_main.newIntent(intent);
			return;
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		if (controller.get().isFinishing())
			controller.pause().stop().destroy();
	}

	private void broadcast(List<String> words) throws Exception {
		Intent intent = new Intent(words.get(2));
		for (String extra : words.subList(3, words.size()))
			intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		((BroadcastReceiver) Class.forName(words.get(1)).getDeclaredConstructor().newInstance()).onReceive(m_app, intent);
	}

	/**
	 * Prints each activity started, notification posted and alert opened since the last report;
	 * a started intent that an activity of the app takes is then opened.
	 */
	private void report() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(m_app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started.toUri(0));
			if (m_app.getPackageManager().resolveActivity(started, 0) != null)
				open(started);
		}
		for (Notification notification : shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (m_shownNotifications.contains(notification))
				continue;
			m_shownNotifications.add(notification);
			System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != m_shownDialog && dialog.isShowing()) {
			m_shownDialog = dialog;
			System.out.println("alert: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
