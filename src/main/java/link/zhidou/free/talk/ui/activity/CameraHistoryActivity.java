/*
 * Fills the history screen with saved photo translations, each one keyed by its timestamp. A row
 * is named by the translated text. Opening a record draws the translation image over the photo and
 * shows the recognized text and the translated text below it.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.List;

import io.reactivex.Single;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.utils.CameraHistoryUtil;

/**
 * The saved photo translations: a record opens as the photo with its translation laid over it.
 */
public class CameraHistoryActivity extends BaseHistoryActivity<CameraHistoryUtil.CameraHistoryItem> {

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, CameraHistoryActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.activity_main_camera_trans;
    }

    @Override
    protected Single<List<CameraHistoryUtil.CameraHistoryItem>> loadRecords() {
        return CameraHistoryUtil.loadCameraHistory();
    }

    @Override
    protected String getRecordName(CameraHistoryUtil.CameraHistoryItem record) {
        return record.transResult;
    }

    @Override
    protected long getRecordTime(CameraHistoryUtil.CameraHistoryItem record) {
        return record.timestamp;
    }

    @Override
    protected void deleteRecord(CameraHistoryUtil.CameraHistoryItem record) {
        record.delete();
    }

    @Override
    protected void showRecord(CameraHistoryUtil.CameraHistoryItem record) {
        // Both image files are located from the record's timestamp. decodeFile returns null when a
        // file is missing or cannot be decoded.
        Bitmap photo = BitmapFactory.decodeFile(CameraHistoryUtil.getCameraOrigImageFile(record.timestamp).getPath());
        Bitmap overlay = BitmapFactory.decodeFile(CameraHistoryUtil.getCameraTransImageFile(record.timestamp).getPath());
        // Unless both images decode, no image is set, and the detail image stays as the base class
        // cleared it.
        if (photo != null && overlay != null) {
            // decodeFile returns an immutable bitmap, so a mutable ARGB_8888 copy is made to draw
            // on. The overlay is drawn unscaled at the top-left corner, so it lines up only when
            // both images have the same size.
            Bitmap shown = photo.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(shown).drawBitmap(overlay, 0, 0, null);
            binding.ivDetail.setImageBitmap(shown);
        }
        // The text is shown whether or not the images loaded, with the two texts separated by a
        // blank line.
        binding.tvDetail.setText(record.result + "\n\n" + record.transResult);
    }
}
