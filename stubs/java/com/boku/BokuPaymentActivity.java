// Stand-in for the Boku payment activity (payment through the phone bill). Nothing can be paid
// here: it answers RESULT_CANCELED at once and finishes.
package com.boku;

import android.app.Activity;
import android.os.Bundle;

public class BokuPaymentActivity extends Activity {

    /** The product to pay for. */
    public static final String EXTRA_PRODUCT_ID = "com.boku.PRODUCT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Boku: not paid for " + getIntent().getStringExtra(EXTRA_PRODUCT_ID));
        setResult(RESULT_CANCELED);
        finish();
    }
}
