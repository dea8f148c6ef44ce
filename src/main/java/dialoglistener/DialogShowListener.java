package dialoglistener;

/**
 * A dialog over the reward video was shown (true) or closed (false).
 */
public interface DialogShowListener {
    void onDialogShowChanged(boolean dialogShow);
}
