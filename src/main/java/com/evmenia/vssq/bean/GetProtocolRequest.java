/*
 * Empty request type with no fields, so its instances carry no data.
 */
package com.evmenia.vssq.bean;

public class GetProtocolRequest {
}
