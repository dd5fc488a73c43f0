/*
 * Answer to the activity function request; it carries nothing beyond the shared head.
 */
package com.evmenia.vssq.bean;

import com.evmenia.vssq.net.bean.BaseResponseBean;

public class ActivityFuncResponseBean extends BaseResponseBean {
}
