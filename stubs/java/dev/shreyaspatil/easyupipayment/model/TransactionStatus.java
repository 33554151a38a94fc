/* Stand-in for the EasyUpiPayment SDK's transaction status (see EasyUpiPayment). */
package dev.shreyaspatil.easyupipayment.model;

public enum TransactionStatus {
    SUCCESS, FAILURE, SUBMITTED
}
