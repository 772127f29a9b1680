/*
 * List adapter showing each dictionary of a DictionaryManager as a name with its icon. updateItems
 * copies the manager's info objects into the adapter and notifies the list. Until that first call
 * the adapter reports zero rows.
 */
package app.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.dictionary2.DictionaryInfo;
import app.dictionary2.DictionaryManager;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.widget.IconRenderers;

import java.util.Vector;

public class ItemAdapter extends BaseAdapter {
  private final Context context;
  private final int padding;
  private Vector items;

  public ItemAdapter(final Context ctx) {
    context = ctx;
    // Converts 8 density-independent pixels to pixels, used as the gap between icon and name; at
    // density 2.0 that is 16 pixels.
    padding = (int) (context.getResources().getDisplayMetrics().density * 8);
  }

  @Override
  public DictionaryInfo getItem(int i) {
    return (DictionaryInfo) items.get(i);
  }

  public String getDictionaryName(int i) {
    return ((DictionaryInfo) items.get(i)).getName();
  }

  public void updateItems(DictionaryManager dicoManager) {
    final int count = dicoManager.getCount();
    // The vector is created on first use and reused afterwards. Its contents are rebuilt each
    // time, so the adapter holds a snapshot until the next updateItems.
    if (items == null) items = new Vector(count);
    else items.ensureCapacity(count);
    items.clear();
    for (int i = 0; i < count; i++) {
      items.add(dicoManager.getDictionary(i).getInfo());
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public long getItemId(int i) {
    // Row ids are positions, so they are not stable across updates.
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup parent) {
    // Recycled rows are reused as they are; only new rows are inflated.
    if (convertView == null) {
      LayoutInflater lf = (LayoutInflater)
              context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      convertView = lf.inflate(LayoutRes.dictionary_item, parent, false);
    }

    DictionaryInfo item = getItem(i);
    if (item != null) {
      final TextView textView = convertView.findViewById(ViewIds.item_text);
      Drawable d = IconRenderers.getRenderer().getIcon(context, item, true);
      textView.setText(item.getName());
      textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
      textView.setCompoundDrawablePadding(padding);
    }
    return convertView;
  }
}
