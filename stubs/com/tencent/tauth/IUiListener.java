/*
 * Stand-in for the QQ open SDK (not served): hears how a request to QQ ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
