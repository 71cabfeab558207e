/*
 * Records microphone audio on a background thread and writes it to a file through RecordFormat,
 * which picks the recorder, buffer size, output file and encoding from the file type. start checks
 * for a current Unity activity and the needed permissions, opens the recorder and an appending
 * output stream, sets mRunning and launches recordAndEncode. That loop reads PCM, optionally runs
 * noise suppression and SoundTouch, updates the level read by getDecibel and hands each block to
 * RecordFormat.writeAudioData, whose callbacks check the time limit and can end the recording from
 * inside the loop. stop clears mRunning, joins the thread and returns the length in whole seconds.
 */
package com.sydatec.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioEncoder {
    private BufferedOutputStream mOutputStream;
    private AudioRecord mAudioRecord;
    private FileOutputStream mFileOutStream;
    private int mDecibel;//音量分贝
    private Thread mThread;//在写线程的时候需要注意同步问题
    /**
     * Passed to requestPermissions; the grant result is reported to the activity under this code,
     * not to this class.
     */
    private int permissionRequestCode = 10222;//权限申请请求码
    private int mDuration;//录音时长（毫秒）
    /**
     * Milliseconds, capped at 300000 by start; both timeout checks compare mDuration against it.
     */
    private float mTimeLimit;
    private int mBufferSize;
    private String mOutFilePath;
    private AudioListener mListener;
    /**
     * Set in start; RecordFormat uses it for every format decision, and the value 1 also makes
     * finishRecord call writeWemFile.
     */
    private int mOutFileType;
    private volatile boolean mRunning = false;//是否在工作,主要用来控制读线程

    private boolean mEnableSoundtouch = false;//是否启动音效
    private boolean mEnableNoiseSuppression = true;//是否启动消除噪音
    private SoundTouch mSoundTouch = new SoundTouch();//音效处理

    /**
     * Maps the full 16-bit range to 120: 20*log10(65535) is about 96.3, so the ratio is about
     * 1.246.
     */
    private double mRatioDB = 120.0 / (20 * Math.log10(Short.MAX_VALUE * 2 + 1));

    private AudioEncoder() {
    }

    /**
     * 单例模式的经典写法：双重检验
     */
    private static AudioEncoder mInstance = null;

    public static AudioEncoder getInstance() {
        if (mInstance == null) {//第一次检验
            synchronized (AudioEncoder.class) {//加锁，线程同步；
                if (mInstance == null) //第二次检验
                {
                    mInstance = new AudioEncoder();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置音效参数：0为节拍，1为音调，2为速度
     * @param type
     * @param value
     */
    public void SetRecordParam(int type, float value) {
        // Any other type is ignored; the setters go straight to SoundTouch, even while a recording
        // runs.
        if (type == 0) {
            setTempo(value);
        } else if (type == 1) {
            setPitchSemiTones(value);
        } else if (type == 2) {
            setSpeed(value);
        }
    }


    /**
     * 启动消除噪音
     * @param enable
     */
    public void enableNoiseSuppression(boolean enable) {
        // Ignored while recording, so the flag stays fixed for a whole run; recordAndEncode relies
        // on that to call closeNs only on the instance it created.
        if (mRunning) {
            return;
        }
        mEnableNoiseSuppression = enable;
    }


    /**
     * 开启处理声音
     * @param enable
     */
    public void enableSoundTouch(boolean enable) {
        // Same rule: the loop and the final drain both read this flag, so it must not change
        // mid-recording.
        if (mRunning) {
            return;
        }
        mEnableSoundtouch = enable;
    }

    /**
     * 结束记录
     */
    private void finishRecord() {
        // Cleared first so the record loop exits on its next check, and so a stop called from the
        // record thread skips its join.
        mRunning = false;
        mDecibel = 0;
        try {
            //如果是wem格式，则write文件。
            if (mOutFileType == 1) {
                // Needs the stream still open, so it must stay ahead of the flush and close below.
                // A write error is only printed, so the recorder is still stopped and the streams closed.
                try {
                    RecordFormat.writeWemFile(mOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //停止记录，释放资源；
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
            }
            // Nulled so the next start creates a new AudioRecord instead of reusing a released
            // one.
            mAudioRecord = null;
            // Flushed before closing so buffered encoded bytes reach the file.
            if (mOutputStream != null) {
                mOutputStream.flush();
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mFileOutStream != null) {
                mFileOutStream.close();
                mFileOutStream = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否超过限制时间，仅限制AMR格式
     * @param frameMs
     * @return
     */
    private boolean isRecordAmrTimeOut(int frameMs) {
        // frameMs adds into a millisecond total that is compared with the limit set in start().
        mDuration += frameMs;

        // The recording is finished and the listener told before stop, so stop finds mRunning
        // already false, returns without joining the thread it runs on, and only checks the file.
        if (mDuration >= mTimeLimit) {

            //结束记录工作
            finishRecord();

            //通知观察者结束
            if (null != mListener) {
                mListener.end();
            }

            stop();

            return true;
        }

        return false;
    }

    /**
     * 是否超过限制时间，仅限制WEM格式
     * @param dataSize
     * @return
     */
    private boolean isRecordWemTimeOut(int dataSize) {
        //按数据大小和每秒字节数换算出毫秒时长
        mDuration = (int) ((dataSize / RecordFormat.bitPerSecond) * 1000);

        // Unlike the AMR check, mDuration is assigned here rather than added to, so it follows the
        // latest dataSize passed in; the end sequence matches the AMR case.
        if (mDuration >= mTimeLimit) {

            //结束记录工作
            finishRecord();

            //通知观察者结束
            if (null != mListener) {
                mListener.end();
            }
            stop();

            return true;
        }

        return false;
    }

    /**
     * 申请录音权限
     */

    private boolean permissionsCheck(Activity activity, List<String> permList) {
        // Below Android 6 permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> needPermList = new ArrayList<String>();
        for (String perm : permList) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                needPermList.add(perm);
            }
        }
        // Only the missing permissions are requested; the request is asynchronous, so false makes
        // start return -1 and start must be called again after the grant.
        if (!needPermList.isEmpty()) {
            activity.requestPermissions(needPermList.toArray(new String[needPermList.size()]), permissionRequestCode);

            return false;
        }

        return true;
    }

    /**
     * 录制且编码
     */
    private void recordAndEncode() {


        byte[] pcmBuffer = new byte[mBufferSize];
        byte[] encodeBuffer = new byte[640];
        int readSize = 0;
        NoiseSuppression noiseSuppression = null;

        // Created only when enabled, once per recording, and closed after the loop under the same
        // flag.
        if (mEnableNoiseSuppression) {
            //用于消除噪音
            noiseSuppression = new NoiseSuppression();
            noiseSuppression.useNs()
                    .setNsConfig(16000, 2)
                    .prepareNs();
        }

        while (mRunning) {
            readSize = mAudioRecord.read(pcmBuffer, 0, mBufferSize);
            // A negative count is an AudioRecord error code and ends the loop; 0 skips both the
            // level update and the write.
            if (readSize < 0) {
                break;
            }
            //消除噪音
            if (mEnableNoiseSuppression) {
                // 320 bytes are 160 little-endian 16-bit samples per suppression call; e.g. a
                // 1280-byte buffer gives 4 calls and a 1280-byte result that replaces pcmBuffer.
                byte[] buffer = new byte[320];
                try {
                    ByteArrayInputStream inputByte = new ByteArrayInputStream(pcmBuffer);
                    ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
                    while ((inputByte.read(buffer)) != -1) {
                        short[] input = new short[buffer.length / 2];
                        short[] output = new short[buffer.length / 2];
                        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(input);
                        noiseSuppression.nsProcess(input, null, output, null);
                        outputByte.write(shortArrayToByteArray(output));
                    }
                    pcmBuffer = outputByte.toByteArray();
                    inputByte.close();
                    outputByte.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //这个是记录分贝的
            if (readSize > 0) {
                int value = pcmBuffer[1] << 8 | pcmBuffer[0] & 0xFF;//取第一个16位采样值
                // A zero sample gives log10 = -Infinity, which the int cast makes
                // Integer.MIN_VALUE and Math.max turns into 0; 32767 gives about 90.3 * 1.246, so
                // 112.
                mDecibel = Math.max(0, (int) (20 * Math.log10(Math.abs((short) value)) * mRatioDB));
            }
            //这个是真正起作用的音效操作
            if (mEnableSoundtouch) {
                mSoundTouch.put(
                        pcmBuffer, //处理的原音频
                        readSize, //音频数据的长度
                        RecordFormat.getSampleRateInHz(mOutFileType), //音频的采样率
                        1//声道数
                        );
                // SoundTouch may hold samples back, so readSize becomes the processed byte count
                // it can return now, which can be 0; pcmBuffer grows if that count exceeds its
                // length.
                readSize = mSoundTouch.bufferSize(1);//获得的音频长度
                if (readSize != 0 && pcmBuffer.length < readSize) {
                    pcmBuffer = new byte[readSize];
                }
                mSoundTouch.receive(pcmBuffer, 1);//数据成功返回（处理后的数据成功保存到pcmBuffer）
            }
            
            //将数据写入文件
            if (readSize > 0) {
                // RecordFormat calls back into the AMR or WEM timeout check, and either can finish
                // the recording from this thread before the loop sees mRunning false.
                RecordFormat.writeAudioData(mOutFileType, mOutputStream,
                        pcmBuffer, readSize, encodeBuffer, new RecordCallback() {
                    @Override
                    public boolean onRecordAmrTimeOut(int ret) {
                        return isRecordAmrTimeOut(ret);
                    }

                    @Override
                    public boolean onRecordWemTimeOut(int ret) {
                        return isRecordWemTimeOut(ret);
                    }

                }
                );
            }

        }
        
        //关闭噪音消除
        if (mEnableNoiseSuppression) {
            noiseSuppression.closeNs();
        }

        if (mEnableSoundtouch) {
            // flush makes SoundTouch release the samples it still holds, and those are written
            // before finishRecord closes the stream.
            mSoundTouch.flush();
            int numBytes = mSoundTouch.bufferSize(1);
            byte[] soundtouchBuffer = new byte[numBytes];
            mSoundTouch.receive(soundtouchBuffer, 1);
            RecordFormat.writeAudioData(mOutFileType, mOutputStream, soundtouchBuffer, numBytes, encodeBuffer,
                    new RecordCallback() {
                        @Override
                        public boolean onRecordAmrTimeOut(int ret) {
                            return isRecordAmrTimeOut(ret);
                        }

                        @Override
                        public boolean onRecordWemTimeOut(int ret) {
                            return isRecordWemTimeOut(ret);
                        }
                    }
            );
        }

        finishRecord();
    }

    /**
     * 获取音量
     */
    public int getDecibel() {
        return mDecibel;
    }

    /**
     * 返回是否处在记录状态
     */
    public boolean isRunning() {
        // True only while the flag is set and a thread exists; a timeout clears the flag while
        // mThread is still set, so this then returns false.
        return (mRunning & (mThread != null));
    }

    /**
     * 给观察者注册对象
     */
    public void setListener(AudioListener listener) {
        mListener = listener;
    }

    /**
     * 设置soundtouch的音调等级
     * @param pitchSemiTones
     */
    public void setPitchSemiTones(float pitchSemiTones) {
        mSoundTouch.setPitchSemiTones(pitchSemiTones);
    }

    /**
     * 设置soundtouch的播放速度
     * @param speed
     */
    public void setSpeed(float speed) {
        mSoundTouch.setSpeed(speed);
    }

    /**
     * 设置soundtouch的音频节拍
     * @param tempo
     */
    public void setTempo(float tempo) {
        mSoundTouch.setTempo(tempo);
    }

    /**
     * 将short数组转换成byte数组，因为有噪音处理
     * @param shortarr
     * @return
     */
    public byte[] shortArrayToByteArray(short[] shortarr) {
        byte[] result = new byte[shortarr.length * 2];
        for (int i = 0; i < shortarr.length; i++) {
            // Little-endian, matching how the loop reads samples: 0x1234 becomes 0x34 then 0x12,
            // and -1 becomes 0xFF, 0xFF.
            result[i * 2] = (byte) (shortarr[i] & 0x00FF);
            result[i * 2 + 1] = (byte) ((shortarr[i] & 0xFF00) >> 8);
        }
        return result;
    }

    /**
     * 录音开始
     * @param filePath
     * @param filetype
     * @param timeLimit
     * @return
     */
    public int start(String filePath, int filetype, int timeLimit) {

        // UnityPlayer supplies the activity used for the permission check; with none, nothing
        // starts.
        if (null == UnityPlayer.currentActivity) {
            return -1;
        }

        //网络权限和录音权限检查起来！！
        List<String> permList = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);

        //检查获得权限没
        boolean isAlreadyGotPermis = permissionsCheck(UnityPlayer.currentActivity, permList);
        if (!isAlreadyGotPermis) {
            return -1;
        }

        //如果已经启动了，那么返回-1
        if (mRunning) {
            return -1;
        }

        //限定时间最长5分钟
        if (timeLimit > (5 * 60 * 1000)) {
            // e.g. a 600000 ms limit is cut to 300000.
            timeLimit = 5 * 60 * 1000;
        }

        mDecibel = 0;
        mDuration = 0;
        mTimeLimit = timeLimit;

        mOutFilePath = filePath;
        mOutFileType = filetype;

        
        try {

            mBufferSize = RecordFormat.getMinBufferSize(mOutFileType);

            // Reused if still set; finishRecord nulls it, so normally each start creates a new
            // recorder.
            if (mAudioRecord == null) {
                mAudioRecord = RecordFormat.getAudioRecord(mOutFileType);
            }

            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Before Android 6 a denied permission shows only as a recorder that is not recording,
            // so this returns -2 after cleanup; the return in finally overrides the normal path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Log.e("voice", "android.media.AudioRecord: User permission denied! >> Build.VERSION.SDK_INT < Build.VERSION_CODES.M ");
                finishRecord();
                return -2;
            }
        }

        try {
            File outFile = RecordFormat.getAudioFile(mOutFilePath, mOutFileType);
            // Opened in append mode, so bytes go after any existing content of the file
            // RecordFormat returns.
            mFileOutStream = new FileOutputStream(outFile, true);
            mOutputStream = new BufferedOutputStream(mFileOutStream);

            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordAndEncode();
                }
            }, "Audio Record Thread");

            // Set before the thread starts, otherwise its loop could end before the first read.
            mRunning = true;
            mThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Stops the recorder started above and closes any stream already opened.
            finishRecord();
            return -1;
        }

        return 0;
    }

    /**
     * 停止录音
     */
    public int stop() {
        if (mRunning) {
            mRunning = false;
            try {
                if (mThread != null) {
                    // Join waits for recordAndEncode to drain SoundTouch and run finishRecord
                    // before the file is checked.
                    mThread.join();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mThread = null;
        }

        // 0 when RecordFormat deletes the file as failed; otherwise the length rounds up, e.g.
        // mDuration 1500 gives 2 and 2000 gives 2.
        if (RecordFormat.deleteFileIfFail(mOutFilePath, mOutFileType)) {
            return 0;
        }
        //mDuration的单位是毫秒，向上取整为秒
        Log.i("[voice]: ", "mDuration: " + mDuration);
        return (int) (Math.ceil(mDuration / 1000.0));
    }
}
