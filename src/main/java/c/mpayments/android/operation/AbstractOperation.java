/*
 * Base for one purchase-flow step that runs as a Runnable and reports to an OperationListener.
 * Each subclass must supply the lifecycle hooks stop, destroy, pause, resume and recreate. The
 * base holds the listener and the PurchaseSession, and the session is exposed both as the public
 * data field and through getData.
 */
package c.mpayments.android.operation;

import c.mpayments.android.purchase.PurchaseSession;

public abstract class AbstractOperation
  implements Runnable
{
  protected OperationListener listener = null;
  public PurchaseSession data = null;
  
  public AbstractOperation(OperationListener listener, PurchaseSession data) {
    this.listener = listener;
    this.data = data;
  }
  
  
  public abstract void stop();
  
  public void setListener(OperationListener listener) {
    this.listener = listener;
  }
  
  public OperationListener getListener() {
    return this.listener;
  }
  
  public PurchaseSession getData() {
    return this.data;
  }
  
  /**
   * Destroy the operation.
   */
  public abstract void destroy();
  
  /**
   * Pause the operation.
   */
  public abstract void pause();
  
  /**
   * Resume the operation.
   */
  public abstract void resume();
  
  /**
   * Recreate the operation's UI.
   */
  public abstract void recreate();
  
  /**
   * Run the operation.
   */
  @Override
  public abstract void run();
}
