// Stand-in for Amazon in-app purchasing: a subscription's start and end dates (either may be null).
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {

    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
