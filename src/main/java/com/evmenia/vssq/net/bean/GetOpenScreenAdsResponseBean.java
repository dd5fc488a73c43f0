/*
 * Adds no body, so a parsed reply keeps only what BaseResponseBean holds.
 */
package com.evmenia.vssq.net.bean;

public class GetOpenScreenAdsResponseBean extends BaseResponseBean {
}
