package com.renvolio.vt.skzg;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownServiceException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: starts it from the launcher activity with the
 * backend stand-in running, waits for network results on the main looper, reads what a screen
 * shows and saves pictures of it.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the backend stand-in and the app from SplashActivity, and returns the main screen. */
    public static MainActivity startApp() {
        // Up before any activity is built, so requests the screens send while starting have a
        // server to reach.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the user accepts the permissions the splash screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        // Built only after the grants, so the splash finds its permissions already held.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances Robolectric's clock by 3 s and runs what falls due, so the splash's delayed
        // move to MainActivity has happened when next() looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return next(splash, MainActivity.class);
    }

    /**
     * The client OkGo had before refusing began. It is non-null exactly while the refusing client
     * is installed.
     */
    private static OkHttpClient appClient;

    /**
     * Lets the app's plain-HTTP requests out, or refuses them as Android does by default for the
     * app's target (OkHttp under Robolectric does not apply that rule itself).
     */
    public static void cleartext(boolean permitted) {
        // A second refusal keeps the first wrapper, so appClient always holds the unwrapped
        // client.
        if (!permitted && appClient == null) {
            appClient = OkGo.getInstance().getOkHttpClient();
            OkGo.getInstance().setOkHttpClient(appClient.newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    if (!chain.request().isHttps()) {
                        // OkHttp raises this same exception type for a refused cleartext request,
                        // so the app's error path sees what it would on a device.
                        throw new UnknownServiceException("CLEARTEXT communication to " + chain.request().url().host() + " not permitted");
                    }
                    return chain.proceed(chain.request());
                }
            }).build());
        } else if (permitted && appClient != null) {
            // Puts back the very client that was saved, then clears it so a later refusal wraps
            // again.
            OkGo.getInstance().setOkHttpClient(appClient);
            appClient = null;
        }
    }

    /**
     * Leaves nothing of this test to the next one in the same sandbox, where statics live on: the
     * stored user, Glide's setup, EventBus's subscribers and the stand-in's data. Call in @After.
     */
    public static void cleanUp() {
        // Done first, so a test that failed with cleartext refused does not pass the refusal on.
        cleartext(true);
        try {
            // Glide keeps its instance in a static. Tearing it down lets the next test's
            // application build a fresh one.
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            // With the default instance cleared, EventBus.getDefault() makes a new bus. That drops
            // the subscribers of this test's activities, which the tests leave alive.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // There is no user to clear when the app's instance was never set.
        if (MyApp.getInstance() != null) {
            MyApp.getInstance().setUserInfo(null);
        }
        // start() is called here for the server itself. reset() undoes the rows tests added or
        // changed, such as the extra teachers.
        StubServer.start().reset();
    }

    /** Builds the activity that `from` started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent off the queue, so a second next() for the same start fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        // Built from that intent, so its extras reach the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types the text into the activity's field, as the keyboard would. */
    public static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Clicks the activity's view and runs what the click posted. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown() also needs every ancestor visible, so a click on a view the user cannot see
        // fails here instead of passing quietly.
        if (view == null || !view.isShown()) {
            throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id)
                    + " on " + activity.getClass().getSimpleName());
        }
        view.performClick();
        // idle() runs only what is due now. Answers that arrive later need waitUntil().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in on the LoginActivity that `from` has just started: types the phone and password,
     * taps the login button and waits until the login screen closes.
     */
    public static void logIn(Activity from, String phone, String password) {
        final LoginActivity login = next(from, LoginActivity.class);
        type(login, R.id.edtTxtPhone, phone);
        type(login, R.id.edtTxtPwd, password);
        click(login, R.id.btnLogin);
        // A failed login leaves the screen open, so this times out after 10 s.
        waitUntil("login of " + phone, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** The text of the latest toast, or null. */
    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper (network callbacks land there) until the condition holds. */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        // This is wall-clock time. Robolectric's clock does not move during this loop, so delayed
        // posts on the looper are not run by it.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Checked after the condition, so a condition that holds at the deadline still
                // passes.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // Lets background threads, such as the HTTP client and the server, progress
                // between idles.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity shows the text somewhere on screen. */
    public static void waitForText(final Activity activity, final String text) {
        try {
            waitUntil("\"" + text + "\"", 10000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            // Adds what the screen does show, read after the wait.
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ", which shows " + texts(activity));
        }
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing under it is read.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank views are left out and texts are kept trimmed, so callers compare against
            // exact, trimmed strings.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, parent before children: this is the order texts() returns.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the activity's window. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
