/* Stand-in for the EasyUpiPayment SDK's choice of UPI app (see EasyUpiPayment). */
package dev.shreyaspatil.easyupipayment.model;

public enum PaymentApp {
    ALL, GOOGLE_PAY, PHONE_PE
}
