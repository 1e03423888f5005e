package com.book.douziit.jinmoer.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class StepAndUseServiceTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    @Test
    public void stepSensorEventsThroughTheServiceShowOnTheHomeScreen() throws Exception {
        AppTestSupport.server();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(counter);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        View home = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llStep).getVisibility());
        Intent started = null, job = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (StepAndUseService.class.getName().equals(i.getComponent().getClassName())) started = i;
            if (MyJobService.class.getName().equals(i.getComponent().getClassName())) job = i;
        }
        assertNotNull(job);
        Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
        ServiceController<StepAndUseService> step =
                Robolectric.buildService(StepAndUseService.class, started).create().startCommand(0, 1);

        for (float total : new float[]{5000, 5100, 5400}) {   // the phone's counter since boot
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
            Thread.sleep(1100);   // the service takes one reading a second
        }
        TextView steps = (TextView) home.findViewById(R.id.tv_step);
        for (int i = 0; i < 5 && !"400".contentEquals(steps.getText()); i++) AppTestSupport.settle();
        assertEquals("400", steps.getText().toString());
        assertEquals("10", ((TextView) home.findViewById(R.id.tv_xiaohao)).getText().toString());
        assertEquals("0.3", ((TextView) home.findViewById(R.id.tv_dis)).getText().toString());

        step.destroy();   // it starts itself again; the instance gone no longer counts
        assertFalse(shadowSensors.hasListener(step.get()));
    }
}
