/*
 * Declares no fields, so a request built from it holds no data of its own.
 */
package com.evmenia.vssq.net.bean;

public class GetOpenScreenAdsRequestBean {
}
