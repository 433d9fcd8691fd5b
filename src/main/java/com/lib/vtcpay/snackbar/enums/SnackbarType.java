package com.lib.vtcpay.snackbar.enums;

/**
 * How many lines the snackbar's text may take.
 */
public enum SnackbarType {
    /**
     * Four lines at most; this is the only type, so every snackbar gets this limit.
     */
    MULTI_LINE(4);

    private final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
