/*
 * Feeds an expandable FAQ list from a list of ContentManagement items, one group per item. The
 * group row shows the item's question in bold, and its single child row shows the answer. Both
 * kinds of row are inflated once and then reused through convertView. Group and child ids are just
 * their positions, and hasStableIds reports false, so the list does not treat ids as identity
 * across data changes.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.ContentManagement;

public class FaqListAdapter extends BaseExpandableListAdapter {

  private Context context;
  private List<ContentManagement> items;

  public FaqListAdapter(Context context, List<ContentManagement> items ){
    this.context = context;
    this.items = items;

  }

  @Override
  public Object getChild(int groupPosition, int childPosititon) {
    // childPosition is ignored because every group has exactly one child, so the group index alone
    // picks the answer.
    return this.items.get(groupPosition).getAnswer();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    // The cast requires getAnswer to return a String.
    final String childText = (String) getChild(groupPosition, childPosition);

    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.expandablelist_answer_layout, null);
    }

    TextView txtListChild = (TextView) convertView
        .findViewById(R.id.lblListItem);

    // The text is set on every call, so a reused row shows the current group's answer rather than
    // the one it was first built for.
    txtListChild.setText(childText);
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Fixed at one, which matches getChild returning the whole answer whatever the child position.
    return 1;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this.items.get(groupPosition).getQuestion();
  }

  @Override
  public int getGroupCount() {
    return this.items.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    String headerTitle = (String) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.expandablelist_group_layout, null);
    }

    TextView lblListHeader = (TextView) convertView
        .findViewById(R.id.lblListHeader);
    // Bold is reapplied on every bind together with the text.
    lblListHeader.setTypeface(null, Typeface.BOLD);
    lblListHeader.setText(headerTitle);

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
