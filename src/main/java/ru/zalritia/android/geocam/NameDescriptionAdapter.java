/*
 * List adapter that shows each entry as a name with an optional description, greyed out when
 * disabled. Three parallel lists hold the names, the description strings and the Boolean enabled
 * flags. getCount uses only names, so descriptions and enabled need at least as many elements as
 * names. getView reuses recycled rows through a ViewHolder kept as the view's tag.
 */
package ru.zalritia.android.geocam;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class NameDescriptionAdapter extends BaseAdapter {
  
  ArrayList names;
  ArrayList descriptions;
  ArrayList enabled;
  Context context;
  
  public NameDescriptionAdapter(final Context context,
                               final ArrayList names, 
                               final ArrayList descriptions, 
                               final ArrayList enabled) {
    this.names = names;
    this.descriptions = descriptions;
    this.enabled = enabled;
    this.context = context;
  }
  
  public final int getCount() {
    return names.size();
  }
  
  public final Object getItem(final int position) {
    return (String) names.get(position);
  }
  
  public final long getItemId(final int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  public final View getView(final int position, final View inputView, 
      final ViewGroup viewGroup) {
    View view = inputView;
    ViewHolder holder;
    if (inputView == null) {
      // Inflated without attaching to the parent, because the list attaches adapter rows itself.
      view = LayoutInflater.from(context).inflate(LayoutIds.nameDescriptionItem, 
                                                  viewGroup, false);
      holder = new ViewHolder();
      holder.nameView = (TextView) view.findViewById(ViewIds.itemName);
      holder.descriptionView = (TextView) view.findViewById(ViewIds.itemDescription);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    holder.nameView.setText((CharSequence) names.get(position));
    final String description = (String) descriptions.get(position);
    // A null or empty description is hidden with GONE so it takes no space. Otherwise it is set
    // back to VISIBLE, because a recycled row may have been hidden.
    if (description == null || description.length() <= 0) {
      holder.descriptionView.setVisibility(View.GONE);
    } else {
      holder.descriptionView.setText(description);
      holder.descriptionView.setVisibility(View.VISIBLE);
    }
    // Colors are set in both branches because a recycled row keeps the color of the row it last
    // showed. A null flag throws when it is unboxed.
    if (!(Boolean) enabled.get(position)) {
      holder.nameView.setTextColor(Color.GRAY);
      holder.descriptionView.setTextColor(Color.GRAY);
    } else {
      holder.nameView.setTextColor(Color.BLACK);
      holder.descriptionView.setTextColor(Color.BLACK);
    }
    return view;
  }
}
