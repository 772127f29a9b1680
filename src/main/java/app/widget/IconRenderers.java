package app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.dictionary2.DictionaryInfo;

// SKELETON (helper "search")
public abstract class IconRenderers {
  public interface Renderer {
    Drawable getIcon(Context context, DictionaryInfo info, boolean enabled);
  }

  public static Renderer getRenderer() {
    return null;
  }
}
