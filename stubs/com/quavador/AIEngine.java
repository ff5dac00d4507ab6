/*
 * Keeps sessions in a static map keyed by handle; start resets a session, feed reads little-endian
 * 16-bit samples into 320-sample frames and counts those whose RMS exceeds 1000, and stop passes
 * {"result":{"overall":N}}, N the rounded voiced share of full frames, to the callback on a new
 * thread. A trailing odd byte and a partial last frame are never counted.
 */
package com.quavador;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native speech-scoring engine and its cloud, which can't be had here. It keeps
 * no key and reaches no server: it scores the 16-bit audio fed to it by the share of 20 ms frames
 * that are voiced (loud enough), 0 to 100, and answers {"result":{"overall":N}} through the
 * callback on its own thread, as the engine does.
 */
public class AIEngine {
	public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
	public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;
	public static final int AIENGINE_OPT_GET_VERSION = 1;

	private static final int FRAME = 320;
	private static final double VOICED_RMS = 1000;
	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();

	public interface aiengine_callback {
		int run(byte[] id, int type, byte[] data, int size);
	}

	private static class Session {
		aiengine_callback callback;
		byte[] id;
		int frames, voiced, inFrame;
		double energy;
	}

	public static int aiengine_get_device_id(byte[] buf, Context context) {
		return copy(context.getPackageName(), buf);
	}

	public static long aiengine_new(String cfg, Context context) {
		long handle = nextHandle.getAndIncrement();
		sessions.put(handle, new Session());
		return handle;
	}

	public static int aiengine_delete(long engine) {
		return sessions.remove(engine) == null ? -1 : 0;
	}

	public static int aiengine_opt(long engine, int opt, byte[] data, int size) {
		return opt == AIENGINE_OPT_GET_VERSION ? copy("stand-in 1.0", data) : -1;
	}

	public static int aiengine_start(long engine, String params, byte[] id, aiengine_callback callback) {
		Session s = sessions.get(engine);
		if (s == null) {
			return -1;
		}
		synchronized (s) {
			s.callback = callback;
			s.id = id.clone();
			s.frames = s.voiced = s.inFrame = 0;
			s.energy = 0;
		}
		return 0;
	}

	public static int aiengine_feed(long engine, byte[] data, int size) {
		Session s = sessions.get(engine);
		if (s == null) {
			return -1;
		}
		synchronized (s) {
			for (int i = 0; i + 1 < size; i += 2) {
				int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
				s.energy += (double) sample * sample;
				if (++s.inFrame == FRAME) {
					s.frames++;
					if (Math.sqrt(s.energy / FRAME) > VOICED_RMS) {
						s.voiced++;
					}
					s.inFrame = 0;
					s.energy = 0;
				}
			}
		}
		return 0;
	}

	public static int aiengine_stop(long engine) {
		final Session s = sessions.get(engine);
		if (s == null || s.callback == null) {
			return -1;
		}
		final int overall;
		final aiengine_callback callback;
		synchronized (s) {
			overall = s.frames == 0 ? 0 : Math.round(100f * s.voiced / s.frames);
			callback = s.callback;
			s.callback = null;
		}
		new Thread(new Runnable() {
			public void run() {
				byte[] json = ("{\"result\":{\"overall\":" + overall + "}}").getBytes();
				callback.run(s.id, AIENGINE_MESSAGE_TYPE_JSON, json, json.length);
			}
		}).start();
		return 0;
	}

	private static int copy(String text, byte[] buf) {
		byte[] bytes = text.getBytes();
		int n = Math.min(bytes.length, buf.length);
		System.arraycopy(bytes, 0, buf, 0, n);
		return n;
	}
}
