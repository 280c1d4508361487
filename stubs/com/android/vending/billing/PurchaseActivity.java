/*
 * Stand-in for Google Play's purchase screen (see InAppBillingService): started through the
 * BUY_INTENT of a paid purchase, it finishes at once with RESULT_OK and the purchase result that
 * came with it (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtras(getIntent()));
		finish();
	}
}
