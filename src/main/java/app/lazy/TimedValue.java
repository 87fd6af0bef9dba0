/*
 * Ties a value to a time and its TimeUnit; the unit may not be null. equals and hashCode take
 * value, time and unit into account, and value may be null.
 */
package app.lazy;

import java.util.concurrent.TimeUnit;

public final class TimedValue<T> {
    public final TimeUnit unit;
    public final T value;
    public final long time;

    public TimedValue(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        // The null check means hashCode's call on unit can never fail.
        if (unit == null) {
            throw new NullPointerException("unit is null");
        }
        this.unit = unit;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof TimedValue)) {
            return false;
        }
        TimedValue other = (TimedValue)o;
        Object thisValue = this.value;
        Object otherValue = other.value;
        // Two null values count as equal here, while a null value and a non-null one never do.
        if (thisValue != otherValue && (thisValue == null || !thisValue.equals(otherValue))) {
            return false;
        }
        // Times are compared exactly, so 5 seconds and 5000 milliseconds are not equal.
        if (this.time != other.time) {
            return false;
        }
        TimeUnit thisUnit = this.unit;
        TimeUnit otherUnit = other.unit;
        return thisUnit == otherUnit || (thisUnit != null && thisUnit.equals(otherUnit));
    }

    @Override
    public final int hashCode() {
        Object thisValue = this.value;
        int valueHash = thisValue == null ? 0 : thisValue.hashCode();
        // Example: a null value with time 5 gives (0 * 31 + (5 ^ 0)) * 31 + unit hash, which is
        // 155 plus the unit's hashCode.
        return (valueHash * 31 + (int)(this.time ^ this.time >>> 31)) * 31 + this.unit.hashCode();
    }

    @Override
    public final String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }
}
