package com.mimebex.sdk.base.Exception;

/**
 * 数据异常
 */
public class MimeBexSdkDataErrorException extends Exception{
    /**
     * The same serialVersionUID value is declared on MimeBexSdkException; the two classes are
     * separate types, so the shared value has no effect on either.
     */
    private static final long serialVersionUID = 5587741930897557887L;
    public MimeBexSdkDataErrorException(String msg){
        super(msg);
    }
}
