/*
 * Builds a plain MApp, attaches it by reflection to the base context of the running application,
 * and checks that onCreate throws a RuntimeException whose message is exactly "Signature
 * CRASH!!!". TestApp catches only this message to go on behind the check.
 */
package link.zhidou.free.talk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The real start of this build stops at the signature check: it is not signed with the maker's
 * key.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

    @Test
    public void realStartStopsAtTheSignatureCheck() {
        // A new MApp is built because the runner's own application is a TestApp, whose onCreate
        // catches this failure.
        MApp app = new MApp();
        // Calling Application.attach gives the new instance the base context that onCreate needs.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        try {
            app.onCreate();
            fail("started past the signature check");
        } catch (RuntimeException e) {
            assertEquals("Signature CRASH!!!", e.getMessage());
        }
    }
}
