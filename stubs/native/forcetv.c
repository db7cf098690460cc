/*
 * Stand-in for the ForceTV P2P engine's native library (not this project's code).
 * It holds only the natives com.drarilin.android.ForceTV declares: start() listens on
 * 127.0.0.1:port and answers every request (cmd.xml commands and the channel stream) with a
 * short 200 reply; stop() closes it. No P2P network is joined.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static int server = -1;

static void *serve(void *arg)
{
    int fd = (int)(long)arg;
    const char *reply = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok";
    char buf[4096];
    int c;
    while ((c = accept(fd, NULL, NULL)) >= 0) {
        if (read(c, buf, sizeof buf) > 0)
            write(c, reply, strlen(reply));
        close(c);
    }
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_start(JNIEnv *env, jobject self, jint port, jint size)
{
    struct sockaddr_in addr;
    pthread_t thread;
    int one = 1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0)
        return -1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons(port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *)&addr, sizeof addr) < 0 || listen(fd, 16) < 0) {
        close(fd);
        return -1;
    }
    server = fd;
    pthread_create(&thread, NULL, serve, (void *)(long)fd);
    pthread_detach(thread);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_stop(JNIEnv *env, jclass cls)
{
    if (server >= 0) {
        shutdown(server, SHUT_RDWR);
        close(server);
        server = -1;
    }
    return 0;
}
