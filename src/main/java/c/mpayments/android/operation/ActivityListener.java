package c.mpayments.android.operation;

/**
 * Listens to an operation that watches a transaction, which may also turn out pending.
 */
public interface ActivityListener extends OperationListener {
    /**
     * Not an end state: it can arrive more than once before a final outcome.
     */
    void onPending();
}
