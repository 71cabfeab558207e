/*
 * Plays an AMR-WB file on a background thread. start starts the shared AudioTrack, opens the file
 * and launches a thread running decodeAndPlay. That method decodes each frame through AmrDecoder,
 * using the native handle made in the constructor, and writes 640 bytes of 16 kHz mono 16-bit PCM
 * per frame to the track. mRunning is the shared stop flag: stop clears it and joins the thread,
 * whose finally block runs cleanup to stop the track and close both streams.
 */
package com.sydatec.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 类似于单例的东西
 */
public class AudioDecoder {
	private long mHandle;
	private volatile Boolean mRunning = false;
	private int mDecibel;
	private AudioTrack mAudioTrack;
	private AudioListener mListener;
	private BufferedInputStream mInputStream;
	private FileInputStream mFileStream;
	private Thread mThread;
	/**
	 * Scale so the full 16-bit range maps to 120: 20*log10(65535) is about 96.3, giving a ratio
	 * near 1.246.
	 */
	private double mRatioDB = 120 / (20 * Math.log10(Short.MAX_VALUE * 2 + 1));

	/**
	 * Indexed by the 4-bit mode field of each frame's header byte to get how many payload bytes
	 * follow it; a 0 entry means nothing more is read.
	 */
	private byte block_size[] = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0 };

	private AudioDecoder() {
		mHandle = AmrDecoder.init();
		int sampleRate = 16000;
		int bufferSize =
				AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		mRunning = false;
	}

	/**
	 * 清除资源
	 */
	private void cleanup() {
		mRunning = false;
		mDecibel = 0;
		try {
			if (mAudioTrack != null) {
				mAudioTrack.stop();
			}
			if (mFileStream != null) {
				mFileStream.close();
				mFileStream = null;
			}
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取音频播放单实例
	 * 单例模式的经典写法：双重检验
	 */
	private static AudioDecoder mInstance = null;

	public static AudioDecoder getInstance() {
		if (mInstance == null) {//第一次检验
			synchronized (AudioDecoder.class) {//锁
				if (mInstance == null) //第二次检验
				{
					mInstance = new AudioDecoder();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 音频解码和播放
	 */
	public void decodeAndPlay() {
		try {
			// Byte count taken up front; the loop stops when position reaches it, or earlier on a
			// short read.
			int fileSize = mInputStream.available();
			String header = "#!AMR-WB\n";
			// 跳过文件头
			mInputStream.skip(header.getBytes().length);
			// The 9-byte header is skipped without checking what it contains.
			int position = header.getBytes().length;

			byte buffer[] = new byte[64];
			byte buffer_pcm[] = new byte[640];

			int readDataSize = 0;
			while (position < fileSize) {
				readDataSize = mInputStream.read(buffer, 0, 1);
				if (1 != readDataSize) {
					break;
				}
				position += 1;

				// Bits 3 to 6 of the header byte; e.g. 0x44 gives (68 >> 3) & 15 = 8, so 60 bytes
				// are read into buffer[1..60], which fits in 64.
				int modeRead = (buffer[0] >> 3) & 0x0F;
				int frameSize = block_size[modeRead];
				readDataSize = mInputStream.read(buffer, 1, frameSize);
				if (frameSize != readDataSize) {
					break;
				}
				position += frameSize;
				// read finish, let's decode and play
				AmrDecoder.decode(mHandle, buffer, buffer_pcm);

				if (frameSize > 0) {
					// First PCM sample, little-endian; a zero sample makes log10 return -Infinity,
					// which the int cast and Math.max turn into 0.
					int value = buffer_pcm[1] << 8 | buffer_pcm[0] & 0xFF;
					mDecibel = Math.max(0, (int) (20 * Math.log10(Math.abs((short) value)) * mRatioDB));
				}

				mAudioTrack.write(buffer_pcm, 0, buffer_pcm.length);
				// Checked only after the frame is written, so after stop at most one more frame
				// reaches the track.
				if (!mRunning) {
					break;
				}
			}
			// Reached on normal end or after stop, but not when an exception is thrown.
			if (null != mListener) {
				mListener.end();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cleanup();
		}
	}

	/**
	 * 获取音量大小
	 */
	public int getDecibel() {
		return mDecibel;
	}

	/**
	 * 是否正在运行
	 */
	public boolean isRunning() {
		return (mRunning & (mThread != null));
	}

	/**
	 * 给观察者注册对象
	 */
	public void setListener(AudioListener listener) {
		mListener = listener;
	}

	/**
	 * 设置音量
	 * @param volume
	 */
	public int setVolume(float volume) {
		try {
			if (null == mAudioTrack) {
				return -1;
			}

			int result = mAudioTrack.setVolume(volume);

			if (AudioTrack.SUCCESS != result) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * 开始
	 * @param filePath
	 */
	public int start(String filePath) {
		if (mRunning) {
			return -1;
		}
		mDecibel = 0;
		File inputFile = new File(filePath);

		try {
			mAudioTrack.play();
			mFileStream = new FileInputStream(inputFile);
			mInputStream = new BufferedInputStream(mFileStream);
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					decodeAndPlay();
				}
			}, "Audio Play Thread");

			mRunning = true;
			mThread.start();
		} catch (Exception e) {
			// If the file cannot be opened, this stops the track already started above.
			cleanup();
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * 停止
	 */
	public void stop() {
		if (mRunning) {
			mRunning = false;
			try {
				if (mThread != null) {
					// The thread's finally block runs cleanup, so join returns with the streams
					// closed; the track itself is kept for the next start.
					mThread.join();
				}
			} catch (Exception e) {
				e.printStackTrace();
				cleanup();
			}
			mThread = null;
		}
	}
}
