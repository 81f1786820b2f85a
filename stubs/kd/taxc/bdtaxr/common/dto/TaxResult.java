/*
 * Stand-in for the host platform: the answer of a tax service call, its data or its failure.
 */
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {
    private final boolean success;
    private final T data;
    private final String message;

    private TaxResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, data, null);
    }

    public static <T> TaxResult<T> fail(String message) {
        return new TaxResult<>(false, null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
