/*
 * Holds a result code, a message and a data string; no field uses T.
 */
package com.cyvotro.common.net.utils;

import androidx.annotation.Keep;

@Keep
public class Response<T> {

    public int resCode;
    public String msg;
    public String data = null;

}
