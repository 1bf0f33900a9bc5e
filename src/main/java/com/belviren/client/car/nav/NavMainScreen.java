/*
 * Shows the car navigation menu as a list with three fixed rows: go home, open maps and open
 * navigation. onFinishInflate fills the list once the layout is inflated, and NavAdapter builds
 * every row and binds its click handlers. A tap calls the matching NavMainScreenListener method,
 * and a long press on the home row asks to edit the address. The listener has to be set through
 * initialize before any row is touched, because the handlers call it directly.
 */
package com.belviren.client.car.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.Hints;
import com.belviren.client.recognizer.SRContext;

import java.util.Vector;

/**
 * Besides the list, this item gives the car framework its voice context, its prompts and its hint
 * settings.
 */
public class NavMainScreen extends CarScrollableItem implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private NavMainScreenListener listener;
	
	/**
	 * The declaration order does not set row order; onFinishInflate adds the rows in a different
	 * order.
	 */
	private enum ItemType { ITEM_GO_HOME, ITEM_OPEN_NAV, ITEM_OPEN_MAPS };
	
	public NavMainScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must be called before rows are clicked; NavController.showNavHome does this right after
	 * inflating.
	 */
	public void initialize(NavMainScreenListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean displayLabel() {
		return true;
	}
	
	@Override
	public boolean removeOnTaskStart() {
		return false;
	}
	
	@Override
	public SRContext getSRContext() {
		// Speech recognition on this screen uses the named nav context rather than anything from
		// the controller, which returns null.
		return new AndroidSRContext("vp_car_main_nav");
	}
	
	@Override
	public String getShownPrompt() {
		// Shows the body text of the same prompt request that getSpokenPrompt returns, so the
		// displayed and spoken prompts match.
		return TTSRequest.getPrompt(R.string.car_tts_NAV_PROMPT_DEMAND, getContext()).body;
	}
	
	@Override
	public TTSRequest getSpokenPrompt() {
		return TTSRequest.getPrompt(R.string.car_tts_NAV_PROMPT_DEMAND, getContext());
	}
	
	@Override
	public int getHintDelay() {
		return 7500;
	}

	@Override
	public boolean lockScreenOnStartListen() {
		return true;
	}

	@Override
	public boolean supportsHints() {
		return true;
	}
	
	@Override
	public String getRandomHint() {
		return Hints.getRandomHintForType(2);
	}
	
	/**
	 * The rows can only be built after inflation, because the ListView child is not available
	 * earlier.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView)findViewById(R.id.list_view);
		
		Vector<Item> items = new Vector<Item>();
		// Insertion order fixes the positions: 0 is go home, 1 is maps and 2 is nav.
		items.add(new Item(ItemType.ITEM_GO_HOME));
		items.add(new Item(ItemType.ITEM_OPEN_MAPS));
		items.add(new Item(ItemType.ITEM_OPEN_NAV));
		
		NavAdapter adaptor = new NavAdapter(getContext(), items);
		listView.setAdapter(adaptor);
		listView.setOnItemClickListener(this);
		adaptor.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
	}
	
	/**
	 * Non-static so that it can read the enclosing view's resources for its label.
	 */
	private class Item {
		private ItemType type;
		
		private Item(ItemType type) {
			super();
			this.type = type;
		}

		@Override
		public String toString() {
			switch(type) {
			case ITEM_GO_HOME:
				return getResources().getString(R.string.incar_nav_home);
			case ITEM_OPEN_MAPS:
				return getResources().getString(R.string.incar_nav_maps);
			case ITEM_OPEN_NAV:
				return getResources().getString(R.string.incar_nav_nav);
			}
			return super.toString();			
		}
		
		/**
		 * Returns 0 for any type outside the three cases; every type created here has a case.
		 */
		public int getIconResourceID() {
			switch(type) {
			case ITEM_GO_HOME:
				return R.drawable.car_icon_home;
			case ITEM_OPEN_MAPS:
				return R.drawable.car_icon_maps;
			case ITEM_OPEN_NAV:
				return R.drawable.car_icon_nav;
			}
			return 0;	
		
		}
		
	}
	
	/**
	 * Implemented by NavController, which turns each callback into an external maps launch or into
	 * the address dialog.
	 */
	public interface NavMainScreenListener {
		public void onGoHome();
		public void onEditHomeAddress();
		public void onShowNav();
		public void onShowMaps();
	}
	
	public class NavAdapter extends BaseAdapter {

		private final Vector<Item> items;
		
		public NavAdapter(Context context, Vector<Item> items) {
			super();
			this.items = items;
		}
		
		/**
		 * A fresh row is inflated on every call, so each row's click and long-click handlers
		 * capture that call's item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = items.elementAt(position);
			View v = View.inflate(getContext(), R.layout.car_item_nav_list_item, null);
			TextView title = (TextView) v.findViewById(R.id.text_title);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			title.setText(item.toString());
			icon.setImageResource(item.getIconResourceID());
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					switch (item.type) {
					case ITEM_GO_HOME:
						listener.onGoHome();
						break;	
					case ITEM_OPEN_MAPS:
						listener.onShowMaps();
						break;
					case ITEM_OPEN_NAV:
						listener.onShowNav();
						break;
					}
				}
			});
			v.setOnLongClickListener(new OnLongClickListener() {
				// Only the home row consumes a long press. For the other rows it returns false, so
				// the event is not consumed.
				public boolean onLongClick(View v) {
					boolean handled = false;
					switch (item.type) {
					case ITEM_GO_HOME:
						listener.onEditHomeAddress();
						handled = true;
						break;	
					}
					return handled;
				}
			});
			return v;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.elementAt(position);
		}

		/**
		 * Row positions serve as IDs, since the list is fixed after onFinishInflate.
		 */
		public long getItemId(int position) {
			return position;
		}
		
	}
	
}
