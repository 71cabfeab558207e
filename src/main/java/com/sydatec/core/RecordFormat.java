/*
 * Turns microphone PCM into a recording file in the format fileType picks. getAudioFile starts a
 * recording by resetting the shared buffers, and for AMR it also makes an encoder and writes the
 * header. writeAudioData then takes each captured chunk: it encodes AMR to the stream as frames
 * fill, and keeps WEM in memory for writeWemFile to write whole at the end. Every buffer and the
 * encoder handle are static, so one recording runs at a time.
 */
package com.sydatec.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音文件格式：0 为 AMR-WB（"#!AMR-WB\n" 加帧），1 为 WEM（RIFF WAVE，16 位单声道 PCM）
 */
public class RecordFormat {
    /** 每秒的数据字节数（16kHz 16 位单声道），WEM 时长 = 数据字节数 / bitPerSecond */
    public static float bitPerSecond = 16000 * 2;

    private static final byte[] AMR_HEADER = "#!AMR-WB\n".getBytes();
    private static final int AMR_MODE = 8;//23.85 kbit/s，每帧 61 字节
    private static final int AMR_FRAME_MS = 20;
    private static final int WEM_HEADER_SIZE = 44;

    /**
     * 0 until the first AMR recording; getAudioFile exits the old handle before creating the next.
     */
    private static long sAmrEncoder;
    /**
     * 640 = 320 samples x 2 bytes, which at 16 kHz is the 20 ms that AMR_FRAME_MS reports.
     */
    private static final byte[] sFramePcm = new byte[640];//一帧 20 毫秒的 PCM
    private static int sFramePcmSize;
    private static final ByteArrayOutputStream sWemData = new ByteArrayOutputStream();

    /**
     * 两种格式都是 16kHz，消除噪音按 16kHz 配置
     */
    public static int getSampleRateInHz(int fileType) {
        return 16000;
    }

    public static int getMinBufferSize(int fileType) {
        return AudioRecord.getMinBufferSize(getSampleRateInHz(fileType), AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public static AudioRecord getAudioRecord(int fileType) {
        return new AudioRecord(MediaRecorder.AudioSource.MIC, getSampleRateInHz(fileType),
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, getMinBufferSize(fileType));
    }

    /**
     * 新建输出文件（旧文件删除），AMR 先写文件头；之后的数据追加在后面
     */
    public static File getAudioFile(String filePath, int fileType) throws IOException {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // For WEM this only deletes; no new file is created here.
        file.delete();
        sFramePcmSize = 0;
        sWemData.reset();
        if (fileType == 0) {
            if (sAmrEncoder != 0) {
                AmrEncoder.exit(sAmrEncoder);
            }
            sAmrEncoder = AmrEncoder.init();
            FileOutputStream out = new FileOutputStream(file);
            out.write(AMR_HEADER);
            out.close();
        }
        return file;
    }

    /**
     * 写入录到的数据：AMR 每满 20 毫秒编码一帧写入文件，WEM 先留着，结束时由 writeWemFile 写入；
     * 回调返回 true 时录音已结束，不再写
     */
    public static void writeAudioData(int fileType, OutputStream out, byte[] pcm, int size, byte[] encodeBuffer,
                                      RecordCallback callback) {
        if (out == null) {
            return;
        }
        if (fileType == 1) {
            // WEM data only accumulates here; the callback gets the total bytes buffered so far.
            sWemData.write(pcm, 0, size);
            callback.onRecordWemTimeOut(sWemData.size());
            return;
        }
        try {
            for (int i = 0; i < size; ) {
                // Each pass copies what fits in the frame. E.g. with 200 bytes held and a
                // 1000-byte chunk, 440 bytes complete a frame that is encoded, then the other 560
                // wait for the next call.
                int n = Math.min(size - i, sFramePcm.length - sFramePcmSize);
                System.arraycopy(pcm, i, sFramePcm, sFramePcmSize, n);
                i += n;
                sFramePcmSize += n;
                if (sFramePcmSize == sFramePcm.length) {
                    sFramePcmSize = 0;
                    // encode fills encodeBuffer and returns the frame's length, so encodeBuffer
                    // must fit a whole encoded frame. The count is reset first so the next copy
                    // starts a new frame.
                    out.write(encodeBuffer, 0, AmrEncoder.encode(sAmrEncoder, AMR_MODE, sFramePcm, encodeBuffer));
                    if (callback.onRecordAmrTimeOut(AMR_FRAME_MS)) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音结束时写 WEM 文件：RIFF WAVE 头和全部 PCM 数据
     */
    public static void writeWemFile(OutputStream out) throws IOException {
        if (out == null) {
            return;
        }
        // E.g. 1 s of audio is 32000 data bytes, so offset 4 holds 36 + 32000 = 32036, the file
        // length less the 8 bytes of "RIFF" and that field.
        int dataSize = sWemData.size();
        int sampleRate = getSampleRateInHz(1);
        byte[] header = new byte[WEM_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        putInt(header, 4, 36 + dataSize);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        putInt(header, 16, 16);//fmt 块长度
        // putInt writes the low byte first, so the low 16 bits land at offset 20 and the high 16
        // bits at 22.
        putInt(header, 20, 1 | 1 << 16);//PCM，单声道
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * 2);//每秒字节数
        putInt(header, 32, 2 | 16 << 16);//每个采样 2 字节，16 位
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putInt(header, 40, dataSize);
        out.write(header);
        sWemData.writeTo(out);
        // Emptying the buffer means a second call writes a header with data size 0.
        sWemData.reset();
    }

    /**
     * Little-endian, low byte first: e.g. 16000 (0x3E80) becomes 80 3E 00 00.
     */
    private static void putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * 文件没有录到数据（只有文件头或不存在）就删除，返回 true
     */
    public static boolean deleteFileIfFail(String filePath, int fileType) {
        if (filePath == null) {
            return true;
        }
        File file = new File(filePath);
        // Only a file longer than its header is kept. A missing file has length 0, so it is
        // treated the same as a header-only one.
        if (file.length() > (fileType == 1 ? WEM_HEADER_SIZE : AMR_HEADER.length)) {
            return false;
        }
        file.delete();
        return true;
    }
}
