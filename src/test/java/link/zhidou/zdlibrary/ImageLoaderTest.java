/*
 * Checks that ImageLoader fetches an image by URL from a local test server and puts it, or a given
 * error drawable, into an ImageView. Loading finishes asynchronously, so awaitDrawable polls the
 * view while draining the main looper.
 */
package link.zhidou.zdlibrary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * ImageLoader loads a URL from the backend stand-in into a view.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private BackendServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // A new server is started before each test and stopped in tearDown.
        mServer = BackendServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private ImageView newView() {
        ImageView view = new ImageView(mApp);
        // The view is never attached to a window, so its size comes only from these layout params.
        view.setLayoutParams(new ViewGroup.LayoutParams(16, 12));
        return view;
    }

    private static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s in all, and runs main-looper tasks
        // each time so a result posted to the main thread can reach the view; if nothing arrives
        // it returns null.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    @Test
    public void loadsUrlIntoView() throws Exception {
        ImageView view = newView();
        ImageLoader.loadInto(mApp, mServer.url() + "files/sample.png", view);
        Drawable d = awaitDrawable(view);
        assertNotNull(d);
        assertNotNull(((BitmapDrawable) d).getBitmap());
    }

    @Test
    public void missingImageShowsErrorDrawable() throws Exception {
        ImageView view = newView();
        // none.png does not exist on the server, so the load fails and the view must show the
        // resource passed as the error drawable.
        ImageLoader.loadInto(mApp, mServer.url() + "files/none.png", view, android.R.drawable.ic_delete);
        Drawable d = awaitDrawable(view);
        assertNotNull(d);
        assertEquals(android.R.drawable.ic_delete, shadowOf(d).getCreatedFromResId());
    }
}
