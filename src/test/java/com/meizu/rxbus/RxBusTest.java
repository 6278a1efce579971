package com.meizu.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxBusTest {

    private static class Listener {
        final List<Object> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        void onText(CharSequence text) {
            got.add(text);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void deliversByTypeOnTheMainThreadOnlyWhileRegistered() throws Exception {
        Listener listener = new Listener();
        RxBus.getDefault().post("lost: nobody registered");
        RxBus.getDefault().register(listener);

        Thread worker = new Thread(() -> {
            RxBus.getInstance().post("hello");
            RxBus.getInstance().post(42);
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.got.size());
        assertEquals("hello", listener.got.get(0));
        assertSame(Looper.getMainLooper().getThread(), listener.threads.get(0));

        RxBus.getDefault().post("queued");
        RxBus.getDefault().unregister(listener);
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.getDefault().post("after");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.got.size());
    }
}
