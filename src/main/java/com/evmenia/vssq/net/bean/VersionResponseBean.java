/*
 * Adds nothing to BaseResponseBean; its fields and methods are all inherited.
 */
package com.evmenia.vssq.net.bean;

public class VersionResponseBean extends BaseResponseBean {
}
