/*
 * Counts the user's daily steps from the hardware step counter and stores them through AppDao.
 * Once a minute it also checks saved medicine-reminder times and posts a notification when one
 * matches. onCreate takes a wake lock, registers the sensor listener and starts the timer;
 * onDestroy undoes these and then starts the service again. Like LongService, it binds to its
 * partner with BIND_IMPORTANT and restarts and rebinds it when the binding drops. Step state lives
 * in the app table: each reading replaces the newest row with one carrying the new sensor total as
 * baseline and the day's running count.
 */
package com.book.douziit.jinmoer.step;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.dao.AppDao;
import com.book.douziit.jinmoer.dao.StepBean;
import com.book.douziit.jinmoer.utils.Pedometer;
import com.castiel.aidl.CastielProgressConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StepAndUseService extends Service implements SensorEventListener {
    private boolean hasRecord = false;
    private SharedPreferences sp;
    /**
     * tempStep holds the latest raw sensor total, and stepNum holds the day's computed count that
     * gets written to the database.
     */
    private int tempStep, stepNum;
    MyBinder myBinder;
    MyServiceConnection myServiceConnection;
    private SensorManager sensorManager;

    // 传感器类型：0为计步器，1为步行检测器，-1为没有
    private int stepSensor = -1;

    private Timer timer;
    private TimerTask task;

    /**
     * Time in milliseconds of the last handled sensor event. The starting value of 0 lets the
     * first event through.
     */
    private long currentTime = 0;

    private PowerManager.WakeLock wakeLock = null;

    private AppDao dao;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new AppDao(StepAndUseService.this);
        // The wake lock is held until onDestroy, so sensor and timer work continue with the screen
        // off.
        acquireWakeLock();
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        myServiceConnection = new MyServiceConnection();
        // These preferences supply the uid that tags step rows and forms the reminder key "clock"
        // plus uid.
        sp = ConsTants.initSp(this);
        Log.e("ying", "uid"+ sp.getString("uid",""));
        //开启计步，运动数据统计
        Pedometer pedometer = new Pedometer(StepAndUseService.this);
        // The step listener is registered only when the Pedometer reports that it uses a sensor;
        // the timer starts in either case.
        if (pedometer.useSensor()) {
            pedometer.register();
            startStepDetector();
        }
        startTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //绑定守护其他进程的服务
        bindService(new Intent(StepAndUseService.this, LongService.class), myServiceConnection, Context.BIND_IMPORTANT);
        // START_NOT_STICKY means the system does not recreate this service after a kill. Restarts
        // come only from onDestroy and from LongService.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        releaseWakeLock();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        //如果被销毁了，就重启服务
        Intent intent = new Intent(StepAndUseService.this, StepAndUseService.class);
        // Starting itself here creates a new instance, whose onCreate registers the sensor and
        // starts the timer again.
        startService(intent);
    }

    /**************************************计步统计****************************/
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.e("ying", "步数统计："+event.values[0]);
        // Events are handled at most about once per second. currentTime is updated only when an
        // event is handled, so skipped events do not move the window forward.
        if ((System.currentTimeMillis() - currentTime) > 1000) {
            if (stepSensor == 0) {
                String today_data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                //获取当前真实步数：取出当前传感器步数，减去存储的基本数据phoneNum得到差值
                tempStep = (int) event.values[0];
                List<StepBean> lists = dao.findAll();
                if (lists != null && lists.size() > 0) {
                    Log.e("ying", "十二条"+dao.findAll().size());
                    // The row used as the previous state is the last one in findAll's result.
                    StepBean stepBean = lists.get(lists.size() - 1);
                    String saveData = stepBean.data;
                    String pastStepNum = stepBean.stringStepNum;
                    // The previous row is deleted by its text baseline before the replacement is
                    // added, which keeps one current row in the table.
                    dao.delete(pastStepNum);
                    //下面处理日期：同一天则累加，否则从0开始
                    if (saveData.equals(today_data)) {
                        int saveStep = stepBean.stepNum;
                        // Example: the saved row has phoneNum 5000 and stepNum 300 for today, and
                        // the sensor reads 5120. lastStep is then 120 and stepNum becomes 420,
                        // stored with baseline 5120. If the counter restarted lower, say at 30,
                        // lastStep is negative, stepNum stays 300, and 30 becomes the new
                        // baseline.
                        int lastStep = tempStep - stepBean.phoneNum;
                        if (lastStep < 0) {
                            stepNum = saveStep;
                        } else {
                            stepNum = saveStep + lastStep;
                        }
                        dao.add(sp.getString("uid", ""), today_data, tempStep, stepNum, tempStep + "");
                    } else {
                        // A new day starts at 0 steps with the current sensor total as baseline,
                        // so only steps counted after this event add to the new day's total.
                        dao.add(sp.getString("uid", ""), today_data, tempStep, 0, tempStep + "");
                    }
                }else {
                    // With an empty table, the first reading only sets the baseline and the count
                    // starts at 0.
                    dao.add(sp.getString("uid", ""), today_data, tempStep, 0, tempStep + "");
                }
            } else if (stepSensor == 1) {
                if(event.values[0] == 1.0){
                }
            }
            currentTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * 加锁保持服务
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "StepAndUseService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放锁
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            // The field is nulled after release so a later acquireWakeLock builds a new lock.
            wakeLock.release();
            wakeLock = null;
        }
    }

    class MyBinder extends CastielProgressConnection.Stub {

        @Override
        public String getProName() throws RemoteException {
            // Returns the same fixed message on every call.
            return "远程服务异常";
        }

    }

    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            //向LongService服务对象发送唤醒请求
            startService(new Intent(StepAndUseService.this, LongService.class));
            // As in LongService, startService must come before the bind, because these bind flags
            // do not create the partner service.
            StepAndUseService.this.bindService(new Intent(StepAndUseService.this, LongService.class), myServiceConnection, Context.BIND_IMPORTANT);
        }
    }

    /**
     * 获取手机计步传感器
     * 若有计步传感器，则注册监听器
     */
    private void startStepDetector() {
        if (sensorManager != null) {
            sensorManager = null;
        }
        // 获取传感器管理器的实例
        sensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);
        //android4.4以后可以使用计步传感器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addCountStepListener();
        }

    }

    /**
     * 添加计步监听器
     */
    private void addCountStepListener() {
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // The step counter is preferred over the step detector. Only the counter branch of
        // onSensorChanged writes to the database.
        if (countSensor != null) {
            stepSensor = 0;
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (detectorSensor != null) {
            stepSensor = 1;
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.e("ying", "Count sensor not available!");
        }
        Log.e("ying", "countSensor"+countSensor);
    }

    // 开启定时任务，每分钟检查是否到了用药提醒时间
    private void startTimer() {
        // Timer and task are created only when null, so after stopTimer clears them a later call
        // builds new ones.
        if (null == timer) {
            timer = new Timer();
        }
        if (null == task) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // 每分钟开启一次，然后判断时间点
                    String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
                    // Reminders are stored as one HH:mm time or a comma-separated list, for
                    // example "08:00,20:30". When the clock reads 08:00, the first entry matches
                    // and a notification is posted.
                    String cacheData = sp.getString("clock" + sp.getString("uid", ""), "");
                    Log.e("ying", "当前时间："+currentTime);
                    Log.e("ying", "闹钟时间："+cacheData);
                    if (!TextUtils.isEmpty(cacheData)) {
                        if (cacheData.contains(",")) {
                            String[] temp = cacheData.split(",");
                            if (temp != null && temp.length > 0) {
                                // Every matching entry posts a notification, but all of them use
                                // id 1, so duplicate entries replace each other instead of
                                // stacking.
                                for (int i = 0; i < temp.length; i++) {
                                    if (currentTime.equals(temp[i])) {
                                        showNotify();
                                    }
                                }
                            }
                        } else {
                            if (currentTime.equals(cacheData)) {
                                showNotify();
                            }
                        }
                    }
                }
            };
        }
        // Runs once right away and then every 60000 ms, which matches the minute precision of the
        // stored times.
        timer.schedule(task, 0, 60000);
    }


    private void stopTimer() {
        if (timer != null) {
            // Cancelling the Timer ends its thread. Both fields are nulled so startTimer can
            // rebuild them.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    private void showNotify(){
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating the channel again with the same
        // id on each reminder reuses the existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", importance);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
            // 初始化 Notification
            Notification.Builder builder = new Notification.Builder(this, "channel_id");
            builder.setSmallIcon(R.mipmap.logo)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                    .setContentTitle("用药提醒")
                    .setContentText("到用药时间了，该用药了哦~")
                    .setAutoCancel(true);
            if (mNotificationManager != null) {
                // The fixed id 1 makes each reminder replace one that is still shown.
                mNotificationManager.notify(1, builder.build());
            }
        } else {
            // Before O, tapping the notification opens MainActivity in a new task; the O branch
            // sets no tap action.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBuilder.setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.logo)
                    .setTicker("该用药了")
                    .setContentTitle("用药提醒")
                    .setContentText("到用药时间了，该用药了哦~")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(getDefalutIntent(StepAndUseService.this,resultIntent,Notification.FLAG_AUTO_CANCEL));
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The same id 1 is used here, so on older versions a reminder also replaces the
            // previous one.
            mNotificationManager.notify(1, notification);
        }
    }

    private PendingIntent getDefalutIntent(Context context, Intent resultIntent, int flags) {
        // Wraps resultIntent in an activity PendingIntent with the fixed request code 1, passing
        // the flags argument through unchanged.
        return PendingIntent.getActivity(context, 1, resultIntent, flags);
    }
}
