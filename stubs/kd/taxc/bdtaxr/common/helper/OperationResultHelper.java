/*
 * Stand-in for the host platform: builds an operation's outcome; any error message makes it fail.
 */
package kd.taxc.bdtaxr.common.helper;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;

public class OperationResultHelper {
    public static OperationResult getFatalErrorOperateResult(String operateName, List<String> errorMsgList, String successMsg,
            int size, List<Object> successPkIds) {
        boolean success = errorMsgList.isEmpty();
        String message = success ? successMsg : operateName + ": " + String.join(" ", errorMsgList);
        return new OperationResult(success, message, size, successPkIds, errorMsgList);
    }
}
