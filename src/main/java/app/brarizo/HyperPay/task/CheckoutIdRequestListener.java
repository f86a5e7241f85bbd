package app.brarizo.HyperPay.task;

/**
 * The listener interface for receiving checkoutId request events.
 */
public interface CheckoutIdRequestListener {

  /**
   * Is called when checkoutID is received
   *
   * @param checkoutId the checkout id value
   */
  void onCheckoutIdReceived(String checkoutId);
}
