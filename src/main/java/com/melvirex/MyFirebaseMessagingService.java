/*
 * Receives Firebase Cloud Messaging traffic and turns it into local notifications and push-token
 * uploads. onMessageReceived shows a notification only for data messages that also carry a
 * notification part, and showPayloadNotification also stores a JSON record of the message in
 * preferences before opening ActLogin. onNewToken saves the token and starts an UploadThread that
 * retries the upload every six seconds until the upload callback stops it. restartUpload always
 * stops the previous thread first. isDuplicate keeps a static, synchronized list of recent
 * payloads that every caller shares.
 */
package com.melvirex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.activity.login.ActLogin;
import com.activity.lxApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mjx.hyper4wd.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiClient;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import unnamed.PrefsUtil;

/**
 * 兼容友盟的FCM推送服务
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	private static final String CHANNEL_ID = "FCM_ChId";
	private static final String CHANNEL_NAME = "FCM_Northwind";

	/**
	 * 记录最近收到的消息内容
	 */
	public static ArrayList<String> recentPayloads = new ArrayList<String>();

	/**
	 * 判断消息是否重复，未重复时记录到最近消息列表
	 */
	public static synchronized boolean isDuplicate(String val) {
		// Number of oldest entries dropped once the list holds more than 100, so at 101 entries it
		// is cut to 21 before the new value is added, giving 22.
		int max = 80;

		// A null value is never recorded and is always reported as new.
		if (MyFirebaseMessagingService.recentPayloads == null || val == null) {
			return false;
		}

		// Linear scan with equals, so cost grows with the list, which the trimming below keeps to
		// at most 101 entries.
		for (String payload : MyFirebaseMessagingService.recentPayloads) {
			if (payload != null && payload.equals(val)) {
				return true;
			}
		}

		if (MyFirebaseMessagingService.recentPayloads.size() > 100) {
			for (int i = 0; i < max; i++) {
				if (MyFirebaseMessagingService.recentPayloads.size() > 0)
					MyFirebaseMessagingService.recentPayloads.remove(0);
			}
		}

		MyFirebaseMessagingService.recentPayloads.add(val);
		return false;
	}

	/**
	 * Incremented on each showNotification call and used both as the notification id and as the
	 * PendingIntent request code, so each notification stays separate.
	 */
	private int notificationId = 0;


	/**
	 * 显示通知
	 *
	 * @param title 通知标题
	 * @param desc  通知描述
	 */
	private void showNotification(String title, String desc) {
		notificationId++;
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(this, ActLogin.class);
		// The per-call request code keeps these one-shot intents from replacing one another.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder mFNotiBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		mFNotiBuilder.setContentTitle(title).setContentText(desc) // 设置通知内容
				.setSmallIcon(R.mipmap.ic_launcher) // 设置通知小ICON
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setAutoCancel(true) // 设置通知被点击一次是自动消失
				.setSound(soundUri)// 设置通知铃声
				.setContentIntent(contentIntent);

		NotificationManager mFNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			mFNotificationManager.createNotificationChannel(channel);
		}
		mFNotificationManager.notify(notificationId, mFNotiBuilder.build());
	}

	private UploadThread uploadThread = null;

	/**
	 * Keeps one PushInfo and uploads it again and again until it is stopped by stopThread, either
	 * from restartUpload or from its own completion callback.
	 */
	public class UploadThread extends Thread {

		private lxApplication.PushInfo pushInfo = null;

		public UploadThread(lxApplication.PushInfo pushInFo) {
			super();
			this.pushInfo = pushInFo;
		}

		public boolean stopped = false;

		@Override
		public void run() {
			// Missing or invalid info ends the thread at once, with no upload.
			if (pushInfo == null || !pushInfo.isValid()) return;
			// Starting at 0 makes the first check pass at once, so the first upload happens on the
			// first loop.
			long oldTime = 0;
			// 每隔6秒重新上传一次，直到完成回调将线程停止
			while (!stopped) {
				try {
					// Short polling sleep, and the interrupt from stopThread lands here and ends
					// the thread.
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
				long newTime = System.currentTimeMillis();
				if (newTime - oldTime > 6000) {
					oldTime = newTime;
					lxApplication.getInstance().uploadPushInfo(pushInfo, new lxApplication.UploadCallback() {
						@Override
						public void onComplete() {
							// The upload callback stops this same thread, so retries end after the
							// first completed upload.
							stopThread(UploadThread.this);
						}
					});
				}
			}
		}
	}

	/**
	 * Empty tokens are ignored; otherwise the token is saved with type 3 and a PushInfo with the
	 * current user key is uploaded by a fresh thread.
	 */
	private void handleToken(String newToken) {
		if (TextUtils.isEmpty(newToken)) return;
		ApiClient.savePushDevToken(this, 3, newToken);

		lxApplication.PushInfo pushInfo = new lxApplication.PushInfo(newToken, 3, lxApplication.getUserKey(), null);
		restartUpload(uploadThread, pushInfo);
	}

	/**
	 * The old thread is stopped before the field is replaced, so only the newest token keeps
	 * retrying.
	 */
	private void restartUpload(UploadThread oldThread, lxApplication.PushInfo pushInFo) {
		stopThread(oldThread);
		UploadThread newThread = new UploadThread(pushInFo);
		newThread.start();
		uploadThread = newThread;
	}

	private void stopThread(UploadThread oldThread) {
		if (oldThread != null) {
			// The flag ends the loop between sleeps, and the interrupt wakes a thread that is
			// sleeping.
			oldThread.stopped = true;
			oldThread.interrupt();
		}
	}


	/**
	 * Posts a notification under id NitId that opens ActLogin with the payload, after saving the
	 * message as a JSON record in preferences.
	 */
	public void showPayloadNotification(Context Cntx, String caption, String text, String Payload, int NitId, int NitfCount) {
		NotificationManager mNotificationMgr;
		Intent intent = new Intent();

		mNotificationMgr = (NotificationManager) Cntx.getSystemService(Context.NOTIFICATION_SERVICE);

		//Android 8.0及以上必须创建通道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			if (mNotificationMgr != null) {
				mNotificationMgr.createNotificationChannel(mChannel);
			}
		}


		try {
			// Builds a record with display_type, an extra object (payload under transmission, plus
			// after_open, ticker, title and text), an empty body and a fixed msg_id, then stores
			// it and sets a boolean flag.
			JSONObject customMessage = new JSONObject();
			customMessage.put("transmission", Payload);
			JSONObject displayMessage = new JSONObject();
			customMessage.put("after_open", "go_app");
			customMessage.put("ticker", caption);
			customMessage.put("title", caption);
			customMessage.put("text", text);
			JSONObject rootMessage = new JSONObject();
			rootMessage.put("display_type", "notification");
			rootMessage.put("extra", customMessage);
			rootMessage.put("body", displayMessage);
			rootMessage.put("msg_id", "FCM_msg_id");

			PrefsUtil.put(this, "eNotificationMsgInFoKey", rootMessage.toString());
			PrefsUtil.put(this, "eIsDcMsgInFoKey", true);
		} catch (Exception e) {
		}

		intent.putExtra("XXH", Payload);
		intent.setClass(Cntx, ActLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any earlier intent with the same request code, so the
		// newest payload extra is the one delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(Cntx, NitfCount, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mFNotiBuilder = new NotificationCompat.Builder(Cntx, CHANNEL_ID);

		//构建通知对象
		//通知栏图标
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mFNotiBuilder.setSmallIcon(R.drawable.ic_launcher_notif);
			mFNotiBuilder.setColor(lxApplication.getInstance().getResources().getColor(R.color.colorMjxBlue));
		} else {
			mFNotiBuilder.setSmallIcon(R.mipmap.ic_launcher);
		}

		//通知标题
		mFNotiBuilder.setContentTitle(caption);
		//通知内容
		mFNotiBuilder.setContentText(text);

		//设置点击通知后自动消失
		mFNotiBuilder.setAutoCancel(true);
		//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
		mFNotiBuilder.setWhen(System.currentTimeMillis());
		mFNotiBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		mFNotiBuilder.setOngoing(true);

		//设置Panding Intent
		mFNotiBuilder.setContentIntent(pendingIntent);

		NotificationManager cancelMgr = (NotificationManager) Cntx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Any notification already posted under this id is removed before it is posted again.
		cancelMgr.cancel(NitId);

		//发送通知
		//NotificationId是一个唯一的Int值，以后要发送通知更新的话，只需要更新这个id对应的通知就行
		mNotificationMgr.notify(NitId, mFNotiBuilder.build());
	}

	/*
	 * 当收到消息时
	 */
	@Override
	public void onMessageReceived(RemoteMessage mMsg) {
		// Messages with no data entries are ignored, even if they carry a notification part.
		if (mMsg.getData().size() > 0) {
			String title = null;
			String body = null;
			String strMsg = null;
			Map map = mMsg.getData();

			if (mMsg.getNotification() != null) {
				title = mMsg.getNotification().getTitle();
			}
			if (mMsg.getNotification() != null) {
				body = mMsg.getNotification().getBody();
			}

			strMsg = (String) map.get("msg");
			if (mMsg.getNotification() != null) { //判断消息是否包含通知信息
				/*
				 * 构建自定义的通知
				 */
				showPayloadNotification(this, title, body, strMsg, 1, 1);
			}
		}
	}

	/**
	 * 当获取Token时
	 */
	@Override
	public void onNewToken(@NonNull String token) {
		handleToken(token);
	}
}
