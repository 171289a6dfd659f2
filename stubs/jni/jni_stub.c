/*
 * Stand-in for the native renderer library "jni" (not in the tree). It exports every native method the
 * program calls, keeps per-handle state and an internal log, reads image sizes from PNG/JPEG headers for
 * nSetTexture, and draws nothing: there is no GL here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
	jboolean preview, lowPriority, paused, contextCreated, surfaceCreated;
	jint width, height, virtualWidth, virtualHeight, portrait;
	jfloat xOffset, yOffset, pitch, yaw, roll;
	jint touchAction, touchX, touchY;
	jint textures[3];
	jfloat brightness;
	long frames;
} Renderer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *resourcePath, *cachePath;

#define LOG_LINES 256
static char logLines[LOG_LINES][512];
static int logCount;

static void logf_(const char *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	pthread_mutex_lock(&lock);
	vsnprintf(logLines[logCount % LOG_LINES], sizeof logLines[0], fmt, ap);
	logCount++;
	pthread_mutex_unlock(&lock);
	va_end(ap);
}

static char *dupString(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static unsigned rd16(const unsigned char *p) { return (p[0] << 8) | p[1]; }
static unsigned rd32(const unsigned char *p) { return ((unsigned) p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]; }
static unsigned le16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned le32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned) p[3] << 24); }

/* Size of a PNG or JPEG image starting at the file's current position; 0 when unreadable. */
static jint imageSize(FILE *f) {
	unsigned char b[24];
	if (fread(b, 1, 4, f) != 4) return 0;
	if (b[0] == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
		if (fread(b + 4, 1, 20, f) != 20) return 0;
		return (jint) ((rd32(b + 16) << 16) | (rd32(b + 20) & 0xffff));
	}
	if (b[0] != 0xff || b[1] != 0xd8) return 0;
	b[0] = b[2]; b[1] = b[3];
	for (;;) {
		if (b[0] != 0xff) return 0;
		if (fread(b + 2, 1, 2, f) != 2) return 0;
		unsigned len = rd16(b + 2);
		if (b[1] >= 0xc0 && b[1] <= 0xcf && b[1] != 0xc4 && b[1] != 0xc8 && b[1] != 0xcc) {
			if (fread(b, 1, 5, f) != 5) return 0;
			return (jint) ((rd16(b + 3) << 16) | rd16(b + 1));
		}
		if (len < 2 || fseek(f, len - 2, SEEK_CUR) != 0 || fread(b, 1, 2, f) != 2) return 0;
	}
}

/* Positions f at the data of an entry stored uncompressed in a zip (aapt stores images so). */
static int seekZipEntry(FILE *f, const char *name) {
	unsigned char e[46];
	long size;
	if (fseek(f, 0, SEEK_END) != 0 || (size = ftell(f)) < 22) return 0;
	long tail = size < 65557 ? size : 65557;
	unsigned char *buf = malloc(tail);
	fseek(f, size - tail, SEEK_SET);
	if (fread(buf, 1, tail, f) != (size_t) tail) { free(buf); return 0; }
	long eocd = -1;
	for (long i = tail - 22; i >= 0; i--)
		if (le32(buf + i) == 0x06054b50) { eocd = i; break; }
	if (eocd < 0) { free(buf); return 0; }
	unsigned entries = le16(buf + eocd + 10);
	long dir = le32(buf + eocd + 16);
	free(buf);
	size_t nameLen = strlen(name);
	for (unsigned i = 0; i < entries; i++) {
		if (fseek(f, dir, SEEK_SET) != 0 || fread(e, 1, 46, f) != 46 || le32(e) != 0x02014b50) return 0;
		unsigned n = le16(e + 28), extra = le16(e + 30), comment = le16(e + 32);
		char entryName[512];
		if (n == nameLen && n < sizeof entryName && fread(entryName, 1, n, f) == n
				&& memcmp(entryName, name, n) == 0) {
			if (le16(e + 10) != 0) return 0;
			unsigned char l[30];
			if (fseek(f, le32(e + 42), SEEK_SET) != 0 || fread(l, 1, 30, f) != 30) return 0;
			return fseek(f, le16(l + 26) + le16(l + 28), SEEK_CUR) == 0;
		}
		dir += 46 + n + extra + comment;
	}
	return 0;
}

static jint textureSize(const char *name) {
	FILE *f = NULL;
	jint size = 0;
	if (strncmp(name, "assets://", 9) == 0) {
		char path[1024];
		const char *asset = name + 9;
		if (resourcePath == NULL) return 0;
		snprintf(path, sizeof path, "%s/%s", resourcePath, asset);
		if ((f = fopen(path, "rb")) == NULL && (f = fopen(resourcePath, "rb")) != NULL) {
			snprintf(path, sizeof path, "assets/%s", asset);
			if (!seekZipEntry(f, path)) { fclose(f); return 0; }
		}
	} else if (strncmp(name, "file://", 7) == 0) {
		f = fopen(name + 7, "rb");
	} else if (name[0] == '/') {
		f = fopen(name, "rb");
	}
	if (f != NULL) {
		size = imageSize(f);
		fclose(f);
	}
	return size;
}

static void readConfig(JNIEnv *env, Renderer *r, jobject config) {
	if (config == NULL) return;
	jclass c = (*env)->GetObjectClass(env, config);
	jfieldID id = (*env)->GetFieldID(env, c, "brightness", "F");
	if (id != NULL) r->brightness = (*env)->GetFloatField(env, config, id);
	else (*env)->ExceptionClear(env);
}

#define R(h) ((Renderer *) (intptr_t) (h))
#define WR(name) Java_com_oblatia_wallpapers_base_WallpaperRenderer_##name

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_App_nInitAppEnv(JNIEnv *env, jclass c, jstring res,
		jstring cache, jint dpi, jint statusBar) {
	free(resourcePath);
	free(cachePath);
	resourcePath = dupString(env, res);
	cachePath = dupString(env, cache);
	logf_("init: resources=%s cache=%s dpi=%d statusBar=%d", resourcePath ? resourcePath : "(none)",
			cachePath ? cachePath : "(none)", dpi, statusBar);
}

JNIEXPORT jlong JNICALL WR(nInit)(JNIEnv *env, jclass c, jboolean preview, jboolean lowPriority, jobject config) {
	Renderer *r = calloc(1, sizeof(Renderer));
	if (r == NULL) return 0;
	r->preview = preview;
	r->lowPriority = lowPriority;
	readConfig(env, r, config);
	logf_("renderer %p created: preview=%d lowPriority=%d brightness=%.2f", (void *) r, preview, lowPriority,
			r->brightness);
	return (jlong) (intptr_t) r;
}

JNIEXPORT jint JNICALL WR(nGetCpuCores)(JNIEnv *env, jclass c, jlong h) {
	long n = sysconf(_SC_NPROCESSORS_ONLN);
	return n > 0 ? (jint) n : 1;
}

JNIEXPORT void JNICALL WR(nConfigChanged)(JNIEnv *env, jclass c, jlong h, jobject config) {
	pthread_mutex_lock(&lock);
	readConfig(env, R(h), config);
	pthread_mutex_unlock(&lock);
	logf_("renderer %p config changed", (void *) R(h));
}

JNIEXPORT void JNICALL WR(nResize)(JNIEnv *env, jclass c, jlong h, jint w, jint ht, jint vw, jint vh,
		jboolean portrait) {
	Renderer *r = R(h);
	pthread_mutex_lock(&lock);
	r->width = w; r->height = ht; r->virtualWidth = vw; r->virtualHeight = vh; r->portrait = portrait;
	pthread_mutex_unlock(&lock);
	logf_("renderer %p resized %dx%d virtual %dx%d portrait=%d", (void *) r, w, ht, vw, vh, portrait);
}

JNIEXPORT void JNICALL WR(nOffsetsChanged)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jfloat xs,
		jfloat ys, jint xp, jint yp) {
	pthread_mutex_lock(&lock);
	R(h)->xOffset = x;
	R(h)->yOffset = y;
	pthread_mutex_unlock(&lock);
	logf_("renderer %p offsets %.2f,%.2f steps %.2f,%.2f pixels %d,%d", (void *) R(h), x, y, xs, ys, xp, yp);
}

JNIEXPORT void JNICALL WR(nOrientationChanged)(JNIEnv *env, jclass c, jlong h, jfloat pitch, jfloat yaw,
		jfloat roll) {
	pthread_mutex_lock(&lock);
	R(h)->pitch = pitch; R(h)->yaw = yaw; R(h)->roll = roll;
	pthread_mutex_unlock(&lock);
	logf_("renderer %p orientation pitch=%.2f yaw=%.2f roll=%.2f", (void *) R(h), pitch, yaw, roll);
}

JNIEXPORT jint JNICALL WR(nRender)(JNIEnv *env, jclass c, jlong h) {
	pthread_mutex_lock(&lock);
	R(h)->frames++;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL WR(nPause)(JNIEnv *env, jclass c, jlong h) {
	R(h)->paused = JNI_TRUE;
	logf_("renderer %p paused after %ld frames", (void *) R(h), R(h)->frames);
}

JNIEXPORT void JNICALL WR(nResume)(JNIEnv *env, jclass c, jlong h) {
	R(h)->paused = JNI_FALSE;
	logf_("renderer %p resumed", (void *) R(h));
}

JNIEXPORT void JNICALL WR(nTouchEvent)(JNIEnv *env, jclass c, jlong h, jint action, jint x, jint y, jfloat vx,
		jfloat vy) {
	pthread_mutex_lock(&lock);
	R(h)->touchAction = action; R(h)->touchX = x; R(h)->touchY = y;
	pthread_mutex_unlock(&lock);
	logf_("renderer %p touch %d at %d,%d velocity %.0f,%.0f", (void *) R(h), action, x, y, vx, vy);
}

JNIEXPORT jint JNICALL WR(nSetTexture)(JNIEnv *env, jclass c, jlong h, jint slot, jint bitmapSize, jstring file) {
	char *name = dupString(env, file);
	jint size = name != NULL ? textureSize(name) : 0;
	if (slot >= 0 && slot < 3) R(h)->textures[slot] = size;
	logf_("renderer %p texture %d (max %d) %s: %dx%d", (void *) R(h), slot, bitmapSize, name ? name : "(null)",
			(size >> 16) & 0xffff, size & 0xffff);
	free(name);
	return size;
}

JNIEXPORT void JNICALL WR(nEGLContextCreated)(JNIEnv *env, jclass c, jlong h) {
	R(h)->contextCreated = JNI_TRUE;
	logf_("renderer %p context created", (void *) R(h));
}

JNIEXPORT void JNICALL WR(nEGLContextDestroy)(JNIEnv *env, jclass c, jlong h, jboolean needRelease) {
	R(h)->contextCreated = JNI_FALSE;
	R(h)->surfaceCreated = JNI_FALSE;
	logf_("renderer %p context destroyed", (void *) R(h));
}

JNIEXPORT void JNICALL WR(nEGLSurfaceCreated)(JNIEnv *env, jclass c, jlong h) {
	R(h)->surfaceCreated = JNI_TRUE;
	logf_("renderer %p surface created", (void *) R(h));
}

JNIEXPORT void JNICALL WR(nEGLSurfaceDestroy)(JNIEnv *env, jclass c, jlong h) {
	R(h)->surfaceCreated = JNI_FALSE;
	logf_("renderer %p surface destroyed", (void *) R(h));
}

JNIEXPORT jboolean JNICALL WR(nIsEGLStuffLoaded)(JNIEnv *env, jclass c, jlong h) {
	return R(h)->contextCreated && R(h)->surfaceCreated;
}

JNIEXPORT void JNICALL WR(nRelease)(JNIEnv *env, jclass c, jlong h) {
	logf_("renderer %p released after %ld frames", (void *) R(h), R(h)->frames);
	free(R(h));
}

JNIEXPORT jint JNICALL Java_com_oblatia_wallpapers_utils_NativeLogCollector_nSaveInternalLog(JNIEnv *env, jclass c,
		jstring path) {
	char *p = dupString(env, path);
	FILE *f = p != NULL ? fopen(p, "w") : NULL;
	free(p);
	if (f == NULL) return 0;
	pthread_mutex_lock(&lock);
	int first = logCount > LOG_LINES ? logCount - LOG_LINES : 0, n = logCount - first;
	for (int i = first; i < logCount; i++) fprintf(f, "%s\n", logLines[i % LOG_LINES]);
	pthread_mutex_unlock(&lock);
	fclose(f);
	return n;
}
