/*
 * Declares the log tag that every Debugger call in AiVoiceHelper uses.
 */
@file:JvmName("AiVoiceHelperKt")

package com.dratetor.react.component.baiduaivoice

const val VOICE_TAG = "AiVoiceLog"
