package com.book.douziit.jinmoer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.book.douziit.jinmoer.bean.ConsTants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/** What the app tests share: the backend stand-in on loopback, letting the main looper settle, a logged-in user. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the backend stand-in (before URLConnection loads) and returns it. */
    public static Backend server() {
        Backend.start();
        return Backend.get();
    }

    /** Runs the main looper while requests sent on worker threads come back. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the phone on the stand-in if needed and stores the login as LoginActivity does. */
    public static String login(String phone, String pwd) throws Exception {
        Backend backend = server();
        backend.call("Reg", "phone", phone, "password", pwd);
        JSONObject login = new JSONObject(backend.call("Login", "phone", phone, "password", pwd));
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = ConsTants.initSp(context).edit();
        editor.putString("uid", login.getString("uid"));
        editor.putString("token", login.getString("token"));
        editor.putBoolean("login", true);
        editor.putString("phone", phone);
        editor.commit();
        return login.getString("token");
    }
}
