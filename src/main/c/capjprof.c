/* Native part of dk.almeren.tc.JProf: the CPU time of the calling thread in microseconds. */
#include <jni.h>
#include <time.h>

JNIEXPORT jlong JNICALL Java_dk_almeren_tc_JProf_getCurrentThreadCpuTime(JNIEnv *env, jclass cls)
{
  struct timespec ts;
  if (clock_gettime(CLOCK_THREAD_CPUTIME_ID, &ts) != 0)
    return 0;
  return (jlong) ts.tv_sec * 1000000L + ts.tv_nsec / 1000L;
}
