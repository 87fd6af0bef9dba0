package app.dialog;

import com.mirerio.stagfuel.activity.MainActivity;

import io.reactivex.Observable;

/**
 * Provides access to the activity and its dispatcher.
 */
public interface ActivityHost {

    /** Returns the dispatcher. */
    Observable getDispatcher();

    /** Returns the backing activity. */
    MainActivity getActivity();
}
