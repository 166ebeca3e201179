package bp.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import bp.mainactivity.MainActivity;

import com.unity3d.player.UnityPlayer;

/**
 * 백그라운드에서 Alarm 에 따라 지역노티피케이션을 띄우기 위한 Broadcast Receiver 
 */
public class BpLocalPushService extends BroadcastReceiver 
{
	/**
	 * Alarm 관리자 실행에 따라 지역 노티피케이션 실행
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Null input is ignored and posts nothing.
		if (context == null || intent == null)
		{
			return;
		}
		
		// Unity 실행 플래그 
		boolean isUnityRunning =
			UnityPlayer.currentActivity != null
				&& MainActivity.GetInstance() != null
				&& MainActivity.GetInstance().IsActivityVisible();
		
		// Unity 가 실행 중이면 그 안에서 노티를 잡아야 하므로 PASS
		if (isUnityRunning)
		{
			// While the game activity is visible, no system notification is posted; the running
			// game handles the alarm.
			return;
		}
		
		PowerManager.WakeLock wakeLock = null;
		try
		{
			// Application name resource Get
			int nAppNameResID = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
			// A missing app_name or push_icon resource means no notification and no wake lock.
			if (nAppNameResID == 0)
			{
				return;
			}
			
			// Application icon resource Get
			int nIconResID = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
			if (nIconResID == 0)
			{
				return;
			}
			
			// 리소스를 모두 찾았다면 Wake Lock 을 건다
			wakeLock = createAndAcquireCpuWakeLock(context);
			
			// 타이틀 바 & 바디 라벨 Get
			String sAppName = context.getResources().getString(nAppNameResID);
			// The message comes from the "alarm_message" extra and may be null, which shows an
			// empty body.
			String sBody = intent.getExtras().getString("alarm_message");
			
			// 로컬 푸시 노티피케이션은 항상 고정 ID 를 사용한다
			final int FIXED_NOTIFY_ID = 10;
			
			// notify below uses the fixed ID 10, so each alarm replaces the previous notification
			// instead of stacking.
			NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// OS 버전 8이상용 채널 등록 코드
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notiManager != null)
			{
				// The channel ID "default" must match the one passed to the builder below.
				// Creating an existing channel again does not add a new one.
				NotificationChannel channel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_HIGH);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				channel.enableLights(true);
				channel.enableVibration(true);
				notiManager.createNotificationChannel(channel);
			}
			
			Intent notiIntent = new Intent(context, MainActivity.class);
			// If the activity still exists, it is brought forward. Otherwise a new task is needed,
			// because this starts from a receiver context.
			if (UnityPlayer.currentActivity != null)
				notiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			else // Application Full Killed State!
				notiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Noti 등록용 PendingIntent 만들기 
			PendingIntent contextIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);
			
			Notification notification = new NotificationCompat.Builder(context.getApplicationContext(), "default")
				.setContentTitle(sAppName)
				.setContentText(sBody)
				.setSmallIcon(nIconResID)
				.setContentIntent(contextIntent).build();
			
			// These assignments overwrite whatever the builder set: default sound, vibration and
			// lights, and removal when the notification is tapped.
			notification.defaults= Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL; //오토캔슬 플래그
			
			// Notification executes
			notiManager.notify(FIXED_NOTIFY_ID, notification);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// 구동이 완료되었으면 (예외가 나도) Wake Lock 을 해제한다.
			if (wakeLock != null)
				wakeLock.release();
		}
	}

	/**
	 * CPU Busy 영역을 발생시켜줄 CPU WAKE LOCK code 
	 * 
	 * @param context application context
	 * @return Wake lock create 
	 */
	private PowerManager.WakeLock createAndAcquireCpuWakeLock(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Turns the screen on and keeps it bright briefly after release.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
			PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "hello");
		// Acquired with no timeout; the caller must release it.
		wakeLock.acquire();
		return wakeLock;
	}
}
