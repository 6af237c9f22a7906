// Stand-in for the Tapjoy offer and ad service: told the point total (a running total of points
// earned).
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
