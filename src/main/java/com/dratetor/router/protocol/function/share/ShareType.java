/*
 * The kinds of content a ShareInfo describes; Text is ShareInfo's default.
 */
package com.dratetor.router.protocol.function.share;

public enum ShareType {
    Text, Image, Image_Text, Http, Video, MicroApp, LaunchMicroApp
}
