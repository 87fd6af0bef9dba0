/*
 * Loads SVG images from the app's assets and keeps the rendered Pictures in memory, keyed by asset
 * path. scanAssets must run first to fill the list of known paths. getPicture then matches a short
 * name against that list and returns a cached Picture, or decodes and stores one. The monitor lock
 * guards the path list, and the instance itself guards the picture map. loadedCount is a counter
 * that ProgressObserver increments and reads to report progress.
 */
package app.handler;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Picture;

import com.mirerio.stagfuel.application.MainApplication;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PictureCache implements Serializable {
   public final AssetManager assets;
   public final HashMap<String, Picture> pictures = new HashMap<>();
   public final ArrayList<String> svgPaths = new ArrayList<>(100);
   public final AtomicInteger loadedCount = new AtomicInteger(0);
   public final Object lock = new Object();

   public final Picture getPicture(String picName) {
      String path = findSvgPath(picName);

      if (path == null) {
         path = this.findSvgPath(picName);
         // A name with no scanned match throws Resources.NotFoundException instead of returning
         // null.
         if (path == null) throw new Resources.NotFoundException(picName);
      }

      Picture picture;
      synchronized (this) {
         picture = this.pictures.get(path);
      }

      // On a cache miss, decoding runs outside the monitor; if it throws, the exception is dropped
      // and null is returned.
      if (picture == null) {
         try {
            picture = this.decodePicture(assets, path);
         } catch (Exception e) {
         }
      }

      return picture;
   }

   public final Picture decodePicture(AssetManager assetManager, String path) throws SVGParseException, IOException {
      InputStream stream = assetManager.open(path);

      SVG svg;
      try {
         svg = SVG.getFromInputStream(stream);
      } finally {
         try {
            // The stream is closed even when parsing throws, and a failure to close is ignored so
            // it cannot replace the parse outcome.
            stream.close();
         } catch (IOException e) {
            /* ignore */
         }
      }

      // Render size: declared width and height, else one of them scaled by the viewBox, else 512x512
      Picture picture = svg.renderToPicture();

      synchronized (this) {
         pictures.put(path, picture);
         return picture;
      }
   }

   public PictureCache(MainApplication application) {
      this.assets = application.getAssets();
   }

   public final String findSvgPath(String picName) {
      synchronized (lock) {
         for (String path : svgPaths) {
            // The match is by suffix, and the first hit in scan order wins: for fan, both
            // svg/fan.svg and svg/cooling_fan.svg match, and whichever was listed first is
            // returned.
            if (path.endsWith(picName + ".svg")) return path;
         }
      }
      return null;
   }

   public final void scanAssets() throws IOException {
      // Only the top level of the svg asset folder is listed. Names not ending in .svg are
      // skipped, and each call appends again, so repeated scans add duplicates.
      String[] files = assets.list("svg");
      synchronized (lock) {
         for (String file : files) {
            if (file.endsWith(".svg")) {
               svgPaths.add("svg/" + file);
            }
         }
      }
   }
}
