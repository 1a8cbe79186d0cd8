/*
 * Builds a vertical stack of rows from a list of UrlInfo, each tile showing a logo and a title. A
 * tap on a real tile sends its url to the action listener, and a long press opens a
 * delete-confirmation dialog whose listeners get this view and the pressed view. updateLogo walks
 * the rows that setUrlInfo built, so it works only on a grid already filled. Logos are read from
 * the assets or the file system through loadLogo.
 */
package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.dialogs.DialogFactory;
import com.qihoo.padbrowser.navigation.UrlInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The frequent-visit screen: rows of COLUMNS tiles, each a logo over a title. A tile's root carries
 * its UrlInfo as tag; its inner freq_item takes the taps. Blank slots (url null) take none.
 */
public class FrequentVisitGridView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	private static final int COLUMNS = 4;

	ActionListener actionListener;
	Dialog activeDialog;

	public FrequentVisitGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Rebuilds the grid from scratch, starting a new row at every multiple of COLUMNS: for
	 * example, 6 entries give rows at indexes 0 and 4, and the second row holds two tiles. An
	 * empty list leaves no rows.
	 */
	public void setUrlInfo(ArrayList urlInfos) {
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < urlInfos.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setWeightSum(COLUMNS);
				// Height 0 with weight 1 shares the grid's height equally among the rows.
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			UrlInfo info = (UrlInfo) urlInfos.get(i);
			// Inflating against row with attachToRoot false gives the tile row's layout params,
			// but the tile is only added at the end of the loop.
			View tile = LayoutInflater.from(getContext()).inflate(R.layout.frequent_visit_item, row, false);
			tile.setTag(info);
			((ImageView) tile.findViewById(R.id.freq_logo)).setImageDrawable(loadLogo(info.logoPath));
			((TextView) tile.findViewById(R.id.freq_title)).setText(info.title);
			if (info.url != null) {
				tile.findViewById(R.id.freq_item).setOnClickListener(this);
				tile.findViewById(R.id.freq_item).setOnLongClickListener(this);
			}
			row.addView(tile);
		}
	}

	/**
	 * A logo that arrived later: the real tile with the same id takes its logoPath.
	 */
	public void updateLogo(UrlInfo info) {
		// Each real tile whose entry has the same id is updated, and its tagged UrlInfo is changed
		// in place so the tag keeps the new path.
		for (int r = 0; r < getChildCount(); r++) {
			ViewGroup row = (ViewGroup) getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				UrlInfo old = (UrlInfo) row.getChildAt(c).getTag();
				if (old.url != null && old.id == info.id) {
					old.logoPath = info.logoPath;
					((ImageView) row.getChildAt(c).findViewById(R.id.freq_logo))
							.setImageDrawable(loadLogo(info.logoPath));
				}
			}
		}
	}

	/**
	 * "assets/..." paths are read from the app's assets, anything else is a file path.
	 */
	private Drawable loadLogo(String path) {
		// "assets/" is 7 characters, so "assets/logo/a.png" opens "logo/a.png" from the app's
		// assets. A failed open gives a null drawable.
		if (!path.startsWith("assets/")) {
			return Drawable.createFromPath(path);
		}
		try (InputStream in = getContext().getAssets().open(path.substring(7))) {
			return Drawable.createFromStream(in, null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			// v is freq_item, so its parent must be the tile root that carries the UrlInfo tag.
			actionListener.onAction(0x3EA0004, ((UrlInfo) ((View) v.getParent()).getTag()).url);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		activeDialog = DialogFactory.createConfirmDeleteRecordDialog(getContext(),
				new DeleteItemConfirmListener(this, v));
		activeDialog.setOnDismissListener(new GridDismissListener(this));
		activeDialog.show();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
