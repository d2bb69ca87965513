package com.example.agahboors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.agahboors.activity.MainActivity;
import com.example.agahboors.activity.SplashActivity;
import com.example.agahboors.stubserver.ApiServer;
import com.example.agahboors.stubkeystore.AndroidKeyStoreStandIn;
import com.example.agahboors.stubserver.State;
import com.example.agahboors.utils.G;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in server, which one JVM shares: the app reads
 * its address once (AppConfig), so the server keeps its port and each test only resets its state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static ApiServer server;

    public static ApiServer startServer() throws IOException {
        if (server == null) {
            String url = System.getProperty("api.base.url");
            server = ApiServer.start(url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
            System.setProperty("api.base.url", server.baseUrl());
        } else {
            server.reset();
        }
        return server;
    }

    /**
     * Also creates the content providers of the manifest, which the system would and Robolectric
     * does not, and installs the stand-in for the device's keystore.
     */
    public static ApiServer startApp() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AndroidKeyStoreStandIn.install();
        return startServer();
    }

    @Before
    public void resetServerAndGlobals() throws IOException {
        startApp();
        G.setting.clear();
    }

    protected static State state() {
        return server.state;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (server replies arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while: for replies that change nothing a test can wait on. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start an activity, then creates and resumes it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName() + ", expected " + type.getName());
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    protected static void storeSignIn(String mobile, String password) {
        G.putUserPass(G.editor.putString("USER_PHONE", mobile), password);
        G.editor.commit();
    }

    /** Runs the action with the stand-in server down, as when the connection is lost, then starts it again. */
    protected static void withServerDown(Runnable action) throws IOException {
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        try {
            action.run();
        } finally {
            server = ApiServer.start(port);
        }
    }

    /** The stored password is the given one, and the preferences file does not hold it in plain text. */
    protected static void assertPassStored(String password) {
        assertEquals(password, G.userPass());
        assertFalse(G.preferences.getString("USER_PASS", "").contains(password));
    }

    /** A member whose sign-in is stored opens the app: splash, automatic sign-in, main screen. */
    protected static MainActivity openSignedIn(String mobile) {
        storeSignIn(mobile, server.state.members.get(mobile).password);
        G.editor.putBoolean("is_first_run", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = follow(MainActivity.class);
        settle();
        return main;
    }

    protected static <F extends Fragment> F currentFragment(Class<F> type) {
        Fragment fragment = MainActivity.mNavController.getCurrentFrag();
        assertNotNull(fragment);
        if (!type.isInstance(fragment)) {
            fail("on " + fragment.getClass().getSimpleName() + ", expected " + type.getSimpleName());
        }
        return type.cast(fragment);
    }

    /** Waits until the screen shows the given fragment (pushed after a server reply, say). */
    protected static <F extends Fragment> F waitForFragment(Class<F> type) {
        waitFor(() -> type.isInstance(MainActivity.mNavController.getCurrentFrag()));
        return currentFragment(type);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast other than the one shown before the action. */
    protected static String waitForToast(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void confirmDialog() {
        click(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected static String dialogTitle() {
        return text(lastDialog().findViewById(androidx.appcompat.R.id.alertTitle));
    }

    /** Waits for the list to hold the row, lays the list out as a frame would, and returns the row. */
    protected static View row(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > position);
        rows(recycler);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String rowText(View list, int position, int id) {
        return text(row(list, position).findViewById(id));
    }

    /** Lays the list out tall enough for every row and returns the rows, top first. */
    protected static List<View> rows(View list) {
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    /**
     * Drags down from the top of the layout. At the end of a pull the layout moves its spinner into
     * place with a view animation whose end calls the listener; Robolectric draws no frames, so
     * the listener that animation would call is called here.
     */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1500; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
        if (!layout.isRefreshing()) {
            throw new AssertionError("the pull did not start a refresh");
        }
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
