/*
 * A stand-in for the vendor's native face tracker library "mffacedetector", serving the natives of
 * com.selverel.libs.facedetector.nativelink.JNIWrapper and
 * com.selverel.libs.facedetector.widgets.camera.CameraHelper (each registered by the class's own
 * native registerNatives).
 *
 * Done for real: NV21 frame to ARGB or grey bitmap (rotated by (id / 2) quarter turns clockwise,
 * then mirrored when the id is odd), colour to grey, pixel copy, mean colour, mirroring.
 * jniFaceDetect places the feature points in the face box it is given, in the proportions the
 * project's Java fallback uses (FacePoints' defaults). Optical flow moves each point by the shift
 * (up to SEARCH px each way) at which its patch of the previous grey frame best matches the next
 * one, and returns the points' mean matching error; the deformable correlation is the normalised
 * correlation of the grey values in the two boxes, the second stretched onto the first.
 * Plain: both face-rect finders return null (no face found), and the point resets leave the points
 * as they are. No tracking result depends on the resets: the trackers call them only with a camera
 * face rect, which only those finders or the camera's own face detection give (none under
 * Robolectric). The natives that nothing calls (jniFaceTrack, jniTestFunction, jniYUV2ARGB,
 * jniYUV2ARGBWithGpuImplementation) are not provided.
 * Pixels are reached through the Java Bitmap methods, so no platform bitmap library is needed.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define PATCH 6   /* a tracked point's patch reaches this far each way */
#define SEARCH 24 /* and is looked for this far each way in the next frame */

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

/* The grey level of an ARGB pixel. */
static int luma(unsigned p)
{
    return (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff) + 128) >> 8;
}

/* The grey level at (x, y) of a grey bitmap's pixels (luma in alpha), the edge repeated outside. */
static int grey_at(const jint *g, int w, int h, int x, int y)
{
    x = x < 0 ? 0 : x >= w ? w - 1 : x;
    y = y < 0 ? 0 : y >= h ? h - 1 : y;
    return (int)((unsigned)g[y * w + x] >> 24);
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
        px[i] = (jint)((unsigned)luma((unsigned)px[i]) << 24);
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

/* The points for the face box at (l, t), w x h: the box (left, top, right, bottom), each eye
 * (left, top, right, bottom; left eye at the smaller x), the outer lip (left corner, three upper
 * points, right corner, lower middle) and the inner lip of a closed mouth (left, top, right,
 * bottom), at the places FacePoints' defaults give them in such a box. */
static jintArray JNICALL faceDetect(JNIEnv *env, jclass cls, jobject bmp, jfloat l, jfloat t,
        jfloat w, jfloat h)
{
    static const float at[18][2] = {
        {.05f, .33f}, {.19f, .295f}, {.33f, .33f}, {.19f, .365f},
        {.67f, .33f}, {.81f, .295f}, {.95f, .33f}, {.81f, .365f},
        {.25f, .85f}, {.375f, .78f}, {.5f, .78f}, {.625f, .78f}, {.75f, .85f}, {.5f, .92f},
        {.25f, .85f}, {.5f, .85f}, {.75f, .85f}, {.5f, .85f}};
    jint p[40] = {(jint)l, (jint)t, (jint)(l + w), (jint)(t + h)};
    for (int i = 0; i < 18; i++) {
        p[4 + 2 * i] = (jint)(l + w * at[i][0]);
        p[5 + 2 * i] = (jint)(t + h * at[i][1]);
    }
    jintArray a = (*env)->NewIntArray(env, 40);
    if (a != NULL)
        (*env)->SetIntArrayRegion(env, a, 0, 40, p);
    return a;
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

/* Each point (x, y pairs) moves by the shift at which the patch around it in the previous frame
 * differs least (mean absolute difference) from the next frame, the shortest of equal ones.
 * Returns the mean of the points' differences. */
static jfloat JNICALL opticalFlow(JNIEnv *env, jclass cls, jobject prev, jobject next,
        jfloatArray ref, jfloatArray prevPts, jfloatArray nextPts)
{
    int w, h, w2, h2;
    jsize n = (*env)->GetArrayLength(env, prevPts), m = (*env)->GetArrayLength(env, nextPts);
    if (m < n)
        n = m;
    jint *a = read_pixels(env, prev, &w, &h), *b = a ? read_pixels(env, next, &w2, &h2) : NULL;
    if (b == NULL) {
        free(a);
        return 0.f;
    }
    jfloat *p = malloc(sizeof(jfloat) * (size_t)(n + 1));
    (*env)->GetFloatArrayRegion(env, prevPts, 0, n, p);
    double total = 0;
    for (int i = 0; i + 1 < n; i += 2) {
        int x = (int)lrintf(p[i]), y = (int)lrintf(p[i + 1]), bx = 0, by = 0;
        long best = -1;
        for (int dy = -SEARCH; dy <= SEARCH; dy++)
            for (int dx = -SEARCH; dx <= SEARCH; dx++) {
                long e = 0;
                for (int v = -PATCH; v <= PATCH; v++)
                    for (int u = -PATCH; u <= PATCH; u++)
                        e += abs(grey_at(a, w, h, x + u, y + v)
                                - grey_at(b, w2, h2, x + dx + u, y + dy + v));
                if (best < 0 || e < best || (e == best && dx * dx + dy * dy < bx * bx + by * by)) {
                    best = e;
                    bx = dx;
                    by = dy;
                }
            }
        p[i] += bx;
        p[i + 1] += by;
        total += (double)best / ((2 * PATCH + 1) * (2 * PATCH + 1));
    }
    (*env)->SetFloatArrayRegion(env, nextPts, 0, n, p);
    free(p);
    free(a);
    free(b);
    return n >= 2 ? (jfloat)(total / (n / 2)) : 0.f;
}

/* Boxes are left, top, right, bottom; each pixel of the first box is paired with the pixel at the
 * same relative place in the second. */
static jdouble JNICALL deformableCorrelation(JNIEnv *env, jclass cls, jobject ref, jobject cur,
        jintArray refRect, jintArray curRect)
{
    int w, h, w2, h2;
    jint r[4], c[4];
    (*env)->GetIntArrayRegion(env, refRect, 0, 4, r);
    (*env)->GetIntArrayRegion(env, curRect, 0, 4, c);
    jint *a = read_pixels(env, ref, &w, &h), *b = a ? read_pixels(env, cur, &w2, &h2) : NULL;
    double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0, n = 0;
    for (int y = r[1]; b != NULL && y < r[3]; y++)
        for (int x = r[0]; x < r[2]; x++) {
            int x2 = c[0] + (x - r[0]) * (c[2] - c[0]) / (r[2] - r[0]);
            int y2 = c[1] + (y - r[1]) * (c[3] - c[1]) / (r[3] - r[1]);
            double ga = luma((unsigned)a[(y < h ? y : h - 1) * w + (x < w ? x : w - 1)]);
            double gb = luma((unsigned)b[(y2 < h2 ? y2 : h2 - 1) * w2 + (x2 < w2 ? x2 : w2 - 1)]);
            sa += ga;
            sb += gb;
            saa += ga * ga;
            sbb += gb * gb;
            sab += ga * gb;
            n++;
        }
    free(a);
    free(b);
    double va = saa - sa * sa / n, vb = sbb - sb * sb / n;
    return n > 0 && va > 0 && vb > 0 ? (sab - sa * sb / n) / sqrt(va * vb) : 0.0;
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
