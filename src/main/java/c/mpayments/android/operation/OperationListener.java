package c.mpayments.android.operation;

/**
 * Told how an operation ended: done, failed or cancelled by the user.
 */
public interface OperationListener {
    /**
     * Callers check for a null listener first, since listeners can be detached.
     */
    void onSuccess();

    void onFailure();

    void onCancel();
}
