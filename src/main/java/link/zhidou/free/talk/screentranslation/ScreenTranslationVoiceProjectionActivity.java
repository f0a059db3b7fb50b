/*
 * Transparent relay for screen-capture consent. onCreate asks MediaProjectionManager for the
 * system capture-consent screen, and onActivityResult passes the result code and data to the
 * controller singleton. The activity then finishes at once. When no manager is available or
 * launching the intent throws, the controller still gets one RESULT_CANCELED with null data, so it
 * always hears back on these paths.
 */
package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.Nullable;

/**
 * 发起录屏授权，并把结果交给 {@link ScreenTranslationController}。
 */
public class ScreenTranslationVoiceProjectionActivity extends AppCompatActivity {

    /**
     * Identifies this activity's own consent request in onActivityResult.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 20737;

    /**
     * NEW_TASK is always added, so a service or other non-Activity context can start this.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ScreenTranslationVoiceProjectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code close the activity without notifying the controller.
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            finish();
            return;
        }
        ScreenTranslationController.getInstance().onMediaProjectionResult(resultCode, data);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mpm == null) {
            ScreenTranslationController.getInstance().onMediaProjectionResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        try {
            startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        } catch (Exception e) {
            ScreenTranslationController.getInstance().onMediaProjectionResult(RESULT_CANCELED, null);
            finish();
        }
    }
}
