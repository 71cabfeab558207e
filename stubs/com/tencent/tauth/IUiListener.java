/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, served by no registry): the listener a share's
 * outcome goes to.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
