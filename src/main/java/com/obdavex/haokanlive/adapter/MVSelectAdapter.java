/*
 * Lists recommended MVs in a RecyclerView. Row 0 takes the first MV's slot and is shown as a
 * header with a select-all checkbox and a change-hint text; every later row shows one MV with its
 * own checkbox. Selection is held as vids in selectedSongs and as an isChecked flag on each MV:
 * onBindViewHolder restores a row's checkbox from selectedSongs, and each row's listener adds or
 * removes its vid. holders maps rows to their bound holders, so selectAll and deselectAll can
 * reach the visible checkboxes directly. allChecked marks checkbox changes made by code so the
 * listeners can tell them from user taps.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.RecommendMVInfo;

import java.util.ArrayList;
import java.util.List;

public class MVSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * holders.get(i) is the holder currently bound to row i, or null when row i has no bound
	 * view. holders.get(0) is the header holder.
	 */
	private List<CollectViewHolder> holders = new ArrayList<>();
	/**
	 * The element at index 0 fills the header row, so MV titles are shown from index 1 on.
	 */
	private List<RecommendMVInfo.ResRecommenMV> mvList = new ArrayList<>();
	/**
	 * Holds vids of checked rows; getSelectedSongs and onSelectionChanged hand out this same list.
	 */
	private List<String> selectedSongs = new ArrayList<>();
	/**
	 * Not the header's state: it is true only while code changes a checkbox, so the checkbox
	 * listeners skip their user-tap handling.
	 */
	private boolean allChecked = false;
	private Context context;
	private LayoutInflater inflater;
	private MVSelectAdapter.SelectionListener listener;
	
	public MVSelectAdapter(Context context, List<RecommendMVInfo.ResRecommenMV> mvs) {
		this.context = context;
		mvList.clear();
		inflater = LayoutInflater.from(context);
		if (mvs != null) {
			mvList.addAll(mvs);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The same layout serves the header and the MV rows; onBindViewHolder shows one half and
		// hides the other.
		View view = inflater.inflate(R.layout.layout_add_mv2music_collet_item, parent, false);
		return new CollectViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final CollectViewHolder holder = (CollectViewHolder) viewHolder;
		final RecommendMVInfo.ResRecommenMV mv = getMv(position);
		// Each bind overwrites the MV's id with its row position.
		mv.id = position;
		// Every row's singleCheck carries the int tag 0, which onClick reads back.
		holder.singleCheck.setTag(0);
		if (position == 0) {
			holder.allRoot.setVisibility(View.VISIBLE);
			holder.singleRoot.setVisibility(View.GONE);
			holder.changeHint.setTag(0);
			holder.changeHint.setOnClickListener(this);
			// Reacts only when allChecked is false, meaning a user tap rather than a change made
			// by selectAll, deselectAll or a row listener. Checking runs selectAll and unchecking
			// runs deselectAll.
			holder.allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.e("MusicCollectAdpter", "onCheckedChanged: "+allChecked+"|"+isChecked);
                    if ( !allChecked ) {
                        if ( isChecked ) {
                            selectAll();
                        } else {
                            deselectAll();
                        }
                        holder.allCheck.setChecked(isChecked);
                    }
				}
			});
		} else {
			holder.singleRoot.setVisibility(View.VISIBLE);
			holder.allRoot.setVisibility(View.GONE);
			holder.songName.setText(mv.title);
			holder.singerName.setText(mv.nickname);
			holder.singleRoot.setOnClickListener(this);
			holder.singleRoot.setTag(R.id.tag_first, mv);
			holder.singleRoot.setTag(R.id.tag_second, holder);
			holder.singleCheck.setOnClickListener(this);
			// The old listener is removed before setChecked, so restoring a recycled checkbox does
			// not run the listener of the row it showed before and alter selectedSongs.
			holder.singleCheck.setOnCheckedChangeListener(null);
			// The checked state comes from selectedSongs, so it survives recycling even after
			// isChecked was changed elsewhere.
			mv.isChecked = selectedSongs.contains(mv.vid);
			holder.singleCheck.setChecked(mv.isChecked);
            holder.singleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: checking the row whose vid is "a" adds "a" to selectedSongs, and
                    // unchecking it removes "a".
                    mv.isChecked = isChecked;
                    if (isChecked) {
                        selectedSongs.add(mv.vid);
                    } else {
                        if (selectedSongs.contains(mv.vid)) {
                            selectedSongs.remove(mv.vid);
                        }
                    }
                    // When a change made by code leaves rows 1 onward all checked, selectAll
                    // brings the header in line and notifies the listener. Otherwise a bound
                    // header is unchecked, with allChecked raised first so the header's own
                    // listener skips deselectAll.
                    if (allChecked && isAllSelected()) {
                        selectAll();
                    }else if (holders.get(0) != null) {
                        allChecked = true;
                        holders.get(0).allCheck.setChecked(false);
                    }
					// Cleared after each row change. onClick sets it just before a row click changes the checkbox.
					allChecked = false;
                }
            });
		}
		// Stored at its row's slot; a slot it held for an earlier row is cleared.
		int old = holders.indexOf(holder);
		if (old >= 0) {
			holders.set(old, null);
		}
		// Pads with nulls so the set below stays in range: binding row 5 into a list of size 2
		// adds null slots 2 to 5, then stores the holder at 5.
		while (holders.size() <= position) {
			holders.add(null);
		}
		holders.set(position, holder);
	} 

	@Override
	public int getItemCount() {
		// The count includes the header slot, so n MVs give n rows, of which n-1 show MVs.
		return mvList.size();
	}
 
	public RecommendMVInfo.ResRecommenMV getMv(int position) {
		return mvList.get(position);
	}

	public List<String> getSelectedSongs() {
		return selectedSongs;
	}

	/**
	 * Checks rows 1 onward and skips the header at 0. An empty list counts as not all selected,
	 * while a list holding only the header counts as all selected.
	 */
	private boolean isAllSelected() {
		boolean allChecked = true;
		if (mvList.size() == 0) {
			allChecked = false;
		} else {
			for (int i=1; i<mvList.size(); i++) {
				if (!mvList.get(i).isChecked) {
					allChecked = false;
				}
			}
		}
		return allChecked;
	}

	private void selectAll() {
		// Returns early when nothing is listed or no row has been bound yet.
		if (mvList.size() == 0 || holders.size() == 0) {
			return;
		}
		if (holders.get(0) != null) {
			holders.get(0).allCheck.setChecked(true);
		}
		// Only rows with a holder get their checkbox set, and their vids enter selectedSongs through
		// each checkbox's change listener. Vids of rows without a holder are added here.
		for (int i=0; i<mvList.size(); i++) {
            mvList.get(i).isChecked = true;
			if (i < holders.size() && holders.get(i) != null) {
				holders.get(i).singleCheck.setChecked(true);
			} else if (i > 0 && !selectedSongs.contains(mvList.get(i).vid)) {
				selectedSongs.add(mvList.get(i).vid);
			}
		}
		// Requires a SelectionListener, since it is called without a null check; the listener
		// receives selectedSongs itself.
		listener.onSelectionChanged(selectedSongs);
	}

	public void deselectAll() {
		if (mvList.size() == 0 || holders.size() == 0) {
			return;
		}
		// selectedSongs is emptied first, so when the bound rows are unchecked their listeners
		// find nothing left to remove. Unlike selectAll, this method does not notify the listener.
		selectedSongs.clear();
		if (holders.get(0) != null) {
			holders.get(0).allCheck.setChecked(false);
		}
		for (int i=0; i<mvList.size(); i++) {
            mvList.get(i).isChecked = false;
			if (i < holders.size() && holders.get(i) != null) {
				holders.get(i).singleCheck.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks have no effect until a SelectionListener is set.
		if (listener == null) {
			return;
		}
		if (view instanceof LinearLayout) {
			RecommendMVInfo.ResRecommenMV song = (RecommendMVInfo.ResRecommenMV) view.getTag(R.id.tag_first);
			MVSelectAdapter.CollectViewHolder holder = (MVSelectAdapter.CollectViewHolder) view.getTag(R.id.tag_second);
			// A tap on a row body flips its checkbox. allChecked is raised so that, if this tap
			// completes the set, the row listener runs selectAll.
			song.isChecked = !holder.singleCheck.isChecked();
			allChecked = true;
			holder.singleCheck.setChecked(song.isChecked);
		} else if (view instanceof CheckBox) {
			// CheckBox is a TextView, so it has to be tested first
			int tag = (int) view.getTag();
			// By the time this runs, the tapped checkbox has already toggled and its row listener
			// has run. If every row is now checked, selectAll runs under the guard so the header
			// matches and the listener is notified.
			if (tag == 0 && isAllSelected()) {
				allChecked = true;
				selectAll();
				allChecked = false;
			}
		} else if (view instanceof TextView) {
			int tag = (int) view.getTag();
			if (tag == 0) {
				// The change-hint text clears every selection before the listener is told.
				deselectAll();
				listener.onChangeHintClick();
			}
		}
	}
	
	/**
	 * With refresh true, holders are emptied along with mvList, since they index rows of the old
	 * list. Appended MVs keep the existing holders.
	 */
	public void setData(List mvs, boolean refresh) {
		if (refresh) {
			mvList.clear();
			holders.clear();
		}
		if (mvs != null) {
			mvList.addAll(mvs);
		}
		notifyDataSetChanged();
	}

    /**
     * Every holder looks up both the header and the MV-row widgets, since both live in the same
     * layout.
     */
    class CollectViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout singleRoot;
		public CheckBox singleCheck;
		public TextView songName;
		public TextView singerName;
		public LinearLayout allRoot;
		public CheckBox allCheck;
		public TextView changeHint;
		
		public CollectViewHolder(View itemView) {
			super(itemView);
			singleRoot = (LinearLayout) itemView.findViewById(R.id.ll_root_single);
			singleCheck = (CheckBox) itemView.findViewById(R.id.cb_single_check);
			songName = (TextView) itemView.findViewById(R.id.tv_song_name);
			singerName = (TextView) itemView.findViewById(R.id.tv_song_singer);
			allRoot = (LinearLayout) itemView.findViewById(R.id.ll_root_all);
			allCheck = (CheckBox) itemView.findViewById(R.id.cb_all_check);
			changeHint = (TextView) itemView.findViewById(R.id.tv_change_hint);
		}
	}

    public void setOnSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

	public interface SelectionListener {
		public void onSelectionChanged(List<String> selectedMvs);
		public void onChangeHintClick();
	}
}
