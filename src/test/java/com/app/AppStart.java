package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.app.db.DbManager;
import com.app.lookUI.activity.WelcomeActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The start: does the host's part. Starts the API server stand-in, boots the app from its manifest
 * (Robolectric creates LookApplication), grants the runtime permissions as a user would, launches
 * WelcomeActivity as the launcher does, starts each activity the app asks for, and prints the screen
 * that shows once the launch flow rests. Not a test: run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    @Test
    public void start() {
        System.out.println(describe(launch()));
    }

    /** Launches the app and returns the activity that shows when its flow rests. */
    public static Activity launch() {
        ApiServer.start();
        // A start is a new process: its event bus begins empty and its message database is opened anew
        // for whoever logs in (the JVM's outlive a test and its screens).
        DbManager.release();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
        return follow(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get());
    }

    /** Starts each activity the app asks for after the given one, until the flow rests; returns the top one. */
    public static Activity follow(Activity first) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        List<Activity> stack = new ArrayList<>();
        stack.add(first);
        // The flow rests once nothing new is started for two seconds (the app's timers included).
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity started = next == null ? null : start(next);
            if (started != null) {
                stack.add(started);
                quiet = 0;
            }
            stack.removeIf(Activity::isFinishing);
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Creates the app's activity that the intent names; an outside app's screen is not the app's to show. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("(not started, no app of the device takes it: " + intent + ")");
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The screen's name, its visible texts, and its list rows. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "no screen shows";
        }
        StringBuilder out = new StringBuilder("screen: " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out, "  ");
        return out.toString();
    }

    private static void texts(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(indent).append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = view instanceof AbsListView || view instanceof RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) {
                    out.append(indent).append("row ").append(i + 1).append(":\n");
                }
                texts(group.getChildAt(i), out, list ? indent + "    " : indent);
            }
        }
    }
}
