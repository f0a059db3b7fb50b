package link.zhidou.free.talk;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Map;

import link.zhidou.appdata.DataManager;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ble.DeviceCtrlService;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.Translator;
import link.zhidou.zdlibrary.blt.BluetoothScanner;
import link.zhidou.zdlibrary.blt.BluetoothStateReceiver;
import link.zhidou.zdlibrary.process.ProcessUtil;
import link.zhidou.zdlibrary.sco.AudioControl;

/**
 * The application of every test (robolectric.properties). This build is not signed with the
 * maker's key, so MApp.onCreate stops at its signature check; tests begin behind the check: the
 * start-up MApp.onCreate runs after it follows here. Each test's application starts as a fresh
 * process would, without the singletons of the test before.
 */
public class TestApp extends MApp {

    @Override
    public void onCreate() {
        freshProcess();
        try {
            super.onCreate();
            return;
        } catch (RuntimeException e) {
            if (!"Signature CRASH!!!".equals(e.getMessage())) {
                throw e;
            }
        }
        AudioControl.init(this);
        if (ProcessUtil.isHostProcess(this)) {
            DataManager.from(this);
            DeviceConsts.BelreRiaConsts.setEnableShowCrop(this, false, 0, null);
        }
    }

    private static void freshProcess() {
        ReflectionHelpers.setStaticField(MApp.class, "mDeviceDelegate", null);
        ReflectionHelpers.setStaticField(Translator.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PolicyManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DataManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothScanner.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BluetoothStateReceiver.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(DeviceCtrlService.class, "sProtocols").clear();
        ReflectionHelpers.<Collection<?>>getStaticField(ProtocolKB.class, "sCallbacks").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // xUtils keeps the first application and its databases for the whole JVM
        ReflectionHelpers.setStaticField(org.xutils.x.Ext.class, "app", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(org.xutils.db.DbManagerImpl.class, "DAO_MAP").clear();
    }
}
