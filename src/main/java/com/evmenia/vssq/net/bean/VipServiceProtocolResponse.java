/*
 * Empty subclass of BaseResponseBean; any data it carries is inherited.
 */
package com.evmenia.vssq.net.bean;

public class VipServiceProtocolResponse extends BaseResponseBean {
}
