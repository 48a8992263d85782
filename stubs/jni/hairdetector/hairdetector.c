/*
 * A stand-in for the vendor's native hair detector: the native of
 * com.selverel.libs.hairdetector.nativelink.HairDetectionJNI (stubs/java). It is a small colour
 * model, not the vendor's algorithm: hair colours are sampled from strips beside and above the
 * face, skin colours from the cheeks between the eyes and the mouth; the mask grows from the
 * hair-coloured pixels of the strips through hair-coloured neighbours inside the head region,
 * never into the face (only into the forehead when it shows bangs), nor across strong edges.
 *
 * jniDetectHair(in, out, face, leftEye, rightEye, mouth, params, mode): boxes are l, t, r, b in
 * the pixels of `in`; the mask goes into out's alpha (255 = hair). `mode` is not used.
 * params (the float[27] that HairParamsLoader builds; sizes in face widths fw / heights fh):
 *  0 BANGTRESH       share of hair-coloured pixels in the bang strip that marks bangs
 *  1 BOUNDARYTRESH   head region reach beside the face, in fw
 *  2 DETECTIONLEVEL  RGB distance to the mean hair sample within which a pixel is hair-coloured
 *                    (when it is nearer to it than to the mean skin sample)
 *  3 HAIRFALLTRESH   head region reach below the face, in fh
 *  4 HAIRFILLTRESH   least share of the hair samples in a pixel's colour bin for hair colour
 *  5 HISTSIZE        colour bins per channel (2..32)
 *  6-9 LEFTSTRIP     hair strip x0, y0, x1, y1 from the face's left-top corner, in fw and fh
 *  10 LIFTCOEF       head region reach above the face, in fh
 *  11 MAXCLEAN       passes of a 3x3 majority filter over the mask
 *  12 NORMCLEAN      radius in pixels of the box blur that softens the mask's edge
 *  13-16 RIGHTSTRIP  hair strip from the face's right-top corner
 *  17 SKINDIFF       a bin is hair colour only when its hair share exceeds SKINDIFF x its skin share
 *  18 SKINGRAD       largest grey step (0..255) the mask grows across
 *  19-22 TOPSTRIP_BANG    forehead strip tested for bangs, from the face's left-top corner
 *  23-26 TOPSTRIP_NOBANG  hair strip above the face, from the face's left-top corner
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int l, t, r, b; } box;

static int clampi(int v, int lo, int hi)
{
    return v < lo ? lo : v > hi ? hi : v;
}

static box clip(box b, int w, int h)
{
    box c = {clampi(b.l, 0, w), clampi(b.t, 0, h), clampi(b.r, 0, w), clampi(b.b, 0, h)};
    return c;
}

static box read_box(JNIEnv *env, jintArray a)
{
    jint v[4];
    (*env)->GetIntArrayRegion(env, a, 0, 4, v);
    box b = {v[0], v[1], v[2], v[3]};
    return b;
}

/* A strip given by four params relative to corner (x, y) of a face fw x fh. */
static box strip(const float *p, float x, float y, float fw, float fh)
{
    box b = {(int)(x + p[0] * fw), (int)(y + p[1] * fh), (int)(x + p[2] * fw), (int)(y + p[3] * fh)};
    return b;
}

static int inside(box b, int x, int y)
{
    return x >= b.l && x < b.r && y >= b.t && y < b.b;
}

typedef struct {
    const jint *px;
    int w, bins;
    float *hair, *skin;      /* shares per colour bin */
    float hairMean[3], skinMean[3];
    float fill, skinDiff, level;
} model;

static int bin_of(const model *m, jint p)
{
    int q = 256 / m->bins;
    return (((p >> 16) & 0xff) / q * m->bins + ((p >> 8) & 0xff) / q) * m->bins + (p & 0xff) / q;
}

static float dist2(jint p, const float *c)
{
    float r = ((p >> 16) & 0xff) - c[0], g = ((p >> 8) & 0xff) - c[1], b = (p & 0xff) - c[2];
    return r * r + g * g + b * b;
}

static int hair_coloured(const model *m, jint p)
{
    int k = bin_of(m, p);
    if (m->hair[k] >= m->fill && m->hair[k] > m->skinDiff * m->skin[k])
        return 1;
    float dh = dist2(p, m->hairMean);
    return dh <= m->level * m->level && dh < dist2(p, m->skinMean);
}

/* Adds the pixels of b to a histogram of shares and a mean; returns the pixel count. */
static int sample(const model *m, box b, float *hist, double *sum)
{
    int n = 0;
    for (int y = b.t; y < b.b; y++)
        for (int x = b.l; x < b.r; x++) {
            jint p = m->px[y * m->w + x];
            hist[bin_of(m, p)] += 1;
            sum[0] += (p >> 16) & 0xff;
            sum[1] += (p >> 8) & 0xff;
            sum[2] += p & 0xff;
            n++;
        }
    return n;
}

static void normalise(float *hist, int bins3, double *sum, int n, float *mean)
{
    for (int k = 0; k < bins3 && n > 0; k++)
        hist[k] /= n;
    for (int c = 0; c < 3; c++)
        mean[c] = n > 0 ? (float)(sum[c] / n) : -1000.f;
}

static int grey(jint p)
{
    return (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8;
}

JNIEXPORT void JNICALL Java_com_selverel_libs_hairdetector_nativelink_HairDetectionJNI_jniDetectHair(
        JNIEnv *env, jclass cls, jobject in, jobject out, jintArray faceA, jintArray leftEyeA,
        jintArray rightEyeA, jintArray mouthA, jfloatArray paramsA, jint mode)
{
    jclass bc = (*env)->GetObjectClass(env, in);
    jmethodID getW = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID getH = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, in, getW), h = (*env)->CallIntMethod(env, in, getH);
    int ow = (*env)->CallIntMethod(env, out, getW), oh = (*env)->CallIntMethod(env, out, getH);
    if (ow < w) w = ow;
    if (oh < h) h = oh;
    if (w <= 0 || h <= 0)
        return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL)
        return;
    (*env)->CallVoidMethod(env, in, getPixels, arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env))
        return;
    jint *px = malloc(sizeof(jint) * (size_t)w * h);
    (*env)->GetIntArrayRegion(env, arr, 0, w * h, px);

    float prm[27];
    (*env)->GetFloatArrayRegion(env, paramsA, 0, 27, prm);
    box face = read_box(env, faceA), leye = read_box(env, leftEyeA), reye = read_box(env, rightEyeA),
        mouth = read_box(env, mouthA);
    float fw = face.r - face.l, fh = face.b - face.t;

    model m = {px, w, clampi((int)prm[5], 2, 32), NULL, NULL, {0}, {0}, prm[4], prm[17], prm[2]};
    int bins3 = m.bins * m.bins * m.bins;
    m.hair = calloc((size_t)bins3, sizeof(float));
    m.skin = calloc((size_t)bins3, sizeof(float));
    unsigned char *mask = calloc((size_t)w * h, 1), *allowed = calloc((size_t)w * h, 1);

    box strips[3] = {clip(strip(prm + 6, face.l, face.t, fw, fh), w, h),
                     clip(strip(prm + 13, face.r, face.t, fw, fh), w, h),
                     clip(strip(prm + 23, face.l, face.t, fw, fh), w, h)};
    double hsum[3] = {0, 0, 0}, ssum[3] = {0, 0, 0};
    int nh = 0;
    for (int i = 0; i < 3; i++)
        nh += sample(&m, strips[i], m.hair, hsum);

    /* skin: the cheeks, from below the eyes to the top of the mouth */
    int eyesBottom = leye.b > reye.b ? leye.b : reye.b, eyesTop = leye.t < reye.t ? leye.t : reye.t;
    box cheeks = {face.l, eyesBottom, face.r, mouth.t};
    if (cheeks.b <= cheeks.t) {
        cheeks.t = face.t + (int)(0.4f * fh);
        cheeks.b = face.t + (int)(0.7f * fh);
    }
    int ns = sample(&m, clip(cheeks, w, h), m.skin, ssum);
    normalise(m.hair, bins3, hsum, nh, m.hairMean);
    normalise(m.skin, bins3, ssum, ns, m.skinMean);

    if (nh > 0 && fw > 0 && fh > 0) {
        /* bangs: enough hair colour on the forehead lets the mask cover it down to the eyes */
        box bang = clip(strip(prm + 19, face.l, face.t, fw, fh), w, h);
        int nb = 0, nbh = 0;
        for (int y = bang.t; y < bang.b; y++)
            for (int x = bang.l; x < bang.r; x++, nb++)
                nbh += hair_coloured(&m, px[y * w + x]);
        box forehead = {face.l, face.t, face.r, nb > 0 && nbh >= prm[0] * nb ? eyesTop : face.t};

        box head = clip((box){(int)(face.l - prm[1] * fw), (int)(face.t - prm[10] * fh),
                              (int)(face.r + prm[1] * fw), (int)(face.b + prm[3] * fh)}, w, h);
        for (int y = head.t; y < head.b; y++)
            for (int x = head.l; x < head.r; x++)
                allowed[y * w + x] = (!inside(face, x, y) || inside(forehead, x, y))
                        && !inside(leye, x, y) && !inside(reye, x, y) && !inside(mouth, x, y)
                        && hair_coloured(&m, px[y * w + x]);

        /* grow from the hair-coloured pixels of the strips */
        int *queue = malloc(sizeof(int) * (size_t)w * h), qn = 0;
        for (int i = 0; i < 3; i++)
            for (int y = strips[i].t; y < strips[i].b; y++)
                for (int x = strips[i].l; x < strips[i].r; x++)
                    if (allowed[y * w + x] && !mask[y * w + x]) {
                        mask[y * w + x] = 1;
                        queue[qn++] = y * w + x;
                    }
        for (int qi = 0; qi < qn; qi++) {
            int i = queue[qi], x = i % w, y = i / w;
            int nb4[4] = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1,
                          y < h - 1 ? i + w : -1};
            for (int k = 0; k < 4; k++) {
                int j = nb4[k];
                if (j < 0 || mask[j] || !allowed[j] || abs(grey(px[j]) - grey(px[i])) > prm[18])
                    continue;
                mask[j] = 1;
                queue[qn++] = j;
            }
        }
        free(queue);

        /* clean: majority of each 3x3 neighbourhood */
        for (int pass = 0; pass < (int)prm[11]; pass++) {
            memcpy(allowed, mask, (size_t)w * h);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int s = 0;
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++)
                            s += allowed[clampi(y + dy, 0, h - 1) * w + clampi(x + dx, 0, w - 1)];
                    mask[y * w + x] = s >= 5;
                }
        }
    }

    /* soften: box blur of the 0/255 mask, radius NORMCLEAN */
    int rad = prm[12] > 0 ? (int)prm[12] : 0;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int s = 0, n = 0;
            for (int dy = -rad; dy <= rad; dy++)
                for (int dx = -rad; dx <= rad; dx++) {
                    int yy = y + dy, xx = x + dx;
                    if (yy < 0 || yy >= h || xx < 0 || xx >= w)
                        continue;
                    s += mask[yy * w + xx];
                    n++;
                }
            px[y * w + x] = (jint)((unsigned)(s * 255 / n) << 24 | 0xffffffu);
        }
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    (*env)->CallVoidMethod(env, out, setPixels, arr, 0, w, 0, 0, w, h);
    free(px);
    free(m.hair);
    free(m.skin);
    free(mask);
    free(allowed);
}
