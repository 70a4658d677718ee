/*
 * ffmpegutils: the app's JNI decoder for MainActivity. openFile opens a video with FFmpeg and
 * readies the decoder of its video stream; each drawFrame decodes the next frame, scales it to the
 * bitmap's size and writes it through Bitmap.setPixels. Past the last frame the bitmap is left as
 * it is.
 */
#include <jni.h>
#include <stdlib.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>

static AVFormatContext *format;
static AVCodecContext *decoder;
static AVFrame *frame;
static AVPacket *packet;
static struct SwsContext *scaler;
static int stream;

JNIEXPORT void JNICALL Java_com_lorvivio_ffmpegsample_MainActivity_openFile(JNIEnv *env, jclass cls, jstring path)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	const AVCodec *codec;

	avcodec_free_context(&decoder);
	avformat_close_input(&format);
	if (!frame) {
		frame = av_frame_alloc();
		packet = av_packet_alloc();
	}
	if (avformat_open_input(&format, file, NULL, NULL) == 0
			&& avformat_find_stream_info(format, NULL) >= 0
			&& (stream = av_find_best_stream(format, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0)) >= 0) {
		decoder = avcodec_alloc_context3(codec);
		avcodec_parameters_to_context(decoder, format->streams[stream]->codecpar);
		if (avcodec_open2(decoder, codec, NULL) < 0)
			avcodec_free_context(&decoder);
	}
	(*env)->ReleaseStringUTFChars(env, path, file);
}

/* Decodes the next frame into frame; 0 past the last one or when no file is open. */
static int nextFrame(void)
{
	int ret;

	while (decoder && (ret = avcodec_receive_frame(decoder, frame)) != 0) {
		if (ret != AVERROR(EAGAIN))
			return 0;
		if (av_read_frame(format, packet) < 0) {
			avcodec_send_packet(decoder, NULL);
			continue;
		}
		if (packet->stream_index == stream)
			avcodec_send_packet(decoder, packet);
		av_packet_unref(packet);
	}
	return decoder != NULL;
}

JNIEXPORT void JNICALL Java_com_lorvivio_ffmpegsample_MainActivity_drawFrame(JNIEnv *env, jclass cls, jobject bitmap)
{
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	int width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	int height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	jint *pixels;
	jintArray array;
	uint8_t *planes[4] = { NULL };
	int strides[4] = { width * 4 };

	if (!nextFrame())
		return;
	scaler = sws_getCachedContext(scaler, frame->width, frame->height, frame->format,
			width, height, AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
	pixels = malloc((size_t) width * height * sizeof(jint));
	planes[0] = (uint8_t *) pixels;
	sws_scale(scaler, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, planes, strides);
	array = (*env)->NewIntArray(env, width * height);
	(*env)->SetIntArrayRegion(env, array, 0, width * height, pixels);
	free(pixels);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
			array, 0, width, 0, 0, width, height);
	(*env)->DeleteLocalRef(env, array);
}
