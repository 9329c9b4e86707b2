/*
 * When the surface is created, it opens the first back-facing camera, starts the preview and asks
 * for one frame. Each frame is decoded on the shared background thread, and the result comes back
 * on the main thread. A miss requests the next frame; a hit goes to onDecoded, and scanning stops
 * until restartPreview is called again. Destroying the surface drops the handler and releases the
 * camera.
 */
package com.torverex.base.zxing

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.camera.open.CameraInfo
import app.decode.bitmap.BitmapDecoder
import app.decode.bitmap.DecodeHints
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.torverex.base.R
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.BaseViewModel
import com.torverex.base.utils.ktxRunOnBgSingle
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.zxing.camera.open.CameraFacing

/**
 * 扫码页面：后置摄像头预览，每次取一帧交给 ZXing 解码，解出的结果交给 [onDecoded]；
 * 解不出时取下一帧，子类处理完结果后可用 handler.restartPreview() 继续扫描。
 */
abstract class CaptureActivity<VM : BaseViewModel> : BaseActivity<VM>(), SurfaceHolder.Callback,
    Camera.PreviewCallback {

    var handler: CaptureHandler? = null
        private set

    private var cameraInfo: CameraInfo? = null

    override fun getLayoutId() = R.layout.activity_capture

    override fun handleIntent(intent: Intent) {}

    override fun initView() {
        findViewById<SurfaceView>(R.id.preview_view).holder.addCallback(this)
    }

    override fun loadData() {}

    override fun surfaceCreated(holder: SurfaceHolder) {
        // With no back camera the method returns and no preview is shown.
        val info = openBackCamera() ?: return
        cameraInfo = info
        info.camera.setPreviewDisplay(holder)
        info.camera.setDisplayOrientation(info.orientation)
        info.camera.startPreview()
        handler = CaptureHandler().also { it.restartPreview() }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Cleared before release, so a decode still finishing posts a restartPreview that finds no
        // handler and does nothing.
        handler = null
        cameraInfo?.camera?.apply {
            stopPreview()
            release()
        }
        cameraInfo = null
    }

    private fun openBackCamera(): CameraInfo? {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return CameraInfo(id, Camera.open(id), CameraFacing.BACK, info.orientation)
            }
        }
        return null
    }

    /** 一帧预览（NV21，亮度在前），在后台线程解码，结果回到主线程 */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // The crop is the whole frame, width by height from the preview size, and only the leading
        // luminance bytes are read.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        ktxRunOnBgSingle {
            val result = BitmapDecoder.decodeBinaryBitmap(source, DecodeHints.hints)
            ktxRunOnUi {
                // A null result counts as no code found; on success onDecoded gets no bitmap and a
                // scale of 1.
                if (result != null) onDecoded(result, null, 1f) else handler?.restartPreview()
            }
        }
    }

    /** 解码成功 */
    open fun onDecoded(rawResult: Result, bitmap: Bitmap?, scale: Float) {}

    inner class CaptureHandler {
        /** 再取一帧解码 */
        fun restartPreview() {
            // A one-shot callback delivers a single frame and then clears itself, so every miss
            // has to call this again.
            cameraInfo?.camera?.setOneShotPreviewCallback(this@CaptureActivity)
        }
    }
}
