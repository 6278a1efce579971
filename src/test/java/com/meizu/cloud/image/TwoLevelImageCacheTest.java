/*
 * Checks TwoLevelImageCache and ImageManager under Robolectric with native graphics, so bitmaps
 * hold real pixels that survive a disk round trip. The first test puts one icon and reads it from
 * memory. It then clears the shared memory LRU to force a disk read, and repeats the lookup
 * through the asynchronous load, whose callbacks AppHost.settle runs. The second test rebinds one
 * ImageView while a fetch from a hand-made ImageLoader is still pending, then completes that fetch
 * late.
 */
package com.meizu.cloud.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.meizu.cloud.fileutil.Base64Coder;
import com.meizu.desktopbackup.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The icon cache's two levels: memory first, then the disk copy under cacheDir/cheappicasso, whose
 * file names stay safe for any URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoLevelImageCacheTest {

    @Test
    public void memoryHitThenDiskHitAfterMemoryIsCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TwoLevelImageCache cache = new TwoLevelImageCache(app);
        // Its Base64 key holds a '/' inside ("...PT8/PyZz..."), which must not become a folder.
        String url = "http://127.0.0.1/c/android/files/1/icon.png?v=???&size=96";
        // Guards the premise: if this URL's encoding held no '/', the single-file check below
        // would prove nothing.
        assertTrue(Base64Coder.encode(url).contains("/PyZz"));
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(200, 40, 10));

        cache.put(url, icon);
        // A memory hit returns the very instance that was put.
        assertSame(icon, cache.get(url));

        // Memory is one LRU for the whole process: clearing a fresh instance empties it.
        new MemoryImageCache().clear();
        Bitmap fromDisk = cache.get(url);
        assertNotNull(fromDisk);
        // The disk copy is decoded into a new Bitmap, so it is a different instance with the same
        // colour at a centre pixel.
        assertNotSame(icon, fromDisk);
        assertEquals(Color.rgb(200, 40, 10), fromDisk.getPixel(4, 4));
        File[] files = new File(app.getCacheDir(), "cheappicasso").listFiles();
        // One regular file and no subfolder shows that the '/' in the key did not split the name
        // into folders.
        assertEquals(1, files.length);
        assertTrue(files[0].isFile());

        // The asynchronous load takes the same way, and a URL never put is a plain miss.
        new MemoryImageCache().clear();
        Bitmap[] loaded = new Bitmap[2];
        cache.load(url, bitmap -> loaded[0] = bitmap);
        // A URL that differs only by a suffix has a different key and no disk file.
        cache.load(url + "&other", bitmap -> loaded[1] = bitmap);
        AppHost.settle();
        assertEquals(Color.rgb(200, 40, 10), loaded[0].getPixel(0, 0));
        // This stays null whether the miss callback ran with null or never ran, so the get below
        // checks the miss directly.
        assertNull(loaded[1]);
        assertNull(cache.get(url + "&other"));
    }

    @Test
    public void reboundViewKeepsItsCachedImageWhenTheOldFetchEndsLate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageManager manager = ImageManager.getInstance(app);
        Bitmap cached = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cached.eraseColor(Color.BLUE);
        // Put straight into the manager's cache, so a later load of this URL is served without a
        // fetch.
        manager.getImageCache().put("http://127.0.0.1/icons/cached.png", cached);

        // A list row is bound to an icon that is not cached, and its fetch is still under way...
        ImageLoader.LoadListener[] fetching = new ImageLoader.LoadListener[1];
        ImageView row = new ImageView(app);
        manager.load("http://127.0.0.1/icons/fetched.png").loader(new ImageLoader() {
            // Keeps the listener and never calls it, leaving the fetch pending until the test
            // calls onSuccess itself.
            @Override public void load(String url, ImageCache imageCache, LoadListener listener) { fetching[0] = listener; }
            @Override public Bitmap fetch(String url) { return null; }
            @Override public void cancel() { }
        }).into(row);
        // Lets the first load reach the loader, so fetching[0] is set.
        AppHost.settle();
        // ...when the row is recycled for the cached icon; the old fetch then ends.
        manager.load("http://127.0.0.1/icons/cached.png").into(row);
        Bitmap late = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        late.eraseColor(Color.RED);
        fetching[0].onSuccess(late);
        // The row must still show the blue bitmap: the late red result for the old URL must not
        // replace the image of the row's newer binding.
        assertSame(cached, ((BitmapDrawable) row.getDrawable()).getBitmap());
    }
}
