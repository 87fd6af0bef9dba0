package app.main;

/**
 * Declares nothing of its own. All members come from g4.a_2.a_3.
 */
public abstract class MainComponentBase extends g4.a_2.a_3 {

}
