package app.main;

import app.handler.PictureCache;

/**
 * Implemented by the application: gives views the shared picture cache that the splash fills.
 */
public interface SvgManagerOwner {
    PictureCache getSvgManager();
}
