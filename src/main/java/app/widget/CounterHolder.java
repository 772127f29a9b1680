package app.widget;

import android.content.Context;

// SKELETON (helper "sync")
public class CounterHolder {
  public static CounterHolder getInstance(Context context) {
    return null;
  }

  public void handleStatus(Context context, int status) {
  }
}
