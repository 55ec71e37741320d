/*
 * Runs as a foreground service: onCreate builds a notification whose tap opens HomeActivity and
 * promotes the service to the foreground with it. It offers no binding, so it is driven only
 * through start requests.
 */
package com.ralrobex.automaticdial.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.activity.HomeActivity;

/**
 * 前台启动服务
 */

public class KeepAliveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //服务启动前台
        Intent nfIntent = new Intent(this, HomeActivity.class);

        Notification notification = null;
        // Below Jelly Bean no builder is used, so notification is still null when it reaches
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(getApplicationContext()); // 获取一个Notification构造器
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                    .setContentText("启动一个前台服务") // 设置下拉列表中的描述信息
                    .setSmallIcon(R.mipmap.logo) // 设置状态栏内的小图标
                    .setWhen(System.currentTimeMillis()); // 设置时间发生时间

            notification = builder.build(); // 获取构建好的Notification
        }
        // Id 1 names the ongoing notification; startForeground needs a non-zero id.
        startForeground(1, notification);
    }


}
