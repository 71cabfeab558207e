/*
 * Implementers get one call with no arguments, so end carries no result or error.
 */
package com.sydatec.core;

/**
 * 观察者：录音或播放结束时通知
 */
public interface AudioListener {
    void end();
}
