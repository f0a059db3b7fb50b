/*
 * Stand-in for the cloud OCR engines behind PolicyManager (outside services). It reads the text
 * lines an image carries in its PNG text chunk (keyword "Description"; tEXt, or iTXt uncompressed), one
 * line per text line, optionally "left,top,right,bottom<TAB>text"; a line without a box gets the
 * band of the image height that falls to it. No network, no pixel decoding.
 */
package link.zhidou.translate.engine.engines.local;

import android.content.Context;
import android.graphics.Point;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * Text recognition from the PNG text chunk.
 */
public class LocalOcrEngine extends BaseEngine implements OcrEngine {

    public static final String ENGINE_CODE = "LOCAL-O";
    public static final String KEYWORD = "Description";
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    public LocalOcrEngine(Context context) {
        super(context);
    }

    @Override
    public Flowable<OcrResult> startOcr(CredentialProvider credentialProvider, Language langOrig, Language langTrans,
                                        File image, boolean collectUsageData) {
        return Flowable.<OcrResult>create(emitter -> {
            emitter.onNext(OcrResult.obtain(40010, image, langOrig, langTrans, ENGINE_CODE));
            OcrResult ocrResult = OcrResult.obtain(40020, image, langOrig, langTrans, ENGINE_CODE);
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
        int width = 0;
        int height = 0;
        String text = "";
        try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, PNG_SIGNATURE)) {
                throw new IOException("not a PNG image");
            }
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                byte[] type = new byte[4];
                in.readFully(type);
                byte[] data = new byte[length];
                in.readFully(data);
                in.readInt();
                String chunk = new String(type, StandardCharsets.US_ASCII);
                if ("IHDR".equals(chunk)) {
                    width = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
                    height = (data[4] & 0xFF) << 24 | (data[5] & 0xFF) << 16 | (data[6] & 0xFF) << 8 | (data[7] & 0xFF);
                } else if ("IEND".equals(chunk)) {
                    break;
                } else if ("tEXt".equals(chunk) || "iTXt".equals(chunk)) {
                    String found = textOf(chunk, data);
                    if (found != null) {
                        text = found;
                    }
                }
            }
        }
        List<String> lines = new ArrayList<>();
        List<String> boxes = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int tab = line.indexOf('\t');
            boxes.add(tab > 0 ? line.substring(0, tab) : null);
            lines.add(tab > 0 ? line.substring(tab + 1) : line);
        }
        for (int i = 0; i < lines.size(); i++) {
            int left = 0;
            int top = height * i / lines.size();
            int right = width;
            int bottom = height * (i + 1) / lines.size();
            if (boxes.get(i) != null) {
                String[] box = boxes.get(i).split(",");
                left = Integer.parseInt(box[0].trim());
                top = Integer.parseInt(box[1].trim());
                right = Integer.parseInt(box[2].trim());
                bottom = Integer.parseInt(box[3].trim());
            }
            ocrResult.linePositions.add(new ArrayList<>(Arrays.asList(new Point(left, top), new Point(right, top),
                    new Point(right, bottom), new Point(left, bottom))));
        }
        ocrResult.lines = lines;
        ocrResult.result = String.join("\n", lines);
    }

    /**
     * The text of a tEXt or iTXt chunk with our keyword, else null.
     */
    private static String textOf(String chunk, byte[] data) {
        int zero = 0;
        while (zero < data.length && data[zero] != 0) {
            zero++;
        }
        if (zero >= data.length || !KEYWORD.equals(new String(data, 0, zero, StandardCharsets.ISO_8859_1))) {
            return null;
        }
        switch (chunk) {
            case "tEXt":
                return new String(data, zero + 1, data.length - zero - 1, StandardCharsets.ISO_8859_1);
            case "iTXt":
                if (data[zero + 1] != 0) {
                    return null;
                }
                int start = zero + 3;
                for (int skip = 0; skip < 2; skip++) {
                    while (data[start] != 0) {
                        start++;
                    }
                    start++;
                }
                return new String(data, start, data.length - start, StandardCharsets.UTF_8);
            default:
                return null;
        }
    }
}
