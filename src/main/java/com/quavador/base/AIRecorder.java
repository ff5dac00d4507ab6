package com.quavador.base;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone, 16 kHz mono 16-bit, into a WAV file on its own thread, at most 6 s.
 * The callback hears onStarted, onData for each buffer read, and onStopped once the file is
 * complete; stop() waits for that, and does nothing when no recording runs.
 */
public class AIRecorder {
	private static String tag = "AIRecorder";
	private static final int SAMPLE_RATE = 16000;
	private static final int MAX_BYTES = SAMPLE_RATE * 2 * 6;

	private Thread thread = null;
	private volatile boolean running = false;

	public synchronized void start(final String wavPath, final Callback callback) {
		stop();
		final int bufferSize = Math.max(3200,
				AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		running = true;
		thread = new Thread(new Runnable() {
			public void run() {
				record(wavPath, bufferSize, callback);
			}
		});
		thread.start();
	}

	public synchronized void stop() {
		running = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	private void record(String wavPath, int bufferSize, Callback callback) {
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		File file = new File(wavPath);
		file.getParentFile().mkdirs();
		try {
			RandomAccessFile wav = new RandomAccessFile(file, "rw");
			wav.setLength(0);
			wav.write(new byte[44]);
			audioRecord.startRecording();
			callback.onStarted();
			byte[] buffer = new byte[bufferSize];
			int total = 0;
			while (running) {
				if (total >= MAX_BYTES) {
					Thread.sleep(10); // full: wait for stop
					continue;
				}
				int size = audioRecord.read(buffer, 0, Math.min(buffer.length, MAX_BYTES - total));
				if (size > 0) {
					wav.write(buffer, 0, size);
					total += size;
					callback.onData(buffer, size);
				}
			}
			audioRecord.stop();
			wav.seek(0);
			wav.write(wavHeader(total));
			wav.close();
		} catch (IOException | InterruptedException e) {
			Log.d(tag, "recording failed: " + e);
		} finally {
			audioRecord.release();
		}
		callback.onStopped();
	}

	private static byte[] wavHeader(int dataSize) {
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		putInt(h, 4, 36 + dataSize);
		put(h, 8, "WAVEfmt ");
		putInt(h, 16, 16); // fmt chunk size
		putInt(h, 20, 1 | (1 << 16)); // PCM, mono
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, SAMPLE_RATE * 2); // bytes per second
		putInt(h, 32, 2 | (16 << 16)); // block align, bits per sample
		put(h, 36, "data");
		putInt(h, 40, dataSize);
		return h;
	}

	private static void put(byte[] h, int at, String text) {
		for (int i = 0; i < text.length(); i++) {
			h[at + i] = (byte) text.charAt(i);
		}
	}

	private static void putInt(byte[] h, int at, int value) {
		for (int i = 0; i < 4; i++) {
			h[at + i] = (byte) (value >> (8 * i));
		}
	}

	public interface Callback {
		void onStarted();

		void onData(byte[] buffer, int size);

		void onStopped();
	}
}
