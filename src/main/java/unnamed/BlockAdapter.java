/*
 * Feeds a grid of exactly 200 cells, one plain TextView each, coloured from the activity's
 * filledBlocks flags: green when set, grey otherwise. getItem returns the flag itself, and the
 * activity's notifyDataSetChanged repaints the grid after the flags change.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

/**
 * The grid of 200 blocks: a block is filled once its share of the pack has arrived.
 */
public class BlockAdapter extends BaseAdapter {

	final MiniMainActivity activity;

	public BlockAdapter(MiniMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() { return 200; }

	@Override
	public Object getItem(int position) { return MiniMainActivity.getFilledBlocks(this.activity)[position]; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.textView = new TextView(this.activity);
			holder.textView.setTextSize(8);
			// The holder is the tag of its own TextView, which getView returns, so a recycled
			// convertView yields the same holder.
			holder.textView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The colour is set on every call so that a recycled cell does not keep the colour of a
		// previous position.
		holder.textView.setBackgroundColor(MiniMainActivity.getFilledBlocks(this.activity)[position] ? 0xFF2E7D32 : 0xFFD0D0D0);
		return holder.textView;
	}
}
