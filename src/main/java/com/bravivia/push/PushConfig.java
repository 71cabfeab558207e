package com.bravivia.push;

public class PushConfig {
    public String getLanguage() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getAppTitle() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getExtraSign() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getDomain() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getIsUseHttps() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getChannel() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getMac() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getVersion() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getAdCode() { throw new UnsupportedOperationException("push: issue 11"); }
    public String getAppKey() { throw new UnsupportedOperationException("push: issue 11"); }
}
