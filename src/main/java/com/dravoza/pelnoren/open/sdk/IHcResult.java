/*
 * Callback with a success hook and a failure hook carrying an integer code and message.
 */
package com.dravoza.pelnoren.open.sdk;

public interface IHcResult {
    public void onSuccess();

    public void onError(int err, String error);
}
