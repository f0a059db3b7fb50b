/*
 * Stand-in for the cloud OCR engines behind PolicyManager (outside services). It reads an image
 * file's pixels (JPEG, PNG, anything javax.imageio reads) and takes the QR codes in it as its text
 * lines, decoded by zxing: one code a line (its text trimmed), top to bottom, each boxed by the
 * rectangle around the code's result points. A picture without codes has no lines. No network.
 */
package link.zhidou.translate.engine.engines.local;

import android.content.Context;
import android.graphics.Point;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.ocr.OcrEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;

/**
 * Text recognition of the QR codes in a picture.
 */
public class LocalOcrEngine extends BaseEngine implements OcrEngine {

    public static final String ENGINE_CODE = "LOCAL-O";

    public LocalOcrEngine(Context context) {
        super(context);
    }

    @Override
    public Flowable<OcrResult> startOcr(CredentialProvider credentialProvider, Language langOrig, Language langTrans,
                                        File image, boolean collectUsageData) {
        return Flowable.<OcrResult>create(emitter -> {
            emitter.onNext(OcrResult.obtain(STEP_OCR_START, image, langOrig, langTrans, ENGINE_CODE));
            OcrResult ocrResult = OcrResult.obtain(STEP_OCR_RESULT, image, langOrig, langTrans, ENGINE_CODE);
            try {
                read(image, ocrResult);
            } catch (IOException | RuntimeException e) {
                emitter.onNext(OcrResult.obtain(EngError.ERR_OCR_UNKNOWN.extraMsg(e.toString()), image, langOrig,
                        langTrans, ENGINE_CODE));
                emitter.onComplete();
                return;
            }
            emitter.onNext(ocrResult);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    private static void read(File image, OcrResult ocrResult) throws IOException {
        BufferedImage picture = ImageIO.read(image);
        if (picture == null) {
            throw new IOException("not an image");
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] argb = picture.getRGB(0, 0, width, height, null, 0, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
        List<Result> codes = new ArrayList<>();
        try {
            codes.addAll(Arrays.asList(new QRCodeMultiReader().decodeMultiple(bitmap)));
        } catch (NotFoundException none) {
            // No text in the picture: no lines.
        }
        codes.sort(Comparator.comparingDouble(code -> Arrays.stream(code.getResultPoints())
                .mapToDouble(ResultPoint::getY).min().orElse(0)));
        for (Result code : codes) {
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
            for (ResultPoint point : code.getResultPoints()) {
                left = Math.min(left, (int) point.getX());
                top = Math.min(top, (int) point.getY());
                right = Math.max(right, (int) point.getX());
                bottom = Math.max(bottom, (int) point.getY());
            }
            ocrResult.lines.add(code.getText().trim());
            ocrResult.linePositions.add(new ArrayList<>(Arrays.asList(new Point(left, top), new Point(right, top),
                    new Point(right, bottom), new Point(left, bottom))));
        }
        ocrResult.result = String.join("\n", ocrResult.lines);
    }
}
