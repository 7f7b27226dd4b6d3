/*
 * Push channels implement this contract to start and stop receiving pushes.
 */
package com.ss.android.bling.beans.push;

public interface IPushBase {

    void register();

    void unRegister();

}
