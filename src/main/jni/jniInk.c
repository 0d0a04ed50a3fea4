/*
 * Native ink routines of biz.welvatra.Ink: InkStroke.splitPoints and InkStroke.simplifyJNI smooth
 * a pen stroke, EraserChecker.splitStrokeJNI cuts a stroke where the eraser passes.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define SIMPLIFY_TOLERANCE 1.0f
#define CURVE_SAMPLES 16
#define ORIGINAL_POINT -999.0f

typedef struct {
    float x, y;
} Pt;

static jfloatArray toJavaArray(JNIEnv *env, const float *values, int count) {
    jfloatArray result = (*env)->NewFloatArray(env, count);
    (*env)->SetFloatArrayRegion(env, result, 0, count, values);
    return result;
}

static float cross(Pt o, Pt a, Pt b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
}

static float distanceToSegment(Pt p, Pt a, Pt b) {
    float dx = b.x - a.x, dy = b.y - a.y;
    float len2 = dx * dx + dy * dy;
    float t = len2 > 0 ? ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2 : 0;
    if (t < 0) t = 0;
    if (t > 1) t = 1;
    return hypotf(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
}

/*
 * points: x, y, pressure triples. Returns [N, i1 .. iN]: 0, every point where the line turns by
 * more than maxAngle degrees, and the last point.
 */
JNIEXPORT jfloatArray JNICALL Java_biz_welvatra_Ink_InkStroke_splitPoints(JNIEnv *env, jobject self, jfloatArray points, jfloat maxAngle) {
    int n = (*env)->GetArrayLength(env, points) / 3;
    jfloat *p = (*env)->GetFloatArrayElements(env, points, NULL);
    float *out = malloc(sizeof(float) * (n + 2));
    float limit = cosf(maxAngle * (float) M_PI / 180.0f);
    int count = 0;

    out[++count] = 0;
    for (int i = 1; i < n - 1; i++) {
        float ax = p[i * 3] - p[(i - 1) * 3], ay = p[i * 3 + 1] - p[(i - 1) * 3 + 1];
        float bx = p[(i + 1) * 3] - p[i * 3], by = p[(i + 1) * 3 + 1] - p[i * 3 + 1];
        float la = hypotf(ax, ay), lb = hypotf(bx, by);
        if (la > 0 && lb > 0 && (ax * bx + ay * by) / (la * lb) < limit) {
            out[++count] = (float) i;
        }
    }
    if (n > 1) {
        out[++count] = (float) (n - 1);
    }
    out[0] = (float) count;

    (*env)->ReleaseFloatArrayElements(env, points, p, JNI_ABORT);
    jfloatArray result = toJavaArray(env, out, count + 1);
    free(out);
    return result;
}

/* Handles of each kept point, relative to it, along the direction from its neighbours. */
static void makeHandles(const Pt *p, const int *kept, int k, Pt *handleIn, Pt *handleOut) {
    for (int j = 0; j < k; j++) {
        Pt prev = p[kept[j > 0 ? j - 1 : j]], cur = p[kept[j]], next = p[kept[j < k - 1 ? j + 1 : j]];
        float tx = next.x - prev.x, ty = next.y - prev.y;
        float len = hypotf(tx, ty);
        if (len > 0) {
            tx /= len;
            ty /= len;
        }
        float lenIn = hypotf(cur.x - prev.x, cur.y - prev.y) / 3;
        float lenOut = hypotf(next.x - cur.x, next.y - cur.y) / 3;
        handleIn[j].x = -tx * lenIn;
        handleIn[j].y = -ty * lenIn;
        handleOut[j].x = tx * lenOut;
        handleOut[j].y = ty * lenOut;
    }
}

static Pt bezier(Pt p0, Pt c1, Pt c2, Pt p3, float t) {
    float u = 1 - t;
    Pt r;
    r.x = u * u * u * p0.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * p3.x;
    r.y = u * u * u * p0.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * p3.y;
    return r;
}

static float distanceToCurve(Pt p, Pt p0, Pt c1, Pt c2, Pt p3) {
    float best = INFINITY;
    Pt a = p0;
    for (int s = 1; s <= CURVE_SAMPLES; s++) {
        Pt b = bezier(p0, c1, c2, p3, (float) s / CURVE_SAMPLES);
        float d = distanceToSegment(p, a, b);
        if (d < best) best = d;
        a = b;
    }
    return best;
}

/*
 * points: x, y, pressure triples of one piece. Returns five floats for each point kept: its index,
 * handleIn x, y and handleOut x, y. Points are added until every dropped one lies within the
 * tolerance of the curve.
 */
JNIEXPORT jfloatArray JNICALL Java_biz_welvatra_Ink_InkStroke_simplifyJNI(JNIEnv *env, jobject self, jfloatArray points) {
    int n = (*env)->GetArrayLength(env, points) / 3;
    jfloat *raw = (*env)->GetFloatArrayElements(env, points, NULL);
    Pt *p = malloc(sizeof(Pt) * n);
    int *kept = malloc(sizeof(int) * n);
    int *worst = malloc(sizeof(int) * n);
    Pt *handleIn = malloc(sizeof(Pt) * n), *handleOut = malloc(sizeof(Pt) * n);
    for (int i = 0; i < n; i++) {
        p[i].x = raw[i * 3];
        p[i].y = raw[i * 3 + 1];
    }
    (*env)->ReleaseFloatArrayElements(env, points, raw, JNI_ABORT);

    int k = 0;
    kept[k++] = 0;
    if (n > 1) kept[k++] = n - 1;
    for (;;) {
        makeHandles(p, kept, k, handleIn, handleOut);
        int added = 0;
        for (int j = 0; j < k - 1; j++) {
            Pt p0 = p[kept[j]], p3 = p[kept[j + 1]];
            Pt c1 = {p0.x + handleOut[j].x, p0.y + handleOut[j].y};
            Pt c2 = {p3.x + handleIn[j + 1].x, p3.y + handleIn[j + 1].y};
            float maxDistance = SIMPLIFY_TOLERANCE;
            int far = -1;
            for (int i = kept[j] + 1; i < kept[j + 1]; i++) {
                float d = distanceToCurve(p[i], p0, c1, c2, p3);
                if (d > maxDistance) {
                    maxDistance = d;
                    far = i;
                }
            }
            if (far >= 0) worst[added++] = far;
        }
        if (added == 0) break;
        /* merge the new indices (ascending, like kept) into kept */
        int *merged = malloc(sizeof(int) * (k + added));
        int a = 0, b = 0, m = 0;
        while (a < k || b < added) {
            merged[m++] = (b >= added || (a < k && kept[a] < worst[b])) ? kept[a++] : worst[b++];
        }
        for (int i = 0; i < m; i++) kept[i] = merged[i];
        k = m;
        free(merged);
    }

    float *out = malloc(sizeof(float) * k * 5);
    for (int j = 0; j < k; j++) {
        out[j * 5] = (float) kept[j];
        out[j * 5 + 1] = handleIn[j].x;
        out[j * 5 + 2] = handleIn[j].y;
        out[j * 5 + 3] = handleOut[j].x;
        out[j * 5 + 4] = handleOut[j].y;
    }
    jfloatArray result = toJavaArray(env, out, k * 5);
    free(out);
    free(p);
    free(kept);
    free(worst);
    free(handleIn);
    free(handleOut);
    return result;
}

/* Convex hull (counter-clockwise) of the given points, by the monotone chain; returns its size.
 * hull needs room for 2n points while the chains are built. */
static int convexHull(Pt *pts, int n, Pt *hull) {
    for (int i = 1; i < n; i++) {
        Pt v = pts[i];
        int j = i - 1;
        while (j >= 0 && (pts[j].x > v.x || (pts[j].x == v.x && pts[j].y > v.y))) {
            pts[j + 1] = pts[j];
            j--;
        }
        pts[j + 1] = v;
    }
    int h = 0;
    for (int i = 0; i < n; i++) {
        while (h >= 2 && cross(hull[h - 2], hull[h - 1], pts[i]) <= 0) h--;
        hull[h++] = pts[i];
    }
    for (int i = n - 2, lower = h + 1; i >= 0; i--) {
        while (h >= lower && cross(hull[h - 2], hull[h - 1], pts[i]) <= 0) h--;
        hull[h++] = pts[i];
    }
    return h - 1;
}

/* Part of the segment a-b inside the convex hull, as parameters t0 <= t1; 0 when it misses. */
static int clipToHull(const Pt *hull, int h, Pt a, Pt b, float *t0, float *t1) {
    float lo = 0, hi = 1;
    Pt d = {b.x - a.x, b.y - a.y};
    Pt origin = {0, 0};
    for (int k = 0; k < h; k++) {
        Pt e = {hull[(k + 1) % h].x - hull[k].x, hull[(k + 1) % h].y - hull[k].y};
        Pt rel = {a.x - hull[k].x, a.y - hull[k].y};
        float f = cross(origin, e, rel);
        float g = cross(origin, e, d);
        if (g == 0) {
            if (f < 0) return 0;
        } else if (g > 0) {
            if (-f / g > lo) lo = -f / g;
        } else {
            if (-f / g < hi) hi = -f / g;
        }
        if (lo > hi) return 0;
    }
    *t0 = lo;
    *t1 = hi;
    return 1;
}

typedef struct {
    float *out;
    int size;
    int countAt;
    int pieces;
} Pieces;

static void startPiece(Pieces *ps) {
    ps->countAt = ps->size++;
    ps->out[ps->countAt] = 0;
}

static void addIndex(Pieces *ps, int index) {
    ps->out[ps->size++] = ORIGINAL_POINT;
    ps->out[ps->size++] = (float) index;
    ps->out[ps->countAt]++;
}

static void addPoint(Pieces *ps, Pt a, Pt b, float t) {
    ps->out[ps->size++] = a.x + (b.x - a.x) * t;
    ps->out[ps->size++] = a.y + (b.y - a.y) * t;
    ps->out[ps->countAt]++;
}

/* Keeps the piece when it has a line to draw, drops it otherwise. */
static void endPiece(Pieces *ps) {
    if (ps->out[ps->countAt] >= 2) {
        ps->pieces++;
    } else {
        ps->size = ps->countAt;
    }
}

/*
 * rects: the eraser's two squares (left, top, right, bottom each); pts: the stroke's x, y pairs.
 * The erased area is the hull of both squares. Returns [hit, pieceCount, then per piece its point
 * count and the points]: (-999, i) for the stroke's point i, (x, y) where it crosses the edge.
 */
JNIEXPORT jfloatArray JNICALL Java_biz_welvatra_Ink_EraserChecker_splitStrokeJNI(JNIEnv *env, jobject self, jfloatArray rects, jfloatArray pts) {
    jfloat *r = (*env)->GetFloatArrayElements(env, rects, NULL);
    Pt corners[8], hull[2 * 8];
    for (int s = 0; s < 2; s++) {
        const float *q = r + s * 4;
        Pt c0 = {q[0], q[1]}, c1 = {q[2], q[1]}, c2 = {q[2], q[3]}, c3 = {q[0], q[3]};
        corners[s * 4] = c0;
        corners[s * 4 + 1] = c1;
        corners[s * 4 + 2] = c2;
        corners[s * 4 + 3] = c3;
    }
    (*env)->ReleaseFloatArrayElements(env, rects, r, JNI_ABORT);
    int h = convexHull(corners, 8, hull);

    int n = (*env)->GetArrayLength(env, pts) / 2;
    jfloat *raw = (*env)->GetFloatArrayElements(env, pts, NULL);
    Pt *p = malloc(sizeof(Pt) * (n > 0 ? n : 1));
    for (int i = 0; i < n; i++) {
        p[i].x = raw[i * 2];
        p[i].y = raw[i * 2 + 1];
    }
    (*env)->ReleaseFloatArrayElements(env, pts, raw, JNI_ABORT);

    Pieces ps = {malloc(sizeof(float) * (2 + 8 * n + 8)), 2, 0, 0};
    int hit = 0, open = 0;
    float t0, t1;
    if (h >= 3 && n == 1) {
        hit = clipToHull(hull, h, p[0], p[0], &t0, &t1);
    } else if (h >= 3 && n > 1) {
        if (!clipToHull(hull, h, p[0], p[0], &t0, &t1)) {
            startPiece(&ps);
            addIndex(&ps, 0);
            open = 1;
        }
        for (int i = 0; i < n - 1; i++) {
            if (!clipToHull(hull, h, p[i], p[i + 1], &t0, &t1)) {
                if (!open) {
                    startPiece(&ps);
                    addIndex(&ps, i);
                    open = 1;
                }
                addIndex(&ps, i + 1);
                continue;
            }
            hit = 1;
            if (open) {
                if (t0 > 0) addPoint(&ps, p[i], p[i + 1], t0);
                endPiece(&ps);
                open = 0;
            }
            if (t1 < 1) {
                startPiece(&ps);
                addPoint(&ps, p[i], p[i + 1], t1);
                addIndex(&ps, i + 1);
                open = 1;
            }
        }
        if (open) endPiece(&ps);
    }
    if (!hit) {
        ps.size = 2;
        ps.pieces = 0;
    }
    ps.out[0] = (float) hit;
    ps.out[1] = (float) ps.pieces;

    jfloatArray result = toJavaArray(env, ps.out, ps.size);
    free(ps.out);
    free(p);
    return result;
}
