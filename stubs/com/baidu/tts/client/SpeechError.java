/*
 * Stand-in for the Baidu speech SDK (a cloud speech service, not served by any registry). Skeleton
 * until issue 7 lands.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
