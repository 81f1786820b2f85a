/*
 * Stand-in for the host platform: the outcome of an operation.
 */
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {
    private boolean success;
    private String message;
    private int billCount;
    private List<Object> successPkIds;
    private List<String> errorMessages;

    public OperationResult(boolean success, String message, int billCount, List<Object> successPkIds, List<String> errorMessages) {
        this.success = success;
        this.message = message;
        this.billCount = billCount;
        this.successPkIds = successPkIds;
        this.errorMessages = errorMessages;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", billCount=" + billCount
                + ", successPkIds=" + successPkIds + ", errors=" + errorMessages + "}";
    }
}
