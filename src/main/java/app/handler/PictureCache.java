package app.handler;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Picture;

import com.mirerio.stagfuel.application.MainApplication;

import i3.f_2;
import i3.h_2;
import i3.i_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caches rendered SVG pictures keyed by asset path. svgPaths is guarded by lock and pictures by
 * this instance.
 */
public final class PictureCache implements Serializable {
   public final AssetManager assets;
   public final HashMap<String, Picture> pictures = new HashMap<>();
   public final ArrayList<String> svgPaths = new ArrayList<>(100);
   /**
    * Nothing here changes it; ProgressObserver increments it once per progress step.
    */
   public final AtomicInteger loadedCount = new AtomicInteger(0);
   public final Object lock = new Object();

   /**
    * Resolves a name to an asset path, then returns the cached picture or decodes one and caches
    * it. Throws NotFoundException when no scanned path matches.
    */
   public final Picture getPicture(String picName) {
      System.currentTimeMillis();
      String path = findSvgPath(picName);

      if (path == null) {
         path = this.findSvgPath(picName);
         if (path == null) throw new Resources.NotFoundException(picName);
      }

      Picture picture;
      // The monitor is released before decoding. Concurrent misses on one path can each decode it,
      // and the last put is the one kept.
      synchronized (this) {
         picture = (Picture)this.pictures.get(path);
      }

      if (picture == null) {
         try {
            picture = this.decodePicture(assets, path);
         } catch (Exception e) {
         }
      }

      return picture;
   }

   /**
    * Parses the asset and renders it at a size taken from its attributes at 96 dpi. The result is
    * stored under path, replacing any earlier entry.
    */
   public final Picture decodePicture(AssetManager assetManager, String path) throws h_2, IOException {
      i_2 parser = new i_2();
      InputStream stream = assetManager.open(path);

      f_2 svg;
      try {
         svg = parser.h(stream);
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            /* ignore */
         }
      }

      f_2.d0_2 root = svg.a;
      f_2.a_2 viewBox = root.o;
      f_2.n_2 widthAttr = root.r;
      f_2.n_2 heightAttr;
      Picture picture;
      // Render size: declared width and height, else one of them scaled by the viewBox, else 512x512
      if (widthAttr != null && widthAttr.d != 9
            && (heightAttr = root.s) != null && heightAttr.d != 9) {
         // Both sizes are declared here. For example, 24.5 by 10 gives a 25 by 10 picture, because
         // ceil never shrinks a fractional size.
         float width = widthAttr.a(96.0F);
         float height = svg.a.s.a(96.0F);
         int pixelWidth = (int)Math.ceil(width);
         picture = svg.c(pixelWidth, (int)Math.ceil(height));
      } else if (widthAttr != null && viewBox != null) {
         float width = widthAttr.a(96.0F);
         // Height keeps the viewBox aspect. For example, width 48 with d = 12 and c = 24 gives
         // height 24.
         float height = width * viewBox.d / viewBox.c;
         int pixelWidth = (int)Math.ceil(width);
         picture = svg.c(pixelWidth, (int)Math.ceil(height));
      } else {
         heightAttr = root.s;
         if (heightAttr != null && viewBox != null) {
            float height = heightAttr.a(96.0F);
            // This mirrors the case above. For example, height 30 with c = 20 and d = 10 gives
            // width 60.
            float width = viewBox.c * height / viewBox.d;
            int pixelWidth = (int)Math.ceil(width);
            picture = svg.c(pixelWidth, (int)Math.ceil(height));
         } else {
            picture = svg.c(512, 512);
         }
      }

      // Uses the same monitor that getPicture reads under.
      synchronized (this) {
         pictures.put(path, picture);
         return picture;
      }
   }

   public PictureCache(MainApplication application) {
      this.assets = application.getAssets();
   }

   /**
    * Returns the first scanned path that ends in picName + ".svg", or null. Matching is by suffix,
    * so "icon" also matches "svg/bigicon.svg".
    */
   public final String findSvgPath(String picName) {
      synchronized (lock) {
         for (String path : svgPaths) {
            if (path.endsWith(picName + ".svg")) return path;
         }
      }
      return null;
   }

   /**
    * Adds each .svg file under the svg asset folder with an "svg/" prefix. There is no duplicate
    * check, so scanning twice lists every path twice.
    */
   public final void scanAssets() throws IOException {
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
