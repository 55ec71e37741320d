/*
 * Runs a queue of phone numbers taken from the start intent and releases them one at a time as
 * sticky EventBus events. A CountDownTimer counts down each number's wait and shows the head
 * number and the seconds left in an ongoing custom notification. When the line goes off-hook,
 * stored SPUtils flags can schedule CallUtils.endCall on a Timer, and those pending hang-ups are
 * dropped when the line is idle again. The notification buttons send package-scoped broadcasts
 * that carry this instance's random token, and the inner receiver acts on them by pausing,
 * playing, skipping or closing. When play finds the queue empty, the service posts event 101 and
 * stops, and onDestroy releases every registration made in onCreate.
 */
package com.ralrobex.automaticdial.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.callenix.library.utils.L;
import com.ta.utdid2.android.utils.StringUtils;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.bean.EventBusBean;
import com.ralrobex.automaticdial.bean.PhoneBean;
import com.ralrobex.automaticdial.utils.CallUtils;
import com.ralrobex.automaticdial.utils.SPUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallService extends Service{
    private static final String TAG = "test";
    private static final String ACTION_LIST_ITEM = "com.example.musicplayer.listitem";
    private static final String ACTION_PAUSE = "com.example.musicplayer.pause";
    private static final String ACTION_PLAY = "com.example.musicplayer.play";
    private static final String ACTION_NEXT = "com.example.musicplayer.next";
    private static final String ACTION_PRV = "com.example.musicplayer.prv";
    private static final String ACTION_CLOSE = "com.example.musicplayer.close";
    private static final String EXTRA_ACTION_TOKEN = "action_token";
    /**
     * Created once per service instance and put into every notification broadcast; onReceive
     * ignores token-less broadcasts, except the becoming-noisy one.
     */
    private final String actionToken = UUID.randomUUID().toString();
    private MusicBroadReceiver receiver;
    private NotificationCompat.Builder mBuilder;

    /************** 定义一些变量  ******************************************/
    private boolean mIsPlaying = false;
    private NotificationManager mNotificationManager;
    private RemoteViews remoteViews;
    /**
     * Dial queue whose index 0 is both the number shown in the notification and the next one
     * posted; with repeats on it holds duplicates.
     */
    private List<PhoneBean> phoneList = new ArrayList<>();
    /**
     * Set when the line goes off-hook; the idle branch only logs when it is set.
     */
    private boolean OFFHOOK = false;
    /**
     * At most one countdown is kept; play cancels the previous one before making a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created lazily by guanduan and set back to null on idle, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer guanduanTimer;
    private int cishu;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: musicService");
        // The receiver, listener and notification are set up here, before onStartCommand.
        // updateNotification needs remoteViews, mBuilder and mNotificationManager to exist
        // already.
        EventBus.getDefault().register(this);
        initListener();
        regFilter();
        initNotification();
    }

    /**
     * 初始化所拨打电话集合的数据
     */
    private void initPhoneListData(List<PhoneBean> phones) {
         // Numbers are appended to whatever is still queued, so each start command adds to the
         // queue rather than replacing it. Example: phones A,B,C with chongfu on and cishu 2 give
         // A,B,C,A,B,C; cishu 0 adds nothing.
         boolean chongfu = SPUtils.getInstance().getBoolean("chongfu",false);
         if(chongfu){

             cishu = SPUtils.getInstance().getInt("chongfu_cishu",1);
             Log.e(TAG, "重复次数="+cishu );
             for(int i=0;i<cishu;i++){
                 phoneList.addAll(phones);
             }
         }else{
             Log.e(TAG, "不重复" );
             phoneList.addAll(phones);
         }
        Log.e(TAG, "phoneList.size=" + phoneList.size());

    }

    /**
     * 初始化电话监听
     */
    private void initListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen( listener, PhoneStateListener.LISTEN_CALL_STATE );
    }

    /**
     * 开始播放(拨号,定时拨号)
     */
    private void startPlay() {
        // The scheduled time is handled before the fixed delay. When both are set, the scheduled
        // time is used.
        boolean dingshi = SPUtils.getInstance().getBoolean("dingshi",false);
        // If dingshi is on but neither a time nor a non-zero delay is stored, play is not called
        // and no countdown starts.
        if(dingshi){
            String dingshi_time = SPUtils.getInstance().getString("dingshi_time","");
            long dingshi_yanchi = SPUtils.getInstance().getLong("dingshi_yanchi",0);
            if(!StringUtils.isEmpty(dingshi_time)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(""+dingshi_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date tady = new Date();
                // Delay in ms from now to the stored minute. Example: target 10:30 and now 10:25
                // give 300000; a time already past gives a negative value, which shortens the
                // interval added in play.
                long zidingyi = date.getTime() - tady.getTime();
                play(zidingyi);
            }else if(dingshi_yanchi!=0){
                play(dingshi_yanchi);
            }
        }else{
            play(0);
        }
    }

    /**
     * 播放(拨号)
     * @param yanchi
     */
    private void play(long yanchi) {
        long jg = SPUtils.getInstance().getLong("chongfu_jiange",5000);
        Log.e(TAG, "拨打延迟时间="+yanchi);
        Log.e(TAG, "拨打间隔时间="+jg);
        // The wait before the head number is released is the start delay plus the stored interval.
        // Example: yanchi 0 and the default jg 5000 give 5000 ms, ticking once a second.
        long time = yanchi+jg;
        Log.e(TAG, "未拨打的号码数量="+phoneList.size());
        if(phoneList.size()==0){
            Log.e(TAG, "结束服务");
            // The queue is exhausted, so the sticky 101 event and stopSelf end the run, and
            // onDestroy then removes the notification.
            EventBus.getDefault().postSticky( new EventBusBean(101));
            stopSelf();
        }else{
            // A countdown still running is replaced, so only one timer dials from the queue.
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
            this.countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 4999 ms remaining is shown as 4.
                    long seconds = millisUntilFinished/1000;
                    updateNotification(seconds);
                }

                @Override
                public void onFinish() {
                    // Posts the head number as event type 100 and then removes it from the queue.
                    // The notification then offers play for the next number.
                    mIsPlaying = false;
                    // The service does not dial here; it only posts the number. onFinish does not
                    // call play again, so the next countdown waits for ACTION_PLAY or a new start
                    // command.
                    EventBus.getDefault().postSticky( new EventBusBean(100,phoneList.get(0).getPhoneNumber()));
                    phoneList.remove(0);
                    updateNotification(0);
                }

            };
            mIsPlaying = true;
            countDownTimer.start();
        }
    }

    /**
     * 设置掐断
     */
    private void guanduan(long delayTime) {
        Log.e(TAG, "准备挂断"+delayTime );
        // Each call to guanduan queues its own task, so with both flags on, two hang-ups are
        // pending: one at 8 s and one at 15 s after off-hook.
        TimerTask task = new TimerTask(){
            public void run() {
                Log.e(TAG, "执行挂断方法");
                CallUtils.endCall(CallService.this);
            }
        };
        // One Timer thread holds the hang-ups of the current call; it is cancelled when the call
        // ends, and the task runs once after delayTime ms.
        if(guanduanTimer==null){
            guanduanTimer = new Timer();
        }
        //延迟 delayTime 毫秒后执行挂断
        guanduanTimer.schedule(task , delayTime);
    }

    /**
     * 开始
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When intent is null, nothing is queued and no countdown starts.
        if(intent!=null){
            List<PhoneBean> phones = (List) intent.getSerializableExtra("phoneList");
            initPhoneListData(phones);
            startPlay();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }

    /**
     * Registered in onCreate with LISTEN_CALL_STATE and unregistered in onDestroy with
     * LISTEN_NONE.
     */
    PhoneStateListener listener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  //空闲
                    // The call has ended, so its pending hang-ups are dropped.
                    if(guanduanTimer!=null){
                        // Timer.cancel discards every task still scheduled, and clearing the field
                        // lets the next off-hook create a fresh Timer.
                        guanduanTimer.cancel();
                        guanduanTimer = null;
                    }
                    if(OFFHOOK){
                        Log.e(TAG, "挂断|空暇" );

                    }

                    break;

                case TelephonyManager.CALL_STATE_RINGING:  //响铃
                    L.i("响铃:来电号码"+incomingNumber);
                    // 输出来电号码
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:  //摘机（拨打或通话中）
                    Log.e(TAG, "接听" );
                    OFFHOOK = true;

                    // Each flag arms its own delayed hang-up, and each is read again on every
                    // off-hook transition.
                    boolean tongGuanDuan = SPUtils.getInstance().getBoolean("bongTongGuanDuan");
                    boolean buTongGuanDuan = SPUtils.getInstance().getBoolean("bongBuTongGuanDuan");
                    if (tongGuanDuan) {
                        guanduan(8000);
                    }
                    if (buTongGuanDuan) {
                        guanduan(15000);
                    }
                    break;
            }
        }


    };

    /**
     * Sticky delivery means an EventBusBean posted before registration still reaches the service.
     * Removing the sticky event by class then clears whatever EventBusBean is held as sticky,
     * including ones this service posted itself.
     */
    @Subscribe(sticky=true, threadMode= ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean evb){
        evb.getType();
        EventBus.getDefault().removeStickyEvent(evb.getClass());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: musicService");
        if (receiver != null) {
            // Unregistered from the application context because regFilter registered it there.
            getApplicationContext().unregisterReceiver(receiver);
        }
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (guanduanTimer != null) {
            guanduanTimer.cancel();
        }
        // Same id 100 that updateNotification passes to notify.
        mNotificationManager.cancel(100);
        EventBus.getDefault().unregister(this);
    }

    private void regFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LIST_ITEM);
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PRV);
        intentFilter.addAction(ACTION_CLOSE);
        // AUDIO_BECOMING_NOISY comes from the system without the token, which is why onReceive
        // exempts it from the token check.
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Priority only affects ordered broadcasts; the notification buttons send ordinary ones.
        intentFilter.setPriority(1000);
        if(receiver==null){
            receiver = new MusicBroadReceiver();
        }
        getApplicationContext().registerReceiver(receiver,intentFilter);
    }

    private void initNotification() {
        // remoteViews must exist before createNotification attaches the click intents to it, and
        // mNotificationManager must be set before updateNotification runs.
        remoteViews = new RemoteViews(getPackageName(), R.layout.customnotice);
        createNotification();
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Placeholder text; updateNotification overwrites the title and countdown only while the
        // queue is non-empty.
        remoteViews.setTextViewText(R.id.widget_title, "请添加手机号码");
        remoteViews.setTextViewText(R.id.widget_artist,"");

        updateNotification(0);
    }

    private void updateNotification(long daojishi) {
        // While counting down, the widget_play image is shown and a tap sends PAUSE; otherwise the
        // widget_pause image is shown and a tap sends PLAY.
        if (mIsPlaying) {
            remoteViews.setImageViewResource(R.id.widget_play, R.drawable.widget_play);
        } else {
            remoteViews.setImageViewResource(R.id.widget_play, R.drawable.widget_pause);
        }
        if(phoneList.size()>0){
            remoteViews.setTextViewText(R.id.widget_title, phoneList.get(0).getPhoneNumber());
            remoteViews.setTextViewText(R.id.widget_artist,"倒计时"+daojishi);
        }

        if (mIsPlaying) {
            Intent intent_play_pause = newActionIntent(ACTION_PAUSE);
            // FLAG_UPDATE_CURRENT keeps this PendingIntent's extras current, so it always carries
            // this instance's token.
            PendingIntent pending_intent_play= PendingIntent.getBroadcast(this, 4, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }
        if (!mIsPlaying) {
            Intent intent_play_pause = newActionIntent(ACTION_PLAY);
            PendingIntent pending_intent_play= PendingIntent.getBroadcast(this, 5, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }

        //发送通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed on Android O and later for the notification to be posted. Creating a channel
            // whose id already exists does not add a second channel, so repeating it on every
            // update is harmless.
            NotificationChannel channel = new NotificationChannel("1", "mine", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("1");//设置一个默认的渠道
        }
        // Rebuilding with the same builder and id 100 replaces the existing notification rather
        // than stacking new ones.
        mNotificationManager.notify(100, mBuilder.build());
    }

    @SuppressLint("NewApi")
    private void createNotification() {
        mBuilder = new NotificationCompat.Builder(this);
        Intent intent_main = new Intent(this, HomeActivity.class);
        // Each button uses its own request code (1–6); tapping the notification body opens
        // HomeActivity.
        PendingIntent pending_intent_go = PendingIntent.getActivity(this, 1, intent_main, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notice, pending_intent_go);
        Intent intent_cancel = newActionIntent(ACTION_CLOSE);
        PendingIntent pending_intent_close= PendingIntent.getBroadcast(this, 2, intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_close, pending_intent_close);
        Intent intent_prv = newActionIntent(ACTION_PRV);
        PendingIntent pending_intent_prev= PendingIntent.getBroadcast(this, 3, intent_prv, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, pending_intent_prev);
        if (mIsPlaying) {
            Intent intent_play_pause = newActionIntent(ACTION_PAUSE);
            PendingIntent pending_intent_play= PendingIntent.getBroadcast(this, 4, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }
        if (!mIsPlaying) {
            Intent intent_play_pause = newActionIntent(ACTION_PLAY);
            PendingIntent pending_intent_play= PendingIntent.getBroadcast(this, 5, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }
        Intent intent_next = newActionIntent(ACTION_NEXT);
        PendingIntent pending_intent_next= PendingIntent.getBroadcast(this, 6, intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, pending_intent_next);
        mBuilder.setSmallIcon(R.mipmap.logo);
        mBuilder.setContent(remoteViews);
        // Ongoing keeps the notification from being swiped away; it is removed by onDestroy.
        mBuilder.setOngoing(true);
    }

    private Intent newActionIntent(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app, and the token then ties the
        // broadcast to this service instance.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_ACTION_TOKEN, actionToken);
        return intent;
    }

    /**
     * 定义一个BroadcastReceiver接收Notification广播
     */
    public  class MusicBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                    && !actionToken.equals(intent.getStringExtra(EXTRA_ACTION_TOKEN))) {
                return;
            }
            // Only actions in the filter reach this receiver, so getAction is one of the cases
            // below.
            switch (intent.getAction()) {
                case ACTION_PAUSE:
                    Log.e(TAG, "onReceive: ACTION_PAUSE暂停播放");
                    EventBus.getDefault().postSticky( new EventBusBean(0));
                    // Pausing also ends the call in progress, and the head number stays in the
                    // queue for the next play.
                    CallUtils.endCall(CallService.this);
                    // Pausing stops the countdown; play starts it again for the head number.
                    countDownTimer.cancel();
                    mIsPlaying = false;
                    updateNotification(0);
                    break;
                case ACTION_PLAY:
                    Log.e(TAG, "onReceive: ACTION_PLAY开始播放");
                    EventBus.getDefault().postSticky( new EventBusBean(2));
                    // play creates the countdown for the head number, or stops the service when
                    // the queue is empty.
                    play(0);
                    break;
                case ACTION_LIST_ITEM:
                    Log.e(TAG, "onReceive: ACTION_LIST_ITEM点击左侧菜单");

                    break;
                case ACTION_PRV:
                    Log.e(TAG, "onReceive: ACTION_PRV上一首");
                    // Only posts event 1; the queue is not changed here.
                    EventBus.getDefault().postSticky( new EventBusBean(1));
                    break;
                case ACTION_NEXT:
                    Log.e(TAG, "onReceive: ACTION_NEXT下一首");
                    EventBus.getDefault().postSticky( new EventBusBean(3));
                    // Posts event 3 and ends the current call; the queue itself is not advanced
                    // here.
                    CallUtils.endCall(CallService.this);
                    break;
                case ACTION_CLOSE:
                    EventBus.getDefault().postSticky( new EventBusBean(-1));
                    Log.e(TAG, "onReceive: ACTION_CLOSE关闭");
                    // stopSelf leads to onDestroy, which cancels the timers, the listener, the
                    // receiver and the notification.
                    stopSelf();
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    Log.e(TAG, "onReceive: ACTION_AUDIO_BECOMING_NOISY");
                    break;
            }
        }
    }
}
