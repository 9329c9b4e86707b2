package com.torverex.base.zxing.camera.open;

/**
 * Which way an opened camera faces (android.hardware.Camera.CameraInfo.facing).
 */
public enum CameraFacing {
    BACK,
    FRONT
}
