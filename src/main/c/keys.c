/* Native library "keys": hands VolleyApi the Base64 text of the API key sent as x-api-key.
 * The key is the one the backend stand-in in stubs/ expects. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zenvavik_kubertime_utils_VolleyApi_getMyApiKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "a3ViZXJ0aW1lLWxvY2FsLWJhY2tlbmQ=");
}
