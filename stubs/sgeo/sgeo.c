/*
 * Stand-in for libsgeo, the native library that GeoPhotoManager loads with
 * System.loadLibrary("sgeo"); the real one is outside code that cannot be had.
 * The Maven build compiles this file with gcc into target/native/libsgeo.so.
 * Each native method of GeoPhotoManager is forwarded to sgeo.GeoPhotoStore
 * (stubs/sgeo/GeoPhotoStore.java), which keeps the GeoPhoto fields inside the
 * JPEG file itself.
 */
#include <jni.h>

#define PHOTO "Ljava/lang/Object;"
#define PATH "Ljava/lang/String;"

static jclass store(JNIEnv *env, const char *name, const char *sig, jmethodID *m)
{
	jclass c = (*env)->FindClass(env, "sgeo/GeoPhotoStore");
	if (c == NULL)
		return NULL;
	*m = (*env)->GetStaticMethodID(env, c, name, sig);
	return (*m == NULL) ? NULL : c;
}

JNIEXPORT void JNICALL Java_ru_zalritia_android_geocam_GeoPhotoManager_read(
		JNIEnv *env, jclass cls, jstring path, jobject pht)
{
	jmethodID m;
	jclass c = store(env, "read", "(" PATH PHOTO ")V", &m);
	if (c != NULL)
		(*env)->CallStaticVoidMethod(env, c, m, path, pht);
}

JNIEXPORT jboolean JNICALL Java_ru_zalritia_android_geocam_GeoPhotoManager_write(
		JNIEnv *env, jclass cls, jstring path, jobject pht)
{
	jmethodID m;
	jclass c = store(env, "write", "(" PATH PHOTO ")Z", &m);
	if (c == NULL)
		return JNI_FALSE;
	return (*env)->CallStaticBooleanMethod(env, c, m, path, pht);
}

JNIEXPORT void JNICALL Java_ru_zalritia_android_geocam_GeoPhotoManager_writeComment(
		JNIEnv *env, jclass cls, jstring path, jstring comment)
{
	jmethodID m;
	jclass c = store(env, "writeComment", "(" PATH PATH ")V", &m);
	if (c != NULL)
		(*env)->CallStaticVoidMethod(env, c, m, path, comment);
}

JNIEXPORT void JNICALL Java_ru_zalritia_android_geocam_GeoPhotoManager_writeUData(
		JNIEnv *env, jclass cls, jstring path, jobject pht, jboolean saveToGPS)
{
	jmethodID m;
	jclass c = store(env, "writeUData", "(" PATH PHOTO "Z)V", &m);
	if (c != NULL)
		(*env)->CallStaticVoidMethod(env, c, m, path, pht, saveToGPS);
}

JNIEXPORT void JNICALL Java_ru_zalritia_android_geocam_GeoPhotoManager_writePolygonData(
		JNIEnv *env, jclass cls, jstring path, jobject pht)
{
	jmethodID m;
	jclass c = store(env, "writePolygonData", "(" PATH PHOTO ")V", &m);
	if (c != NULL)
		(*env)->CallStaticVoidMethod(env, c, m, path, pht);
}
