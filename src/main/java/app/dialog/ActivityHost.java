package app.dialog;

import com.mirerio.stagfuel.activity.MainActivity;

import u4.m_2;

/**
 * Provides access to the activity and its dispatcher.
 */
public interface ActivityHost {

    /** Returns the dispatcher. */
    m_2 getDispatcher();

    /** Returns the backing activity. */
    MainActivity getActivity();
}
