/*
 * Answer to the device report; it carries only the shared head.
 */
package com.evmenia.vssq.bean;

import com.evmenia.vssq.net.bean.BaseResponseBean;

public class UploadMobileInfoResponseBean extends BaseResponseBean {
}
