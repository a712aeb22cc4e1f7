/*
 * Feeds a RecyclerView from an in-memory list of SettingsItem rows, mapping each item's type to
 * one of three layouts and view holders. The activity fills the list through addItem and
 * clearItems, each of which refreshes the whole list. It also registers two listeners; switch
 * toggles and taps on dialog rows are forwarded to them, together with the row's container and its
 * item. Header rows only show a title and forward nothing.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Screen order is insertion order, and a row's position is its index here.
     */
    private ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();
    private OnDialogClickListener dialogListener;
    private OnSwitchChangeListener switchListener;
    private BaseActivity context;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the only
     * requirement is that the three differ.
     */
    private int switchViewType = 1100;
    private int dialogViewType = 1101;
    private int headerViewType = 1102;

    public void setDialogListener(OnDialogClickListener dialogListener){
        this.dialogListener = dialogListener;
    }

    public void setSwitchListener(OnSwitchChangeListener switchListener){
        this.switchListener = switchListener;
    }

    public interface OnDialogClickListener{
        void onDialogClick(RelativeLayout container, SettingsItem item);
    }

    public interface OnSwitchChangeListener{
        void onSwitchChanged(RelativeLayout container, SettingsItem item, boolean isChecked);
    }

    public SettingsAdapter(BaseActivity context){
        this.context = context;
    }

    /**
     * notifyDataSetChanged rebinds every row on each call, so adding n items one at a time
     * refreshes the list n times.
     */
    public void addItem(SettingsItem item){
        items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder viewHolder = null;
        // Any code other than switch or header gets the dialog layout, which is also what
        // getItemViewType returns for an unrecognised type.
        if(viewType == switchViewType){
            View switchView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_settings_item_switch, parent, false);
            viewHolder = new SwitchViewHolder(switchView);
        }else if(viewType == headerViewType){
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_settings_item_header, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        }else{
            View dialogView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_settings_item, parent, false);
            viewHolder = new DialogViewHolder(dialogView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Each cast is safe because getItemViewType derives the view type from the same item. For
        // example, a HEADER item gives 1102, which creates a HeaderViewHolder.
        if(items.get(position).getType() == SettingsItem.ItemType.HEADER){
            ((HeaderViewHolder) holder).titleView.setText(items.get(position).getTitle());
        }else if(items.get(position).getType() == SettingsItem.ItemType.SWITCH){
            final SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            // Switch rows keep their subtitle hidden; the text is set below but not displayed.
            viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.titleView.setText(items.get(position).getTitle());
            viewHolder.subtitleView.setText(items.get(position).getSubtitle());
            // a recycled view still carries the listener of its previous item
            viewHolder.switchView.setOnCheckedChangeListener(null);
            // If the old listener were still attached, this setChecked would fire it and report
            // the stored value as a user toggle for whatever item the view last showed.
            viewHolder.switchView.setChecked(items.get(position).isChecked());
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(switchListener != null) {
                        // position is captured at bind time, so the listener reports the item that
                        // sat at that index when the row was bound.
                        switchListener.onSwitchChanged(viewHolder.container,items.get(position), isChecked);
                    }
                }
            });
        }else if(items.get(position).getType() == SettingsItem.ItemType.DIALOG){
            final DialogViewHolder viewHolder = (DialogViewHolder) holder;
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(items.get(position).getTitle());
            viewHolder.subtitleView.setText(items.get(position).getSubtitle());
            // The whole row container is the tap target. It is passed to the listener so the
            // activity can disable it while the dialog's data loads.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialogListener != null){
                        dialogListener.onDialogClick(viewHolder.container,items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // SWITCH maps to 1100, DIALOG to 1101 and HEADER to 1102. Any other value, including a
        // null type, falls through to the dialog code 1101.
        return items.get(position).getType() == SettingsItem.ItemType.SWITCH?switchViewType:items.get(position).getType() == SettingsItem.ItemType.DIALOG?dialogViewType:items.get(position).getType() == SettingsItem.ItemType.HEADER?headerViewType:dialogViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each holder looks its views up by fixed ids, so the layout inflated for it must contain
     * those ids; the header holder reads no subtitle.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RelativeLayout container;
        public HeaderViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.content_settings_item_relative_layout);
            titleView = (TextView) v.findViewById(R.id.content_settings_title_text_view);
        }
    }

    public static class DialogViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public RelativeLayout container;
        public DialogViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.content_settings_item_relative_layout);
            titleView = (TextView) v.findViewById(R.id.content_settings_title_text_view);
            subtitleView = (TextView) v.findViewById(R.id.content_settings_subtitle_text_view);
        }
    }

    /**
     * The switch is cast to SwitchCompat, so the switch layout must use that widget under this id.
     */
    public static class SwitchViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public RelativeLayout container;
        public SwitchCompat switchView;
        public SwitchViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.content_settings_item_relative_layout);
            titleView = (TextView) v.findViewById(R.id.content_settings_title_text_view);
            subtitleView = (TextView) v.findViewById(R.id.content_settings_subtitle_text_view);
            switchView = (SwitchCompat) v.findViewById(R.id.content_settings_item_switch);
        }
    }
}
