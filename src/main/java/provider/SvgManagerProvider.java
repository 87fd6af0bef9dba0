package provider;

import app.handler.PictureCache;

/**
 * Implemented by the application object: gives the views that draw SVG pictures the shared picture
 * cache.
 */
public interface SvgManagerProvider {
    PictureCache getSvgManager();
}
