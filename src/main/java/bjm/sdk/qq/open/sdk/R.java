package bjm.sdk.qq.open.sdk;

/** Application-specific resources for bjm.sdk.qq.open.sdk */
public final class R {
    private R() {}
}
