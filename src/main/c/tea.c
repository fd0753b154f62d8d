/* TEA (32 rounds) over the bytes the SDK's Tea class passes: 8-byte blocks as two big-endian
   32-bit words, 16-byte key as four; a tail shorter than a block is copied unchanged. */
#include <jni.h>
#include <stdint.h>

#define DELTA 0x9E3779B9u

static uint32_t get32(const jbyte *p) {
    return (uint32_t)(uint8_t)p[0] << 24 | (uint32_t)(uint8_t)p[1] << 16 | (uint32_t)(uint8_t)p[2] << 8 | (uint8_t)p[3];
}

static void put32(jbyte *p, uint32_t v) {
    p[0] = (jbyte)(v >> 24); p[1] = (jbyte)(v >> 16); p[2] = (jbyte)(v >> 8); p[3] = (jbyte)v;
}

static jbyteArray run(JNIEnv *env, jbyteArray val, jbyteArray key, int encode) {
    if (val == NULL || key == NULL || (*env)->GetArrayLength(env, key) < 16) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, ex, "TEA needs data and a 16-byte key");
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, val);
    jbyte kb[16], *d = (*env)->GetByteArrayElements(env, val, NULL);
    (*env)->GetByteArrayRegion(env, key, 0, 16, kb);
    uint32_t k[4] = {get32(kb), get32(kb + 4), get32(kb + 8), get32(kb + 12)};
    jbyteArray out = (*env)->NewByteArray(env, n);
    for (jsize i = 0; i + 8 <= n; i += 8) {
        uint32_t v0 = get32(d + i), v1 = get32(d + i + 4), sum = encode ? 0 : DELTA * 32;
        for (int r = 0; r < 32; r++) {
            if (encode) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
            } else {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
                sum -= DELTA;
            }
        }
        put32(d + i, v0);
        put32(d + i + 4, v1);
    }
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, n, d);
    (*env)->ReleaseByteArrayElements(env, val, d, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelmefen_sdk_bluetooth_Tea_encode(JNIEnv *env, jobject self, jbyteArray val, jbyteArray key) {
    return run(env, val, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_pelmefen_sdk_bluetooth_Tea_decode(JNIEnv *env, jobject self, jbyteArray val, jbyteArray key) {
    return run(env, val, key, 0);
}
