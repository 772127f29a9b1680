/*
 * Hands out one shared Renderer that builds a new round GradientDrawable on each call, coloured
 * from the dictionary id and faded when the dictionary is disabled.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.dictionary2.DictionaryInfo;

/** Draws the icon of a dictionary row: a placeholder disc, its hue taken from the dictionary id. */
public abstract class IconRenderers {
  public interface Renderer {
    Drawable getIcon(Context context, DictionaryInfo info, boolean enabled);
  }

  private static final Renderer renderer = new Renderer() {
    @Override
    public Drawable getIcon(Context context, DictionaryInfo info, boolean enabled) {
      GradientDrawable icon = new GradientDrawable();
      icon.setShape(GradientDrawable.OVAL);
      // floorMod keeps the hue in 0..359 even for a negative product, e.g. id 12 gives 564 and hue
      // 204; alpha 96 of 255 dims disabled rows.
      icon.setColor(Color.HSVToColor(enabled ? 255 : 96, new float[] {Math.floorMod(info.getId() * 47, 360), 0.6f, 0.8f}));
      // 24 density-independent pixels converted to pixels, e.g. 48 at density 2.
      int size = (int) (context.getResources().getDisplayMetrics().density * 24);
      icon.setSize(size, size);
      return icon;
    }
  };

  public static Renderer getRenderer() {
    return renderer;
  }
}
