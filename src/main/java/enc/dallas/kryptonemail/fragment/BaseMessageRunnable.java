/*
 * Abstract holder of the fragment and message id for subclasses, which supply run().
 */
package enc.dallas.kryptonemail.fragment;

abstract class BaseMessageRunnable implements Runnable {
  final MessageDetailFragment fragment;
  int messageId;

  public BaseMessageRunnable(MessageDetailFragment fragment, int messageId) {
    this.fragment = fragment;
    this.messageId = messageId;
  }
}
