/*
 * Callback pair that reports the outcome of a payment as either failure or success.
 */
package com.app.e;

public interface PayListener {

    public void payFailure();

    public void paySuccess();
}
