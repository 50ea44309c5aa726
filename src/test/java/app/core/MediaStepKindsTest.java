/*
 * Tests two task classes that each run one step of a served library on an object handed to them.
 * The focus test builds a real media3 AudioFocusManager by reflection around a proxy control that
 * records player commands, then fires focus changes through the manager's listener. The cleanup
 * test runs an okhttp pool's cleanup on its own thread and checks that it ends.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.connection.RealConnectionPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kinds of the task hubs that run a step of the served libraries (media3, okhttp) on their objects. */
@RunWith(RobolectricTestRunner.class)
public final class MediaStepKindsTest {

    /** TaskRunnable4 0 is the focus change media3's focus listener posts: gain plays, loss stops. */
    @Test
    public void focusChangeTaskDrivesThePlayerThroughMedia3sFocusManager() throws Exception {
        List<Integer> commands = new ArrayList<>();
        Class<?> controlType = Class.forName("androidx.media3.exoplayer.AudioFocusManager$PlayerControl");
        // The proxy records only the integer argument of executePlayerCommand, so the list holds
        // the commands in the order the manager issued them.
        Object control = Proxy.newProxyInstance(controlType.getClassLoader(), new Class<?>[] {controlType},
                (proxy, method, args) -> {
                    if (method.getName().equals("executePlayerCommand")) {
                        commands.add((Integer) args[0]);
                    }
                    return null;
                });
        Class<?> managerType = Class.forName("androidx.media3.exoplayer.AudioFocusManager");
        // The constructor is not public, so it is looked up as declared and made accessible before
        // use.
        Constructor<?> constructor = managerType.getDeclaredConstructor(android.content.Context.class, Handler.class, controlType);
        constructor.setAccessible(true);
        Object manager = constructor.newInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), control);
        Method getListener = managerType.getDeclaredMethod("getFocusListener");
        getListener.setAccessible(true);
        Object listener = getListener.invoke(manager);

        // Focus gain (1) is expected to reach the control as command 1, and loss (-1) as command
        // -1.
        new TaskRunnable4(1, 0, listener).run();
        new TaskRunnable4(-1, 0, listener).run();

        assertEquals(Arrays.asList(1, -1), commands);
    }

    /** ScheduledTask 2 is the connection pool's cleanup thread: an empty pool ends it at once. */
    @Test
    public void cleanupThreadOfAnEmptyPoolEnds() throws Exception {
        // The pool is created empty: up to 5 idle connections, kept for 5 minutes.
        RealConnectionPool pool = new RealConnectionPool(okhttp3.internal.concurrent.TaskRunner.INSTANCE, 5, 5L, TimeUnit.MINUTES);
        Thread cleanup = new Thread(new ScheduledTask(2, pool));
        cleanup.start();
        // The bounded join makes a cleanup thread that never ends fail the assertion instead of
        // hanging the test.
        cleanup.join(5000L);
        assertFalse(cleanup.isAlive());
    }
}
