/*
 * The two outcomes GooglePlayPurchaseResultDto reports for a purchase.
 */
package com.obtazo.curry.model.purchase;

public enum ResultType {
	SUCCESS, FAIL
}
