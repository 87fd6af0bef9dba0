package app.stats;

/**
 * Running fuel usage totals of one controller. totalTime is the controller's own gas time total;
 * elapsed counts the milliseconds the usage timer ran, from lastTimestamp on; amount and time are
 * cleared when another controller (serial number) is connected.
 */
public final class FuelUsageStats {
    public double totalTime;
    public long lastTimestamp;
    public long elapsed;
    public double amount;
    public long time;
}
