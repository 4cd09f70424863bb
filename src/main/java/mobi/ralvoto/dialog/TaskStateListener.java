package mobi.ralvoto.dialog;

public interface TaskStateListener {
    void onStateStarted();
    void onStateStopped();
}
