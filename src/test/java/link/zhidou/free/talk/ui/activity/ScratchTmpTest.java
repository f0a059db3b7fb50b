package link.zhidou.free.talk.ui.activity;

import org.junit.Test;

import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.base.MApp;

public class ScratchTmpTest extends ShellTestBase {
    @Test
    public void disable() {
        grantAll();
        signIn();
        MApp.getDeviceDelegate().setEnabled(false);
        runUntil(() -> !mDevice.isLinked());
    }
}
