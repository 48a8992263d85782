/*
 * A stand-in for the vendor's native face tracker library "mffacedetector", serving the natives of
 * com.selverel.libs.facedetector.nativelink.JNIWrapper and
 * com.selverel.libs.facedetector.widgets.camera.CameraHelper (each registered by the class's own
 * native registerNatives).
 *
 * Done for real: NV21 frame to ARGB or grey bitmap (rotated by (id / 2) quarter turns clockwise,
 * then mirrored when the id is odd), colour to grey, pixel copy, mean colour, mirroring.
 * Plain: no face or feature points are ever found (jniFaceDetect and both face-rect finders
 * return null, so the Java fallbacks take over); optical flow keeps the points where they were
 * with error 0; the deformable correlation reports 1 (the same); the point resets leave the
 * points as they are. The natives that nothing calls (jniFaceTrack, jniTestFunction,
 * jniYUV2ARGB, jniYUV2ARGBWithGpuImplementation) are not provided.
 * Pixels are reached through the Java Bitmap methods, so no platform bitmap library is needed.
 */
#include <jni.h>
#include <stdlib.h>

static jint *read_pixels(JNIEnv *env, jobject bmp, int *w, int *h)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    if (arr == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
            arr, 0, *w, 0, 0, *w, *h);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jint *px = malloc(sizeof(jint) * (size_t)(*w * *h + 1));
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

/* Writes a w x h block of px (rows `stride` apart) at the bitmap's top left corner. */
static void write_pixels(JNIEnv *env, jobject bmp, const jint *px, int stride, int w, int h)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    jintArray arr = (*env)->NewIntArray(env, stride * h);
    if (arr == NULL)
        return;
    (*env)->SetIntArrayRegion(env, arr, 0, stride * h, px);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
            arr, 0, stride, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

static void bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
}

static int clamp255(int v)
{
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* NV21 pixel (x, y) of a w x h frame as ARGB, the fixed-point BT.601 formula of decodeYUV420SP. */
static jint nv21_argb(const unsigned char *d, int w, int h, int x, int y)
{
    int yy = d[y * w + x] - 16;
    const unsigned char *vu = d + w * h + (y >> 1) * w + (x & ~1);
    int v = vu[0] - 128, u = vu[1] - 128;
    if (yy < 0)
        yy = 0;
    int y1192 = 1192 * yy;
    int r = clamp255((y1192 + 1634 * v) >> 10);
    int g = clamp255((y1192 - 833 * v - 400 * u) >> 10);
    int b = clamp255((y1192 + 2066 * u) >> 10);
    return (jint)(0xff000000u | (unsigned)r << 16 | (unsigned)g << 8 | (unsigned)b);
}

/* Fills the bitmap from an NV21 frame turned `quarter` quarter turns clockwise, then mirrored
 * left-right when `flip` is set; grey writes the luma into alpha (ALPHA_8 bitmaps). */
static void convert_nv21(JNIEnv *env, jobject bmp, jbyteArray data, int w, int h, int quarter,
        int flip, int grey)
{
    int ow, oh;
    bitmap_size(env, bmp, &ow, &oh);
    jsize len = (*env)->GetArrayLength(env, data);
    if (len < w * h * 3 / 2 || w <= 0 || h <= 0)
        return;
    unsigned char *d = malloc((size_t)len);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)d);
    int rw = (quarter & 1) ? h : w, rh = (quarter & 1) ? w : h;
    if (ow > rw) ow = rw;
    if (oh > rh) oh = rh;
    jint *px = malloc(sizeof(jint) * (size_t)(ow * oh + 1));
    for (int oy = 0; oy < oh; oy++)
        for (int ox = 0; ox < ow; ox++) {
            int ux = flip ? rw - 1 - ox : ox, sx, sy;
            switch (quarter & 3) {
            case 0: sx = ux; sy = oy; break;
            case 1: sx = oy; sy = h - 1 - ux; break;
            case 2: sx = w - 1 - ux; sy = h - 1 - oy; break;
            default: sx = w - 1 - oy; sy = ux; break;
            }
            px[oy * ow + ox] = grey ? (jint)((unsigned)d[sy * w + sx] << 24)
                                    : nv21_argb(d, w, h, sx, sy);
        }
    write_pixels(env, bmp, px, ow, ow, oh);
    free(px);
    free(d);
}

static void JNICALL yuv2ArgbWithOpenCV(JNIEnv *env, jclass cls, jobject bmp, jbyteArray data,
        jint w, jint h, jint id)
{
    convert_nv21(env, bmp, data, w, h, id / 2, id & 1, 0);
}

static void JNICALL yuv2GrayWithOpenCV(JNIEnv *env, jclass cls, jobject bmp, jbyteArray data,
        jint w, jint h, jint id)
{
    convert_nv21(env, bmp, data, w, h, id / 2, id & 1, 1);
}

static void JNICALL convertToBitmap(JNIEnv *env, jclass cls, jobject bmp, jbyteArray data,
        jint w, jint h, jint degrees)
{
    convert_nv21(env, bmp, data, w, h, ((degrees / 90) % 4 + 4) % 4, 0, 0);
}

static void JNICALL mirrorX(JNIEnv *env, jclass cls, jobject bmp)
{
    int w, h;
    jint *px = read_pixels(env, bmp, &w, &h);
    if (px == NULL)
        return;
    for (int y = 0; y < h; y++)
        for (int a = y * w, b = y * w + w - 1; a < b; a++, b--) {
            jint t = px[a];
            px[a] = px[b];
            px[b] = t;
        }
    write_pixels(env, bmp, px, w, w, h);
    free(px);
}

static void JNICALL convertToGreyscale(JNIEnv *env, jclass cls, jobject in, jobject out)
{
    int w, h, ow, oh;
    jint *px = read_pixels(env, in, &w, &h);
    if (px == NULL)
        return;
    for (int i = 0; i < w * h; i++) {
        unsigned p = (unsigned)px[i];
        unsigned g = (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff) + 128) >> 8;
        px[i] = (jint)(g << 24);
    }
    bitmap_size(env, out, &ow, &oh);
    write_pixels(env, out, px, w, ow < w ? ow : w, oh < h ? oh : h);
    free(px);
}

static void JNICALL fastCopy(JNIEnv *env, jclass cls, jobject in, jobject out)
{
    int w, h, ow, oh;
    jint *px = read_pixels(env, in, &w, &h);
    if (px == NULL)
        return;
    bitmap_size(env, out, &ow, &oh);
    write_pixels(env, out, px, w, ow < w ? ow : w, oh < h ? oh : h);
    free(px);
}

static void JNICALL getRGBAverage(JNIEnv *env, jclass cls, jobject bmp, jintArray avgs)
{
    int w, h;
    jint *px = read_pixels(env, bmp, &w, &h);
    if (px == NULL)
        return;
    long long s[3] = {0, 0, 0}, n = (long long)w * h;
    for (long long i = 0; i < n; i++) {
        s[0] += (px[i] >> 16) & 0xff;
        s[1] += (px[i] >> 8) & 0xff;
        s[2] += px[i] & 0xff;
    }
    free(px);
    jint avg[3] = {0, 0, 0};
    for (int c = 0; c < 3 && n > 0; c++)
        avg[c] = (jint)((s[c] + n / 2) / n);
    (*env)->SetIntArrayRegion(env, avgs, 0, 3, avg);
}

static jintArray JNICALL faceDetect(JNIEnv *env, jclass cls, jobject bmp, jfloat l, jfloat t,
        jfloat w, jfloat h)
{
    return NULL;
}

static jfloatArray JNICALL faceDetectionWithOpenCV(JNIEnv *env, jclass cls, jbyteArray data,
        jint w, jint h, jint id)
{
    return NULL;
}

static jfloatArray JNICALL faceDetectionWithOpenCV2(JNIEnv *env, jclass cls, jobject bmp)
{
    return NULL;
}

/* The next points are the previous ones. */
static jfloat JNICALL opticalFlow(JNIEnv *env, jclass cls, jobject prev, jobject next,
        jfloatArray ref, jfloatArray prevPts, jfloatArray nextPts)
{
    jsize n = (*env)->GetArrayLength(env, prevPts), m = (*env)->GetArrayLength(env, nextPts);
    if (m < n)
        n = m;
    jfloat *p = malloc(sizeof(jfloat) * (size_t)(n + 1));
    (*env)->GetFloatArrayRegion(env, prevPts, 0, n, p);
    (*env)->SetFloatArrayRegion(env, nextPts, 0, n, p);
    free(p);
    return 0.f;
}

static jdouble JNICALL deformableCorrelation(JNIEnv *env, jclass cls, jobject ref, jobject cur,
        jintArray refRect, jintArray curRect)
{
    return 1.0;
}

static void JNICALL resetPointsFully(JNIEnv *env, jclass cls, jobject gray, jobject face,
        jobject leftEye, jobject rightEye, jobject mouth, jfloatArray refPts, jfloatArray pts,
        jfloatArray refFace, jfloatArray curFace, jfloat dec, jdouble confidence)
{
}

static void JNICALL resetPointsPartially(JNIEnv *env, jclass cls, jobject gray, jobject templ,
        jfloatArray pts, jint feature, jfloat scale, jfloat coeff, jdouble confidence)
{
}

static void JNICALL resetPointsPartiallyDCC(JNIEnv *env, jclass cls, jobject rgb, jobject templ,
        jfloatArray pts, jint feature, jfloat scale, jfloat coeff, jdouble minCorr, jdouble maxCorr)
{
}

#define BMP "Landroid/graphics/Bitmap;"

static const JNINativeMethod wrapperMethods[] = {
    {"jniConvertToGreyscale", "(" BMP BMP ")V", (void *)convertToGreyscale},
    {"jniGetRGBAverage", "(" BMP "[I)V", (void *)getRGBAverage},
    {"jniFastCopy", "(" BMP BMP ")V", (void *)fastCopy},
    {"jniGetDeformableCorrelation", "(" BMP BMP "[I[I)D", (void *)deformableCorrelation},
    {"jniOpticalFlow", "(" BMP BMP "[F[F[F)F", (void *)opticalFlow},
    {"jniFaceDetectionWithOpenCV", "([BIII)[F", (void *)faceDetectionWithOpenCV},
    {"jniFaceDetectionWithOpenCV2", "(" BMP ")[F", (void *)faceDetectionWithOpenCV2},
    {"jniYUV2ARGBWithOpenCV", "(" BMP "[BIII)V", (void *)yuv2ArgbWithOpenCV},
    {"jniYUV2GrayWithOpenCV", "(" BMP "[BIII)V", (void *)yuv2GrayWithOpenCV},
    {"jniFaceDetect", "(" BMP "FFFF)[I", (void *)faceDetect},
    {"jniResetPointsFully", "(" BMP BMP BMP BMP BMP "[F[F[F[FFD)V", (void *)resetPointsFully},
    {"jniResetPointsPartially", "(" BMP BMP "[FIFFD)V", (void *)resetPointsPartially},
    {"jniResetPointsPartiallyDCC", "(" BMP BMP "[FIFFDD)V", (void *)resetPointsPartiallyDCC},
};

static const JNINativeMethod cameraMethods[] = {
    {"jniMirrorX", "(" BMP ")V", (void *)mirrorX},
    {"jniConvertToBitmap", "(" BMP "[BIII)V", (void *)convertToBitmap},
};

JNIEXPORT void JNICALL Java_com_selverel_libs_facedetector_nativelink_JNIWrapper_registerNatives(
        JNIEnv *env, jclass cls)
{
    (*env)->RegisterNatives(env, cls, wrapperMethods,
            sizeof(wrapperMethods) / sizeof(wrapperMethods[0]));
}

JNIEXPORT void JNICALL
Java_com_selverel_libs_facedetector_widgets_camera_CameraHelper_registerNatives(JNIEnv *env,
        jclass cls)
{
    (*env)->RegisterNatives(env, cls, cameraMethods,
            sizeof(cameraMethods) / sizeof(cameraMethods[0]));
}
