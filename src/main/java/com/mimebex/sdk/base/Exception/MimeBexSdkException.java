/*
 * Checked exception the SDK throws, carrying only a message string.
 */
package com.mimebex.sdk.base.Exception;

public class MimeBexSdkException extends Exception{
    private static final long serialVersionUID = 5587741930897557887L;
    public MimeBexSdkException(String msg){
        super(msg);
    }

}
