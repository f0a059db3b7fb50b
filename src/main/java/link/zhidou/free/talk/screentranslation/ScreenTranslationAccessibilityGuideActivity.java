/*
 * Shows a screen that guides the user to grant accessibility service permission for real-time
 * translation. startSelf opens it from any context. The screen has a back control and a button
 * that opens the system accessibility settings and then closes this screen.
 */
package link.zhidou.free.talk.screentranslation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;

/**
 * 实时翻译-无障碍服务授权引导页.
 */
public class ScreenTranslationAccessibilityGuideActivity extends BaseActivity {

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ScreenTranslationAccessibilityGuideActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. The other flags reuse an existing instance instead of stacking
        // another copy.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);

        // Inflated with a null root, so the layout's root layout params are not resolved here.
        return getLayoutInflater().inflate(R.layout.activity_screen_translation_accessibility_guide, null);
    }

    @Override
    public void initView() {
        findViewById(R.id.llytBack).setOnClickListener(v -> finish());

        // 跳转系统设置
        findViewById(R.id.tvGoSettings).setOnClickListener(v -> {
            // 跳转系统无障碍设置界面
            try {
                // A failure to open the settings screen, for example when no app handles the
                // action, is ignored.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ignored) {
            }

            // Runs after the try block, so the guide closes whether or not the settings screen
            // opened.
            finish();
        });
    }
}
