package com.sydatec.core;

/**
 * RecordFormat 写入数据后的时长回调，返回 true 表示已到时间限制、录音已结束
 */
public interface RecordCallback {
    /** @param ret 刚写入的 AMR 帧的毫秒数 */
    boolean onRecordAmrTimeOut(int ret);

    /** @param ret 已录下的 WEM 数据字节数 */
    boolean onRecordWemTimeOut(int ret);
}
