package com.dratetor.react.component;

import androidx.core.content.FileProvider;

/** The file provider through which the Weibo app reads the files the app shares. */
public class WeiboShareProvider extends FileProvider {
}
