/*
 * Generic answer: the shared head plus a body of any type T, filled from the answer.
 */
package com.evmenia.vssq.bean;

import com.evmenia.vssq.net.bean.BaseResponseBean;

public class HttpResponseEntity<T> extends BaseResponseBean {
    private T body;

    public T getBody() {
        return body;
    }
}
