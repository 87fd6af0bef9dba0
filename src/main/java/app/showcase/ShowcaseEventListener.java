package app.showcase;

/**
 * Told by {@link ShowcaseView} about showing, hiding and the next/previous buttons.
 */
public interface ShowcaseEventListener {
    void onShowcaseViewShow();

    void onShowcaseViewDidShow();

    void onShowcaseViewDidHide();

    void onShowcaseViewClosed();

    void onNextClicked();

    void onPreviousClicked();
}
