/*
 * Immutable backoff state made of a counter from 0 to maxCounter, a unit time and the time of the
 * last change. increase, decrease and increaseToMax return new instances, and reset returns this
 * when the counter is already 0. isPass compares the current time with the last change plus the
 * expected wait for the counter.
 */
package com.obtazo.util;

/**
 * Exponential backoff does not perform the operation, just a status.
 * 
 */
public final class ExponentialBackoff {

    public static ExponentialBackoff create(long unitTimeInMilli, int maxCounter) {
        return new ExponentialBackoff(0, unitTimeInMilli, maxCounter, 0);
    }

    private final int counter;

    private final long unitTimeInMilli;

    private final int maxCounter;

    /**
     * Time passed to the last increase or decrease, which starts the wait; it is 0 after a reset.
     */
    private final long backoffTime;

    private ExponentialBackoff(int counter, long unitTimeInMilli, int maxCounter, long increaseTime) {
        super();
        this.counter = counter;
        this.unitTimeInMilli = unitTimeInMilli;
        this.maxCounter = maxCounter;
        this.backoffTime = increaseTime;
    }

    public ExponentialBackoff decrease(long now) {
        // Stepping down from 1 goes through reset, so the stored time is cleared rather than set
        // to now.
        if (counter > 1) {
            return new ExponentialBackoff(counter - 1, unitTimeInMilli, maxCounter, now);
        } else {
            return reset();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ExponentialBackoff other = (ExponentialBackoff) obj;
        if (counter != other.counter)
            return false;
        if (backoffTime != other.backoffTime)
            return false;
        if (maxCounter != other.maxCounter)
            return false;
        if (unitTimeInMilli != other.unitTimeInMilli)
            return false;
        return true;
    }

    /*
     * expected backoff is (2^counter - 1) / 2 unit times.
     */
    long getExpectedBackoff() {
        // With counter 3 and a 100 ms unit this gives (8 - 1) / 2 = 3.5, so 350 ms; counter 0
        // gives 0.
        double d = (Math.pow(2, counter) - 1) / 2;
        return Double.valueOf(d * unitTimeInMilli).longValue();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + counter;
        result = prime * result + (int) (backoffTime ^ (backoffTime >>> 32));
        result = prime * result + maxCounter;
        result = prime * result + (int) (unitTimeInMilli ^ (unitTimeInMilli >>> 32));
        return result;
    }

    public ExponentialBackoff increase(long now) {
        // Caps at maxCounter: with maxCounter 5 a counter of 5 stays 5, but the time still moves
        // to now.
        return new ExponentialBackoff(Math.min(counter + 1, maxCounter), unitTimeInMilli, maxCounter, now);
    }

    public ExponentialBackoff increaseToMax(long now) {
        return new ExponentialBackoff(maxCounter, unitTimeInMilli, maxCounter, now);
    }

    public boolean isMax() {
        return counter == maxCounter;
    }

    public boolean isPass(long now) {
        // A zero counter always passes. Otherwise, with the last change at 1000 and an expected
        // 350 ms, the result is true only when now is above 1350.
        return counter == 0 || getExpectedBackoff() + backoffTime < now;
    }

    public ExponentialBackoff reset() {
        if (counter != 0) {
            return new ExponentialBackoff(0, unitTimeInMilli, maxCounter, 0);
        } else {
            return this;
        }
    }

    @Override
    public String toString() {
        return "ExponentialBackoff [counter=" + counter + ", unitTimeInMilli="
                + unitTimeInMilli + ", maxCounter=" + maxCounter + ", increaseTime=" + backoffTime + "]";
    }
}
