/*
 * Declares no members; everything it holds comes from BaseResponseBean.
 */
package com.evmenia.vssq.net.bean;

public class ActivateVipMemberResponse extends BaseResponseBean {
}
