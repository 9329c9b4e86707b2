/*
 * Decodes a barcode on its own thread from the image file whose path is held in content, using
 * BitmapDecoder.decodeFile with DecodeHints.hints. When both a path and a listener are set, it
 * reports to the listener exactly once, and that callback runs on this worker thread.
 */
package app.decode.thread;

import android.text.TextUtils;
import android.util.Log;

import app.decode.bitmap.BitmapDecoder;
import app.decode.bitmap.DecodeHints;

import com.google.zxing.Result;

public class DecodeThread extends Thread {
    public String content;
    public DecodeListener listener;

    public DecodeThread(String content, DecodeListener listener) {
        this.content = content;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        if (!TextUtils.isEmpty(content) && listener != null) {
            Result result = null;
            try {
                result = BitmapDecoder.decodeFile(content, DecodeHints.hints);
                // A null result makes getText throw a NullPointerException, which is caught here,
                // so a miss prints a stack trace and then goes to onDecodeFailed.
                Log.i("解析结果", result.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                listener.onDecodeSuccess(result);
            } else {
                listener.onDecodeFailed();
            }
        }
    }

    public interface DecodeListener {
        void onDecodeSuccess(Result result);
        void onDecodeFailed();
    }
}
