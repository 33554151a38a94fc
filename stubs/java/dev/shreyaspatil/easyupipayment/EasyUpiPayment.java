/*
 * Stand-in for the EasyUpiPayment SDK (dev.shreyaspatil.EasyUpiPayment:EasyUpiPayment), which no
 * registry here serves. It has no UPI app to hand the payment to, so every payment is answered as
 * unpaid (FAILURE), unless a test sets another answer with answerWith.
 */
package dev.shreyaspatil.easyupipayment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;
import dev.shreyaspatil.easyupipayment.model.TransactionStatus;

public class EasyUpiPayment {

    private static TransactionStatus answer = TransactionStatus.FAILURE;

    private final Builder payment;
    private PaymentStatusListener listener;

    /** For tests only: the status the next payments are answered with. */
    public static void answerWith(TransactionStatus status) {
        answer = status;
    }

    private EasyUpiPayment(Builder payment) {
        this.payment = payment;
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    /** The answer comes back later on the main thread, as it would from the UPI app. */
    public void startPayment() {
        final TransactionStatus status = answer;
        // Unlike the SDK, no UPI app is opened here: the payee, amount and app set on the Builder
        // are ignored, and onTransactionCancelled is never called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTransactionCompleted(new TransactionDetails(
                            status == TransactionStatus.FAILURE ? null : "UPI" + payment.transactionId,
                            payment.transactionRefId, status));
                }
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private PaymentApp app = PaymentApp.ALL;
        private String payeeVpa, payeeName, transactionId, transactionRefId, merchantCode, description, amount;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder with(PaymentApp app) {
            this.app = app;
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            this.payeeName = payeeName;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        public Builder setPayeeMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public EasyUpiPayment build() {
            return new EasyUpiPayment(this);
        }
    }
}
