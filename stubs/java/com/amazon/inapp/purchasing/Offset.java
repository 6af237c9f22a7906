// Stand-in for Amazon in-app purchasing: where a purchase updates request starts reading receipts.
package com.amazon.inapp.purchasing;

public enum Offset {
    BEGINNING
}
