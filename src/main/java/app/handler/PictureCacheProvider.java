/*
 * Gives access to a PictureCache held by the implementing object.
 */
package app.handler;

public interface PictureCacheProvider {
   PictureCache getPictureCache();
}
