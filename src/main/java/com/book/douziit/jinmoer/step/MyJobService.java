/*
 * Keep-alive job. Starting this service schedules it as a periodic job, and each run of that job
 * starts StepAndUseService and LongService again. The job is not persisted across reboots, so
 * after a boot it runs only once something has started this service again.
 */
package com.book.douziit.jinmoer.step;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 保活：定时任务，每次执行时重新启动计步服务与守护服务
 */
public class MyJobService extends JobService {
    private static final int JOB_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Scheduling again with the same JOB_ID replaces the existing job, so repeated starts
            // do not pile up jobs. 15 * 60 * 1000 ms is 15 minutes.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, MyJobService.class))
                    .setPeriodic(15 * 60 * 1000)
                    .setPersisted(false)
                    .build();
            scheduler.schedule(job);
        }
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            startService(new Intent(this, StepAndUseService.class));
            startService(new Intent(this, LongService.class));
        } catch (Exception e) {
            Log.e("ying", "job: " + e.getMessage());
        }
        // Returning false tells the system the work finished within this call, so jobFinished is
        // never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a run that was stopped early.
        return false;
    }
}
