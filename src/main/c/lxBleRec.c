/*
 * lxBleRec: trip record files for com.velbeRel.lxMjxCarPro.
 *
 * File layout, all numbers little-endian:
 *   "LXREC1\0\0"                8 bytes
 *   header length n             uint32
 *   header                      n bytes, the header string in JNI (modified) UTF-8
 *   points, 32 bytes each       int64 pts (ms), double lat, double lon, double speed (cm/s)
 * The point count follows from the file size, so a file cut short keeps its whole points.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

static const char MAGIC[8] = "LXREC1";
#define ITEM_SIZE 32

typedef struct { FILE *fp; } Recorder;

static void put64(unsigned char *p, uint64_t v) { for (int i = 0; i < 8; i++) p[i] = (unsigned char)(v >> (8 * i)); }
static uint64_t get64(const unsigned char *p) { uint64_t v = 0; for (int i = 7; i >= 0; i--) v = (v << 8) | p[i]; return v; }
static void putd(unsigned char *p, double d) { uint64_t v; memcpy(&v, &d, 8); put64(p, v); }
static double getd(const unsigned char *p) { uint64_t v = get64(p); double d; memcpy(&d, &v, 8); return d; }

/* Opens path and reads the magic and the header; returns the file positioned at the points, or NULL. */
static FILE *openRecord(JNIEnv *env, jstring path, char **head, uint32_t *headLen)
{
    if (path == NULL) return NULL;
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL) return NULL;
    FILE *fp = fopen(cpath, "rb");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (fp == NULL) return NULL;
    unsigned char buf[12];
    if (fread(buf, 1, 12, fp) == 12 && memcmp(buf, MAGIC, 8) == 0) {
        uint32_t n = buf[8] | buf[9] << 8 | buf[10] << 16 | (uint32_t)buf[11] << 24;
        char *h = n < 0x1000000 ? malloc(n + 1) : NULL;
        if (h != NULL && fread(h, 1, n, fp) == n) {
            h[n] = 0;
            *head = h;
            *headLen = n;
            return fp;
        }
        free(h);
    }
    fclose(fp);
    return NULL;
}

static void closeFile(Recorder *rec)
{
    if (rec->fp != NULL) { fclose(rec->fp); rec->fp = NULL; }
}

JNIEXPORT jlong JNICALL Java_com_velbeRel_lxMjxCarPro_ntvCreateRecord(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Recorder));
}

JNIEXPORT void JNICALL Java_com_velbeRel_lxMjxCarPro_ntvDestoryRecord(JNIEnv *env, jclass cls, jlong h)
{
    Recorder *rec = (Recorder *)(intptr_t)h;
    if (rec == NULL) return;
    closeFile(rec);
    free(rec);
}

JNIEXPORT jint JNICALL Java_com_velbeRel_lxMjxCarPro_ntvStartRecord(JNIEnv *env, jclass cls, jlong h, jstring info, jstring path)
{
    Recorder *rec = (Recorder *)(intptr_t)h;
    if (rec == NULL || info == NULL || path == NULL) return -1;
    closeFile(rec);
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL) return -1;
    rec->fp = fopen(cpath, "wb");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (rec->fp == NULL) return -1;

    const char *head = (*env)->GetStringUTFChars(env, info, NULL);
    if (head == NULL) { closeFile(rec); return -1; }
    uint32_t n = (uint32_t)strlen(head);
    unsigned char len[4] = { n & 0xFF, n >> 8 & 0xFF, n >> 16 & 0xFF, n >> 24 & 0xFF };
    int ok = fwrite(MAGIC, 1, 8, rec->fp) == 8 && fwrite(len, 1, 4, rec->fp) == 4 && fwrite(head, 1, n, rec->fp) == n;
    (*env)->ReleaseStringUTFChars(env, info, head);
    if (!ok) { closeFile(rec); return -1; }
    return (jint)n;
}

JNIEXPORT jint JNICALL Java_com_velbeRel_lxMjxCarPro_ntvDataRecord(JNIEnv *env, jclass cls, jlong h, jobject it)
{
    Recorder *rec = (Recorder *)(intptr_t)h;
    if (rec == NULL || rec->fp == NULL || it == NULL) return -1;
    jclass ic = (*env)->GetObjectClass(env, it);
    jfieldID fPts = (*env)->GetFieldID(env, ic, "pts", "J");
    jfieldID fLat = (*env)->GetFieldID(env, ic, "lat", "D");
    jfieldID fLon = (*env)->GetFieldID(env, ic, "lon", "D");
    jfieldID fSpd = (*env)->GetFieldID(env, ic, "speed", "D");
    if (fPts == NULL || fLat == NULL || fLon == NULL || fSpd == NULL) return -1;
    unsigned char buf[ITEM_SIZE];
    put64(buf, (uint64_t)(*env)->GetLongField(env, it, fPts));
    putd(buf + 8, (*env)->GetDoubleField(env, it, fLat));
    putd(buf + 16, (*env)->GetDoubleField(env, it, fLon));
    putd(buf + 24, (*env)->GetDoubleField(env, it, fSpd));
    return fwrite(buf, 1, ITEM_SIZE, rec->fp) == ITEM_SIZE ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_velbeRel_lxMjxCarPro_ntvStopRecord(JNIEnv *env, jclass cls, jlong h)
{
    Recorder *rec = (Recorder *)(intptr_t)h;
    if (rec != NULL) closeFile(rec);
}

JNIEXPORT jboolean JNICALL Java_com_velbeRel_lxMjxCarPro_ntvRecordState(JNIEnv *env, jclass cls, jlong h)
{
    Recorder *rec = (Recorder *)(intptr_t)h;
    return rec != NULL && rec->fp != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_velbeRel_lxMjxCarPro_ntvDcRecordHead(JNIEnv *env, jclass cls, jstring path)
{
    char *head; uint32_t n;
    FILE *fp = openRecord(env, path, &head, &n);
    if (fp == NULL) return NULL;
    fclose(fp);
    jstring r = (*env)->NewStringUTF(env, head);
    free(head);
    return r;
}

JNIEXPORT jobject JNICALL Java_com_velbeRel_lxMjxCarPro_ntvDcRecord(JNIEnv *env, jclass cls, jstring path)
{
    char *head; uint32_t n;
    FILE *fp = openRecord(env, path, &head, &n);
    if (fp == NULL) return NULL;
    jobject result = NULL;
    long start = ftell(fp), end = (fseek(fp, 0, SEEK_END) == 0) ? ftell(fp) : -1;
    jclass dc = (*env)->FindClass(env, "com/velbeRel/lxMjxCarPro$RecordData");
    jclass ic = dc ? (*env)->FindClass(env, "com/velbeRel/lxMjxCarPro$RecordItem") : NULL;
    jmethodID dInit = ic ? (*env)->GetMethodID(env, dc, "<init>", "()V") : NULL;
    jmethodID iInit = dInit ? (*env)->GetMethodID(env, ic, "<init>", "(JDDD)V") : NULL;
    jfieldID fHead = iInit ? (*env)->GetFieldID(env, dc, "headJson", "Ljava/lang/String;") : NULL;
    jfieldID fList = fHead ? (*env)->GetFieldID(env, dc, "list", "[Lcom/velbeRel/lxMjxCarPro$RecordItem;") : NULL;
    if (fList != NULL && end >= start && fseek(fp, start, SEEK_SET) == 0) {
        jsize count = (jsize)((end - start) / ITEM_SIZE);
        jobjectArray list = (*env)->NewObjectArray(env, count, ic, NULL);
        unsigned char buf[ITEM_SIZE];
        jsize i = 0;
        for (; list != NULL && i < count && fread(buf, 1, ITEM_SIZE, fp) == ITEM_SIZE; i++) {
            jobject item = (*env)->NewObject(env, ic, iInit, (jlong)get64(buf), getd(buf + 8), getd(buf + 16), getd(buf + 24));
            if (item == NULL) break;
            (*env)->SetObjectArrayElement(env, list, i, item);
            (*env)->DeleteLocalRef(env, item);
        }
        jstring js = (list != NULL && i == count) ? (*env)->NewStringUTF(env, head) : NULL;
        result = js ? (*env)->NewObject(env, dc, dInit) : NULL;
        if (result != NULL) {
            (*env)->SetObjectField(env, result, fHead, js);
            (*env)->SetObjectField(env, result, fList, list);
        }
    }
    fclose(fp);
    free(head);
    return result;
}
