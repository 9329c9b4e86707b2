/*
 * Loads an image file as a downsampled, EXIF-rotated Bitmap and runs ZXing's MultiFormatReader
 * over its pixels to find a barcode. A file goes decodeFile, then decodeFileSized, then
 * decodeSampled. After that, decodeBitmap turns the pixels into an RGBLuminanceSource, and
 * decodeBinaryBitmap tries the plain, inverted and rotated image in turn. Each of those tries goes
 * through decodeWithReader, which uses two binarizers. Exceptions on the reader paths are caught
 * and printed, so a failed decode comes back as null.
 */
package app.decode.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.google.zxing.DecodeHintType;
import com.torverex.base.utils.FileUtils;

import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;

import java.util.Map;

public final class BitmapDecoder {
    /**
     * With both targets positive, the bounds are read first and inSampleSize is set to the larger
     * truncated ratio. For example, a 2000x3000 image with targets 480x640 gives 4 and 4 (3000/640
     * = 4.68), so scale is 4; BitmapFactory may round the value down to a power of two.
     */
    public static Bitmap decodeSampled(String url, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        if (targetWidth > 0
                && targetHeight > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            //为true的时候会只去读图片的大小信息，赋值给option
            //不会创建这个Bitmap，所以不必担心OOM
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            //原图的宽高
            final float imgWidth = options.outWidth;
            final float imgHeight = options.outHeight;
            int widthScale = 1, heightScale = 1;

            if (imgWidth > targetWidth) {
                // The division truncates, so a ratio under 2 leaves scale 1; for example, a 900
                // wide image against 480 stays at full width.
                widthScale = (int) (imgWidth / targetWidth);

            }
            if (imgHeight > targetHeight) {
                heightScale = (int) (imgHeight / targetHeight);
            }
            int scale = Math.max(widthScale, heightScale);
            options.inSampleSize = scale > 0 ? scale : 1;
            // This flag must be cleared before the second decode, otherwise decodeFile would again
            // fill in only the bounds and return no Bitmap.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(url, options);
        }
        // This full-size decode runs when a target is not positive or when the sampled decode
        // returned null.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(url);
        }
        // The rotation is read from the file's EXIF data and is applied through FileUtils only
        // when a bitmap was decoded.
        int rotate = FileUtils.INSTANCE.getExifRotation(url);
        return bitmap == null ? null : FileUtils.INSTANCE.rotateBitmap(rotate, bitmap);
    }

    /**
     * decode but return null  if  throws
     */
    public static Result decodeWithReader(MultiFormatReader reader, LuminanceSource binaryBitmap) {
        Result rawResult = null;
        try {
            // HybridBinarizer is tried first. GlobalHistogramBinarizer runs only if this try threw
            // or found nothing, and decodeWithState keeps the hints already set on the reader.
            rawResult = reader.decodeWithState(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(binaryBitmap)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rawResult == null) {
                rawResult = reader.decodeWithState(new com.google.zxing.BinaryBitmap(new GlobalHistogramBinarizer(binaryBitmap)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawResult;
    }

    public static com.google.zxing.RGBLuminanceSource toLuminanceSource(@NonNull Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // This holds one ARGB int per pixel in row order, with the stride equal to the width; a
        // 480x640 bitmap takes about 1.2 MB here.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return new com.google.zxing.RGBLuminanceSource(w, h, pixels);
    }

    public static Result decodeBitmap(Bitmap bitmap, Map<DecodeHintType, Object> map) {
        com.google.zxing.RGBLuminanceSource source = toLuminanceSource(bitmap);
        return decodeBinaryBitmap(source, map);
    }

    /**
     * only decode with input, return null if  throws
     *
     * @param map    hints
     */
    public static Result decodeBinaryBitmap(LuminanceSource source, Map<DecodeHintType, Object> map) {

        // A fresh reader is made for each call, so hints never carry over between calls, and the
        // reset in finally runs even when decoding throws.
        MultiFormatReader reader = new MultiFormatReader();
        Result rawResult = null;
        try {
            reader.setHints(map);
            if (source != null) {
                rawResult = decodeWithReader(reader, source);
                if (rawResult == null) {
                    // Fallbacks run in order, each only if everything before it returned null; the
                    // counter-clockwise rotation is tried only when rotation is supported.
                    rawResult = decodeWithReader(reader, source.invert());

                }
                // This check is separate from the inversion, so the counter-clockwise quarter turn
                // is tried on the uninverted source after both earlier tries fail.
                if (rawResult == null && source.isRotateSupported()) {
                    rawResult = decodeWithReader(reader, source.rotateCounterClockwise());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader.reset();
        }
        return rawResult;
    }

    public static Result decodeFileSized(String path, int targetW, int targetH, Map<DecodeHintType, Object> map) {
        Bitmap bitmap = decodeSampled(path, targetW, targetH);
        // The result is null both when the file cannot be loaded and when no code is found.
        return bitmap == null ? null : decodeBitmap(bitmap, map);
    }

    public static Result decodeFile(String path, Map<DecodeHintType, Object> hints) {
        // An image that is no larger than 480x640 in either dimension is decoded at full
        // resolution.
        return decodeFileSized(path, 480, 640, hints);
    }

}
