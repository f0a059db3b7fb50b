package link.zhidou.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Base application: keeps the application instance, the order of the app's activities and the
 * app database.
 */
public class BaseApp extends Application {
    protected static BaseApp sApplication;
    /**
     * Live activities, the one resumed last at the end.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    private DbManager mDbManager;

    /**
     * The application context.
     */
    public static Context getContext() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        x.Ext.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.remove(activity);
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivities.remove(activity);
                mActivities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    /**
     * True if the app's top activity (the one created or resumed last and not yet destroyed) is
     * of the given class.
     */
    public boolean isActivityAtTop(Class<?> activityClass) {
        return !mActivities.isEmpty() && mActivities.get(mActivities.size() - 1).getClass() == activityClass;
    }

    /**
     * The app database, opened on first use; null if it cannot be opened.
     */
    public DbManager getDbManager() {
        if (mDbManager == null) {
            try {
                mDbManager = x.getDb(new DbManager.DaoConfig().setDbName("FreeTalkDb").setAllowTransaction(true));
            } catch (DbException e) {
                LogUtils.e(e);
            }
        }
        return mDbManager;
    }
}
