/*
 * Frame copy of the video recorder plug-in (HardwareRecorder.copyFrame).
 *
 * The game's RGBA frame (targetWidth x targetHeight, bottom row first as the game engine reads
 * pixels back) is scaled to the encoder resolution (frameWidth x frameHeight), cropped to the clip
 * rectangle (clipX, clipY, clipWidth, clipHeight, top-left origin) and written as BT.601 YUV 4:2:0
 * into the encoder's planes: Y with its row stride, U and V with their row strides and the chroma
 * pixel stride (1 for planar, 2 for semi-planar layouts).
 */
#include <jni.h>
#include <stdint.h>

static int source_column (int x, int frameWidth, int targetWidth) {
    int sx = (int) ((int64_t) x * targetWidth / frameWidth);
    return sx < targetWidth ? sx : targetWidth - 1;
}

static int source_row (int y, int frameHeight, int targetHeight) {
    int sy = (int) ((int64_t) y * targetHeight / frameHeight);
    if (sy >= targetHeight) sy = targetHeight - 1;
    return targetHeight - 1 - sy;
}

JNIEXPORT void JNICALL Java_api_natsuite_natcorder_internal_HardwareRecorder_copyFrame (
    JNIEnv *env, jobject self,
    jobject srcFrame,
    jobject yPlane, jint yStride,
    jobject uPlane, jint uStride,
    jobject vPlane, jint vStride,
    jint pixelStride,
    jint frameWidth, jint frameHeight,
    jint targetWidth, jint targetHeight,
    jint clipWidth, jint clipHeight,
    jint clipX, jint clipY
) {
    const uint8_t *src = (*env)->GetDirectBufferAddress(env, srcFrame);
    uint8_t *luma = (*env)->GetDirectBufferAddress(env, yPlane);
    uint8_t *cb = (*env)->GetDirectBufferAddress(env, uPlane);
    uint8_t *cr = (*env)->GetDirectBufferAddress(env, vPlane);
    if (!src || !luma || !cb || !cr || frameWidth <= 0 || frameHeight <= 0) return;
    for (int j = 0; j < clipHeight; j++) {
        const uint8_t *row = src + (size_t) source_row(clipY + j, frameHeight, targetHeight) * targetWidth * 4;
        uint8_t *out = luma + (size_t) j * yStride;
        for (int i = 0; i < clipWidth; i++) {
            const uint8_t *p = row + (size_t) source_column(clipX + i, frameWidth, targetWidth) * 4;
            out[i] = (uint8_t) (((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    // Each chroma sample averages the 2x2 block of pixels it covers
    for (int j = 0; j < clipHeight / 2; j++) {
        const uint8_t *rows[2] = {
            src + (size_t) source_row(clipY + 2 * j, frameHeight, targetHeight) * targetWidth * 4,
            src + (size_t) source_row(clipY + 2 * j + 1, frameHeight, targetHeight) * targetWidth * 4
        };
        for (int i = 0; i < clipWidth / 2; i++) {
            int r = 0, g = 0, b = 0;
            for (int k = 0; k < 4; k++) {
                const uint8_t *p = rows[k / 2] + (size_t) source_column(clipX + 2 * i + k % 2, frameWidth, targetWidth) * 4;
                r += p[0]; g += p[1]; b += p[2];
            }
            r /= 4; g /= 4; b /= 4;
            cb[(size_t) j * uStride + (size_t) i * pixelStride] = (uint8_t) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            cr[(size_t) j * vStride + (size_t) i * pixelStride] = (uint8_t) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
}
