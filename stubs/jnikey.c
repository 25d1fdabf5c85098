/*
 * Stand-in for the native key library behind com.utils.JniUtils.getkey(): it returns the key
 * that the setting RALLEVIK_KEY (an environment variable) gives, and "" when none is set.
 * No key is written here.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_utils_JniUtils_getkey(JNIEnv *env, jclass cls)
{
	const char *key = getenv("RALLEVIK_KEY");
	return (*env)->NewStringUTF(env, key ? key : "");
}
