package app.brarizo.HyperPay.task;

/**
 * The listener interface for receiving paymentStatusRequest events.
 */
public interface PaymentStatusRequestListener {

  /**
   * Called when payment status received
   *
   * @param status the status
   */
  void onPaymentStatusReceived(String status);

  /**
   * Called when an error occurred during payment status request
   */
  void onErrorOccurred();
}
