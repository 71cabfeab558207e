package com.dratetor.react.component;

import androidx.core.content.FileProvider;

/** The file provider through which the Wechat app reads the files the app shares. */
public class WechatShareProvider extends FileProvider {
}
