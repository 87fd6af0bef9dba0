package app.transition;

import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;

/**
 * The change handler pushed between screens: a cross fade.
 */
public class TransitionHandler extends FadeChangeHandler {

    public TransitionHandler() {
        super();
    }

    public TransitionHandler(int mode) {
        super();
    }
}
