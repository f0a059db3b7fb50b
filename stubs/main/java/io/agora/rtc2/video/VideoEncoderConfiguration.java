package io.agora.rtc2.video;

/** Stand-in for Agora RTC's video encoder settings (the real SDK is native-only). */
public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    public static final VideoDimensions VD_240x180 = new VideoDimensions(240, 180);

    public enum FRAME_RATE { FRAME_RATE_FPS_15, FRAME_RATE_FPS_30 }

    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE, ORIENTATION_MODE_FIXED_PORTRAIT }

    public enum MIRROR_MODE_TYPE { MIRROR_MODE_AUTO, MIRROR_MODE_ENABLED, MIRROR_MODE_DISABLED }

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions = VD_640x360;
    public FRAME_RATE frameRate = FRAME_RATE.FRAME_RATE_FPS_15;
    public int bitrate;
    public ORIENTATION_MODE orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
    public MIRROR_MODE_TYPE mirrorMode = MIRROR_MODE_TYPE.MIRROR_MODE_AUTO;

    public VideoEncoderConfiguration() {}

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
