package app.presenter;

/**
 * The dialog state presenters (StatePresenter and its subclasses).
 */
public interface Presenter {
}
