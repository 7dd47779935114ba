/*
 * Receives push messages from the Umeng SDK, parses the JSON body into a UMessage, shows it as a
 * notification that opens ActMsg, and reports a click to UTrack. Every notification is posted
 * under this process's id, so a newer message replaces the older one.
 */
package com.melvirex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.activity.other.ActMsg;
import com.mjx.hyper4wd.R;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

/**
 * 接收友盟推送消息的服务类
 */
public class UmPushIntentService extends UmengMessageService {

	private static final String TAG = "UmPushIntentService";
	private static final String CHANNEL_ID = "Um_ChId";
	private static final String CHANNEL_NAME = "Um_Northwind";
	/**
	 * Process id, reused as the notification id for every message this service shows.
	 */
	private final int pid = android.os.Process.myPid();

	/**
	 * Posts an ongoing notification under id pid, whose tap opens ActMsg with the payload in the
	 * XXH extra.
	 */
	public static void showNotification(Context Cntx, String title, String content, String payloadStr, int pid, int ticks) {
		Intent intent = new Intent();
		intent.putExtra("XXH", payloadStr);
		intent.setClass(Cntx, ActMsg.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// ticks is the request code, so different values give separate pending intents and each
		// one carries its own payload.
		PendingIntent pendingIntent = PendingIntent.getActivity(Cntx, ticks, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager mNotificationMgr = (NotificationManager) Cntx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0 is the level from which channels are required.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			if (mNotificationMgr != null) {
				mNotificationMgr.createNotificationChannel(mChannel);
			}
		}
		NotificationCompat.Builder mFNotiBuilder = new NotificationCompat.Builder(Cntx, CHANNEL_ID);
		//构建通知对象
		mFNotiBuilder.setSmallIcon(R.mipmap.ic_launcher);
		//通知标题
		mFNotiBuilder.setContentTitle(title);
		//通知内容
		mFNotiBuilder.setContentText(content);

		//设置点击通知后自动消失
		mFNotiBuilder.setAutoCancel(true);
		//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
		mFNotiBuilder.setWhen(System.currentTimeMillis());
		mFNotiBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		mFNotiBuilder.setOngoing(true);

		//设置Panding Intent
		mFNotiBuilder.setContentIntent(pendingIntent);

		NotificationManager cancelMgr = (NotificationManager) Cntx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first removes the earlier notification with the same id before this one is
		// posted.
		cancelMgr.cancel(pid);

		//发送通知
		mNotificationMgr.notify(pid, mFNotiBuilder.build());
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		try {
			// The message JSON arrives as a string in the body extra, and null or empty input is
			// dropped.
			String message = intent.getStringExtra("body");
			if (message == null || TextUtils.isEmpty(message)) {
				return;
			}

			UMessage msg = null;
			// The regex matches one backslash, so escaped quotes are unescaped, turning
			// {\"title\":\"A\"} into {"title":"A"}.
			message = message.replaceAll("\\\\", ""); //正则匹配要替换的字符

			msg = new UMessage(new JSONObject(message));
			// The time cast to int keeps only its low 32 bits, which still gives a new request
			// code for each message.
			showNotification(context, msg.title, msg.text, msg.custom, pid, (int) System.currentTimeMillis());

			// 统计消息点击
			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		} catch (Exception e) {
			// Any parse or display failure is dropped, and no click is tracked for that message.
			e.getMessage();
			return;
		}
	}
}
