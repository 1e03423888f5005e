/*
 * Runs as a partner service that holds a partial wake lock for its whole lifetime and keeps
 * StepAndUseService bound. Each start binds to StepAndUseService with BIND_IMPORTANT. When that
 * binding drops, the connection callback starts and rebinds it, and StepAndUseService does the
 * same in reverse for this service. START_STICKY asks the system to recreate this service after it
 * is killed.
 */
package com.book.douziit.jinmoer.step;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.castiel.aidl.CastielProgressConnection;

public class LongService extends Service {
    MyBinder myBinder;
    MyServiceConnection myServiceConnection;
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock is taken once here and released only in onDestroy, so the CPU stays awake for
        // as long as the service exists.
        acquireWakeLock();
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        myServiceConnection = new MyServiceConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flags lack BIND_AUTO_CREATE, so this bind only connects if StepAndUseService is
        // already running.
        bindService(new Intent(LongService.this, StepAndUseService.class), myServiceConnection, Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    /**
     * 加锁保持服务
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LongService");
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
            wakeLock.release();
            // Nulling the field after release lets acquireWakeLock create a new lock if it is
            // called again.
            wakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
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
            //向StepAndUseService服务对象发送唤醒请求
            startService(new Intent(LongService.this, StepAndUseService.class));
            // startService comes first because bindService with these flags would not create the
            // service again on its own.
            LongService.this.bindService(new Intent(LongService.this, StepAndUseService.class), myServiceConnection, Context.BIND_IMPORTANT);
        }
    }
}
