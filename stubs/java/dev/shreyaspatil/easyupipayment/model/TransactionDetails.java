/* Stand-in for the EasyUpiPayment SDK's answer to a payment (see EasyUpiPayment). */
package dev.shreyaspatil.easyupipayment.model;

/**
 * Unlike the library's class, it holds no response code or approval reference.
 */
public class TransactionDetails {
    private final String transactionId, transactionRefId;
    private final TransactionStatus transactionStatus;

    public TransactionDetails(String transactionId, String transactionRefId, TransactionStatus transactionStatus) {
        this.transactionId = transactionId;
        this.transactionRefId = transactionRefId;
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }
}
