/*
 * Checks ReflectionHelper and Reflect from outside. One test nests ReflectionHelper calls across
 * two threads and fails if either thread is still alive after the joins. The other runs Reflect's
 * method lookup on hand-made classes and on Settings.Secure, and checks Result.success and value.
 */
package com.meizu.support.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.meizu.reflect.ReflectionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How MethodInvoker finds the method to call when the caller gives no parameter types (as the
 * settings and notification reflectors do), and that a failed call reports instead of throwing;
 * and that ReflectionHelper's calls on two threads don't block each other.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodInvokerTest {
    /**
     * Its methods are private, so Child reaches them only if the lookup searches superclasses.
     */
    static class Base {
        private long total(int count, long size) {
            // An int times a long is a long: total(3, 4L) gives 12.
            return count * size;
        }

        private void broken() {
            throw new IllegalStateException("broken");
        }
    }

    static class Child extends Base {
    }

    public static class CallsBack {
        /**
         * Static so the callBack instance, created by the caller thread, can start the thread the
         * test built.
         */
        static Thread other;

        /** Lets the other thread into invokeStaticMethod, then calls ReflectionHelper itself. */
        public Object callBack() throws Exception {
            other.start();
            // Polls every 10 ms, at most 500 times (about five seconds), until the other thread is
            // blocked or has ended.
            for (int i = 0; i < 500 && other.getState() != Thread.State.BLOCKED
                    && other.getState() != Thread.State.TERMINATED; i++) {
                Thread.sleep(10);
            }
            // The second ReflectionHelper call, made while the outer callBack call has not yet
            // returned.
            return ReflectionHelper.invokeStaticMethod(CallsBack.class.getName(), "answer", null);
        }

        public static String answer() {
            return "answer";
        }
    }

    @Test
    public void methodCalledThroughReflectionHelperMayCallItWhileAnotherThreadDoes() throws Exception {
        final Object[] result = new Object[1];
        // Exceptions are dropped here because the outcome is judged by isAlive and result.
        CallsBack.other = new Thread(() -> {
            try {
                ReflectionHelper.invokeStaticMethod(CallsBack.class.getName(), "answer", null);
            } catch (Exception ignored) {
            }
        });
        Thread caller = new Thread(() -> {
            try {
                result[0] = ReflectionHelper.invokeMethod(new CallsBack(), "callBack", null);
            } catch (Exception ignored) {
            }
        });
        // Daemon threads, so a stuck thread can't keep the JVM running after the test.
        CallsBack.other.setDaemon(true);
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);
        CallsBack.other.join(1000);
        assertFalse("blocked", caller.isAlive() || CallsBack.other.isAlive());
        assertEquals("answer", result[0]);
    }

    @Test
    public void matchesByNameAndArgumentsAndNeverThrows() {
        // Boxed arguments reach primitive parameters of a private method declared in a superclass.
        Result<Long> total = Reflect.ofInstance(new Child()).method("total").invoke(3, 4L);
        assertTrue(total.success);
        assertEquals(Long.valueOf(12), total.value);
        // Explicit types that match the declaration work too.
        assertTrue(Reflect.ofInstance(new Child()).method("total", int.class, long.class).invoke(3, 4L).success);

        // A static hidden method by class name, the overload picked by the arguments
        // (getIntForUser has a 3- and a 4-argument form).
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "test_value", 7);
        Reflect secure = Reflect.ofClassName("android.provider.Settings$Secure");
        // An empty type array acts like none given. Four arguments select the four-argument
        // overload.
        Result<Integer> value = secure.method("getIntForUser", new Class[0]).invoke(resolver, "test_value", 0, 0);
        assertTrue(value.success);
        assertEquals(Integer.valueOf(7), value.value);

        // No match, a null for a primitive, wrong given types, an unknown class and a method that
        // throws: success false, nothing thrown.
        Result<Object> failed = Reflect.ofInstance(new Child()).method("total").invoke("3", 4L);
        assertFalse(failed.success);
        assertNull(failed.value);
        // Null cannot be passed for a primitive int.
        assertFalse(Reflect.ofInstance(new Child()).method("total").invoke(null, 4L).success);
        // No total(int, int) exists, so explicit wrong types fail.
        assertFalse(Reflect.ofInstance(new Child()).method("total", int.class, int.class).invoke(3, 4).success);
        assertFalse(Reflect.ofClassName("android.os.NoSuchManager").method("get").invoke().success);
        // An exception thrown by the target method is reported as failure, not rethrown.
        assertFalse(Reflect.ofInstance(new Child()).method("broken").invoke().success);
    }
}
