/*
 * The natives of com.selverel.myshadecore.nativelink.HairColorJNI: the hair colour statistics and
 * the lookup bitmaps that IntensityMaskFilter reads.
 *
 * Pixels are reached through the Java Bitmap methods (getWidth, getHeight, getPixels, setPixels),
 * so the code needs no platform bitmap library. A mask pixel counts when its alpha is above 0.
 * Grey is the shader's dot(rgb, (0.33, 0.34, 0.33)) rounded to the nearest of 256 levels, the
 * texel the shader samples for it.
 *
 * The colour filter maps each hair pixel's grey level to the target shade by its rank:
 *  - user lookup, 256x1: texel g holds the rank (0..1023) of grey level g among the user's hair
 *    pixels (middle of its bucket), low byte in red, high byte in green;
 *  - target lookup, 256x2: row 0 holds 1024 entries, four per texel in the channels r, g, b, a,
 *    entry p being the target grey level at rank p; row 1 texel t holds the target colour of grey
 *    level t, each channel taken at the same rank in its own histogram.
 * The target lookup stores data in alpha, so it is written as not premultiplied.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define CLASS_NAME "com/selverel/myshadecore/nativelink/HairColorJNI"
#define RANKS 1024

/* Reads all pixels of a Bitmap as ARGB ints; NULL when a Java call failed. */
static jint *read_pixels(JNIEnv *env, jobject bmp, int *w, int *h)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jmethodID get = (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V");
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    if (arr == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, bmp, get, arr, 0, *w, 0, 0, *w, *h);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jint *px = malloc(sizeof(jint) * (size_t)(*w * *h + 1));
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

static void write_pixels(JNIEnv *env, jobject bmp, const jint *px, int w, int h)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    jmethodID set = (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V");
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL)
        return;
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    (*env)->CallVoidMethod(env, bmp, set, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

static void set_premultiplied(JNIEnv *env, jobject bmp, jboolean on)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPremultiplied", "(Z)V"), on);
}

static int grey_of(jint p)
{
    int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
    return (33 * r + 34 * g + 33 * b + 50) / 100;
}

/* Histogram total: the given count, or the histogram's own sum when that is not positive. */
static long long total_of(const jint *hist, jint given)
{
    long long n = 0;
    if (given > 0)
        return given;
    for (int i = 0; i < 256; i++)
        n += hist[i];
    return n;
}

/* Rank 0..RANKS-1 of the middle of bucket g. */
static int rank_of(const jint *hist, int g, long long total)
{
    long long below = 0;
    for (int i = 0; i < g; i++)
        below += hist[i];
    long long r = (2 * below + hist[g]) * (RANKS - 1) / (2 * total);
    return r < 0 ? 0 : r > RANKS - 1 ? RANKS - 1 : (int)r;
}

/* The first non-empty level whose cumulative count reaches rank p; the last one for the top. */
static int level_at_rank(const jint *hist, int p, long long total)
{
    long long cum = 0;
    int last = 0;
    for (int i = 0; i < 256; i++) {
        if (hist[i] <= 0)
            continue;
        cum += hist[i];
        last = i;
        if (cum * (RANKS - 1) >= (long long)p * total)
            return i;
    }
    return last;
}

static jint JNICALL createHistogramFromImage(JNIEnv *env, jclass cls, jobject mask, jobject image,
        jintArray rHist, jintArray gHist, jintArray bHist, jintArray cHist, jintArray mean)
{
    int mw, mh, iw, ih;
    jint *m = read_pixels(env, mask, &mw, &mh);
    if (m == NULL)
        return 0;
    jint *img = read_pixels(env, image, &iw, &ih);
    if (img == NULL) {
        free(m);
        return 0;
    }
    jint r[256] = {0}, g[256] = {0}, b[256] = {0}, c[256] = {0};
    long long sr = 0, sg = 0, sb = 0;
    jint n = 0;
    int w = mw < iw ? mw : iw, h = mh < ih ? mh : ih;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            if (((unsigned)m[y * mw + x] >> 24) == 0)
                continue;
            jint p = img[y * iw + x];
            int pr = (p >> 16) & 0xff, pg = (p >> 8) & 0xff, pb = p & 0xff;
            r[pr]++; g[pg]++; b[pb]++; c[grey_of(p)]++;
            sr += pr; sg += pg; sb += pb;
            n++;
        }
    free(m);
    free(img);
    (*env)->SetIntArrayRegion(env, rHist, 0, 256, r);
    (*env)->SetIntArrayRegion(env, gHist, 0, 256, g);
    (*env)->SetIntArrayRegion(env, bHist, 0, 256, b);
    (*env)->SetIntArrayRegion(env, cHist, 0, 256, c);
    jint avg[3] = {0, 0, 0};
    if (n > 0) {
        avg[0] = (jint)((sr + n / 2) / n);
        avg[1] = (jint)((sg + n / 2) / n);
        avg[2] = (jint)((sb + n / 2) / n);
    }
    (*env)->SetIntArrayRegion(env, mean, 0, 3, avg);
    return n;
}

/* The bounding box of the mask's pixels as left, top, right, bottom (right and bottom exclusive,
 * like android.graphics.Rect); all zero for an empty mask. */
static void JNICALL getHairMaskRegion(JNIEnv *env, jclass cls, jobject mask, jintArray rect)
{
    int w, h;
    jint *m = read_pixels(env, mask, &w, &h);
    if (m == NULL)
        return;
    jint box[4] = {w, h, 0, 0};
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            if (((unsigned)m[y * w + x] >> 24) != 0) {
                if (x < box[0]) box[0] = x;
                if (y < box[1]) box[1] = y;
                if (x + 1 > box[2]) box[2] = x + 1;
                if (y + 1 > box[3]) box[3] = y + 1;
            }
    free(m);
    if (box[2] == 0)
        box[0] = box[1] = 0;
    (*env)->SetIntArrayRegion(env, rect, 0, 4, box);
}

static void JNICALL processUserHistogramToBitmap(JNIEnv *env, jclass cls, jobject lookup,
        jintArray cHist, jint total)
{
    jint c[256], px[256];
    (*env)->GetIntArrayRegion(env, cHist, 0, 256, c);
    long long n = total_of(c, total);
    for (int g = 0; g < 256; g++) {
        int r = n > 0 ? rank_of(c, g, n) : 0;
        px[g] = (jint)(0xff000000u | (unsigned)(r & 0xff) << 16 | (unsigned)(r >> 8) << 8);
    }
    write_pixels(env, lookup, px, 256, 1);
}

static void JNICALL processTargetColorHistogramToBitmap(JNIEnv *env, jclass cls, jobject lookup,
        jintArray rHist, jintArray gHist, jintArray bHist, jintArray cHist, jint total)
{
    jint r[256], g[256], b[256], c[256], px[512];
    unsigned char level[RANKS];
    (*env)->GetIntArrayRegion(env, rHist, 0, 256, r);
    (*env)->GetIntArrayRegion(env, gHist, 0, 256, g);
    (*env)->GetIntArrayRegion(env, bHist, 0, 256, b);
    (*env)->GetIntArrayRegion(env, cHist, 0, 256, c);
    long long nc = total_of(c, total), nr = total_of(r, total), ng = total_of(g, total),
              nb = total_of(b, total);
    for (int p = 0; p < RANKS; p++)
        level[p] = nc > 0 ? (unsigned char)level_at_rank(c, p, nc) : 0;
    /* row 0: entries 4t..4t+3 in r, g, b, a of texel t */
    for (int t = 0; t < 256; t++)
        px[t] = (jint)((unsigned)level[4 * t + 3] << 24 | (unsigned)level[4 * t] << 16
                | (unsigned)level[4 * t + 1] << 8 | level[4 * t + 2]);
    /* row 1: the colour at the rank of each grey level */
    for (int t = 0; t < 256; t++) {
        int p = nc > 0 ? rank_of(c, t, nc) : 0;
        int cr = nr > 0 ? level_at_rank(r, p, nr) : 0;
        int cg = ng > 0 ? level_at_rank(g, p, ng) : 0;
        int cb = nb > 0 ? level_at_rank(b, p, nb) : 0;
        px[256 + t] = (jint)(0xff000000u | (unsigned)cr << 16 | (unsigned)cg << 8 | (unsigned)cb);
    }
    set_premultiplied(env, lookup, JNI_FALSE);
    write_pixels(env, lookup, px, 256, 2);
}

static const JNINativeMethod methods[] = {
    {"jniCreateHistogramFromImage",
     "(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;[I[I[I[I[I)I",
     (void *)createHistogramFromImage},
    {"jniGetHairMaskRegion", "(Landroid/graphics/Bitmap;[I)V", (void *)getHairMaskRegion},
    {"jniProcessUserHistogramToBitmap", "(Landroid/graphics/Bitmap;[II)V",
     (void *)processUserHistogramToBitmap},
    {"jniProcessTargetColorHistogramToBitmap", "(Landroid/graphics/Bitmap;[I[I[I[II)V",
     (void *)processTargetColorHistogramToBitmap},
};

JNIEXPORT void JNICALL Java_com_selverel_myshadecore_nativelink_HairColorJNI_registerNatives(
        JNIEnv *env, jclass cls)
{
    (*env)->RegisterNatives(env, cls, methods, sizeof(methods) / sizeof(methods[0]));
}
