package com.sylarex.ctrac.model;

/**
 * CurrentBalanceDetail :
 *
 * dependencies :
 *      - extends [Object]
 */

public class CurrentBalanceDetail {
}
