/*
 * Bundles the app credentials with the two listeners that AiVoiceHelper registers for speech
 * events and synthesis callbacks.
 */
package com.dratetor.react.component.baiduaivoice

import com.baidu.speech.EventListener
import com.baidu.tts.client.SpeechSynthesizerListener

data class AiVoiceConfig(val appId: String, val appKey: String,val secretKey:String, val eventListener: EventListener, val speechSynthesizerListener:SpeechSynthesizerListener)
