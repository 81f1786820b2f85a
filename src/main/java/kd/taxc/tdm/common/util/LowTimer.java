/*
 * Measures elapsed wall time in milliseconds from its creation or its last reset.
 */
package kd.taxc.tdm.common.util;

public class LowTimer {
    private long start = System.currentTimeMillis();

    public void reset() {
        start = System.currentTimeMillis();
    }

    public long msValue() {
        return System.currentTimeMillis() - start;
    }
}
