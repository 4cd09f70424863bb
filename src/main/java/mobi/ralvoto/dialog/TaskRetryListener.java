package mobi.ralvoto.dialog;

public interface TaskRetryListener {
    void onRetry();
}
