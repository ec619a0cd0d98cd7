/*
 * Native half of aniPetFish: keeps a copy of the fish body's vertex buffer, which FishSprite2
 * fills with two vertices of x, y, z, u, v per body joint, and draws it as one textured triangle
 * strip with OpenGL ES 1.x. The buffer can be freed while drawing is paused; the next buffer that
 * is set makes it again.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <GLES/gl.h>

#define FLOATS_PER_VERTEX 5

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static GLfloat *vertices = NULL;
static jsize floatCount = 0;

/* Caller holds the lock. */
static void allocate(jsize count)
{
    free(vertices);
    vertices = (GLfloat *) calloc((size_t) count, sizeof(GLfloat));
    floatCount = vertices != NULL ? count : 0;
}

JNIEXPORT void JNICALL
Java_com_evtatro_anipet_aquarium_engine_aniPetFish_nativeCreate(JNIEnv *env, jclass cls, jint bufferSize)
{
    /* bufferSize segments have bufferSize + 1 joints of two vertices each. */
    pthread_mutex_lock(&lock);
    allocate((bufferSize + 1) * 2 * FLOATS_PER_VERTEX);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_evtatro_anipet_aquarium_engine_aniPetFish_nativeDestroy(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    free(vertices);
    vertices = NULL;
    floatCount = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_evtatro_anipet_aquarium_engine_aniPetFish_nativeSetVertexBuffer(JNIEnv *env, jclass cls, jfloatArray vbo)
{
    if (vbo == NULL) {
        return;
    }
    jsize count = (*env)->GetArrayLength(env, vbo);
    pthread_mutex_lock(&lock);
    if (vertices == NULL || floatCount != count) {
        allocate(count);
    }
    if (vertices != NULL) {
        (*env)->GetFloatArrayRegion(env, vbo, 0, count, vertices);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_evtatro_anipet_aquarium_engine_aniPetFish_nativeDrawElements(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (vertices != NULL && floatCount >= 4 * FLOATS_PER_VERTEX) {
        GLsizei stride = FLOATS_PER_VERTEX * sizeof(GLfloat);
        glVertexPointer(3, GL_FLOAT, stride, vertices);
        glTexCoordPointer(2, GL_FLOAT, stride, vertices + 3);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, floatCount / FLOATS_PER_VERTEX);
    }
    pthread_mutex_unlock(&lock);
}
