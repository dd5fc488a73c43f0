/*
 * Reply whose body is the list of NoticeInfo notices, or null when absent.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class GetNoticeResponseBean extends BaseResponseBean {
    private ArrayList<NoticeInfo> body;

    public ArrayList<NoticeInfo> getBody() {
        return body;
    }
}
