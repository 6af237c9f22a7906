// Stand-in for Amazon in-app purchasing: a subscription's start and end dates (either may be null).
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {

    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = copy(startDate);
        this.endDate = copy(endDate);
    }

    public Date getStartDate() {
        return copy(startDate);
    }

    public Date getEndDate() {
        return copy(endDate);
    }

    private static Date copy(Date d) {
        return d == null ? null : new Date(d.getTime());
    }
}
