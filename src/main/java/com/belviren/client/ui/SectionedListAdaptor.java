/*
 * Flattens a list of sections, each a header row followed by its item rows, into the single
 * position range a ListView expects. getSectionAndIndexForPosition walks the sections to turn a
 * flat position into a section and an index, with index -1 meaning the header. getItem, getItemId,
 * getView and the click handlers all dispatch on that pair to the section-aware methods that
 * subclasses supply. When collapsible headers are enabled, a shared map records which sections are
 * collapsed; those sections keep their header row but drop their items from both getCount and the
 * position walk, and each change calls notifyDataSetChanged.
 */
package com.belviren.client.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belviren.client.logging.Logger;

import java.util.Hashtable;

public abstract class SectionedListAdaptor extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	public interface SectionedListHeader
	{
		public boolean isCollapsable();
		public boolean isCollapsed();
		public void setCollpased(boolean collapsed);
	}
	
	private static final Logger log = Logger.getLogger( SectionedListAdaptor.class );
	
	/**
	 * The default value is section plus index plus one; for example, section 1 and index 2 give 4.
	 */
	public Object getItemInSection(int section, int index)
	{
		return (section + index + 1);
	}
	
	public long getItemIdInSection(int section, int index)
	{
		return (section + index + 1);
	}
	
	/**
	 * The default header id is the section number itself.
	 */
	public long getHeaderItemIdForSection(int section)
	{
		return section;
	}
	
	public Object getHeaderItemForSection(int section)
	{
		return section;
	}
		
	public abstract int getSectionCount();
	public abstract int getCountForSection(int section);
	
	public abstract View getItemViewInSection(int section, int index, View convertView, ViewGroup parent);
	public abstract View getHeaderViewForSection(int section, View convertView, ViewGroup parent);
	
	protected boolean isSectionHeader(int position)
	{
		// This throws only when the walk never sets a section, which happens when getSectionCount
		// returns zero or less.
		int[] captures = getSectionAndIndexForPosition(position);
		if (captures[0] == -1 && captures[1] == -1) {
			throw new RuntimeException( 
					"section and index are both null for item" );
		}
		
		int index = captures[1]; // see if this is the header
		if (index == -1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	protected boolean isSectionItem(int position)
	{
		return !isSectionHeader( position );
	}
	
	/**
	 * Takes an index from 0 to getCount() and maps it to section and index
	 * values.
	 * 
	 * @param position
	 * @return array of [section,index]
	 */
	protected int[] getSectionAndIndexForPosition(int position)
	{
		// Both start at -1, and the first loop pass fills in the section, so the pair stays
		// {-1,-1} only when there are no sections.
		int[] captures = { -1, -1 };
		
		int section;
		int sectionCount = getSectionCount();
		for (section = 0; section < sectionCount; ++section) {
			captures[0] = section;  // if section is collapsed then we just return the header
			// A position of 0 at this point lands on the current section's header, leaving index
			// -1. The check comes before the collapse test, so a collapsed section's header is
			// still reachable.
			if (position == 0)  // we're positioned at the header
			{
				break;
			}
			else {  // it's not the header side, but wants an item inside the section
				--position; // account for header occupying slot 0
				
				// if section is collapsed skip to next section
				if (collapsableSectionHeadersSupport) {
					// A collapsed section consumes only its header slot, and the position moves
					// straight on to the next section.
					if (sectionCollapseState.containsKey( section)) {
						if (sectionCollapseState.get( section )) {
							continue;
						}
					}
					
				}
				
				int indexCount = getCountForSection(section); 
				
				// With sections of 2 and 3 items, none collapsed, position 2 becomes 1 after the
				// header, and 1 - 2 < 0 gives {0,1}. Position 3 becomes 2, then 0 after
				// subtracting 2, and the next pass stops on the header as {1,-1}.
				if ((position - indexCount) < 0) {
					captures[1] = position;
					break;
				}
				else {
					position -= indexCount;
				}
			}
		}
		return captures;
	}
	
	@Override
	public int getCount()
	{
		int section;
		int sectionCount = getSectionCount();
		int totalCount = 0;

		for (section = 0; section < sectionCount; ++ section) {
			// Every section contributes its header row even when collapsed; with 2 and 3 items
			// this totals 7, or 5 if section 0 is collapsed.
			totalCount += 1;  // the header
			
			// if the section is collapsable and collapsed then we don't count
			// the items within
			if (collapsableSectionHeadersSupport) {
				// This skip must match the one in getSectionAndIndexForPosition, or positions
				// would no longer line up with the count.
				if (sectionCollapseState.containsKey( section)) {
					if (sectionCollapseState.get( section )) {
						continue;
					}
				}
				
			}
			
			totalCount += this.getCountForSection(section);
		}

		return totalCount;
	}
	
	@Override
	public Object getItem(int position)
	{
		int[] captures = getSectionAndIndexForPosition(position);
		if (captures[0] == -1 && captures[1] == -1) {
			throw new RuntimeException( 
					"section and index are both null for item" );
		}
		
		int index = captures[1]; // see if this is the header
		if (index == -1) {
			return this.getHeaderItemForSection(captures[0]);
		}
		else {
			return this.getItemInSection(captures[0], index);		
		}
	}
	
	@Override
	public long getItemId(int position)
	{
		int[] captures = getSectionAndIndexForPosition(position);
		if (captures[0] == -1 && captures[1] == -1) {
			throw new RuntimeException( 
					"section and index are both null for item" );
		}
		
		int index = captures[1]; // see if this is the header
		if (index == -1) {
			return this.getHeaderItemIdForSection(captures[0]);
		}
		else {
			return this.getItemIdInSection(captures[0], index);		
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] captures = getSectionAndIndexForPosition(position);
		if (captures[0] == -1 && captures[1] == -1) {
			throw new RuntimeException( 
					"section and index are both null for item" );
		}
		
		int index = captures[1]; // see if this is the header
		if (index == -1) {
			return this.getHeaderViewForSection(captures[0], convertView, parent);
		}
		else {
			return this.getItemViewInSection(captures[0], index, convertView, parent);
		}
	}
	
	/**
	 * Off by default, and while it is off, getCount and the position walk ignore collapse state
	 * entirely.
	 */
	protected boolean collapsableSectionHeadersSupport = false;
	/**
	 * Keyed by section: presence marks a section as collapsable, and the value says whether it is
	 * collapsed. The map stays null until collapsible headers are enabled.
	 */
	private Hashtable<Integer, Boolean> sectionCollapseState;
	
	public boolean supportsCollapsableSectionHeaders()
	{
		return collapsableSectionHeadersSupport;
	}
	
	public void setSupportsCollapsableSectionHeaders(boolean yes)
	{
		// Enabling replaces the map with an empty one, so earlier collapse settings are dropped;
		// disabling keeps the map, but it is no longer consulted.
		collapsableSectionHeadersSupport = yes;
		if (collapsableSectionHeadersSupport) {
			sectionCollapseState = new Hashtable<Integer, Boolean>();
		}
	}
	
	/**
	 * Requires collapsible headers to have been enabled, since the map is used directly. A newly
	 * collapsable section starts expanded, and notifyDataSetChanged is called only when the
	 * section's status actually changes.
	 */
	public void setSectionCollapsable(int section, boolean collapsable)
	{
		if (collapsable == false && sectionCollapseState.containsKey( section)) {
			sectionCollapseState.remove( section);
			notifyDataSetChanged();
		}
		else {
			if (collapsable == true && sectionCollapseState.containsKey( section) == false) {
				sectionCollapseState.put( section, false);
				notifyDataSetChanged();
			}
		} // otherwise nothing to do since user not requesting change of state
	}
	
	/**
	 * Only sections already marked collapsable take the new state; any other section is left alone
	 * without notice.
	 */
	public void setSectionCollapsed(int section, boolean collapsed)
	{
		if (sectionCollapseState.containsKey( section)) {
			sectionCollapseState.put( section, collapsed);
			notifyDataSetChanged();
		}
		else {
			// user trying to change section's state but it's not collapsable
		}
	}
	
	public boolean isSectionCollapsable(int section)
	{
		return sectionCollapseState.containsKey( section);
	}
	
	/**
	 * Sections missing from the map count as expanded.
	 */
	public boolean isSectionCollapsed(int section)
	{
		if (sectionCollapseState.containsKey( section)) {
			return sectionCollapseState.get( section );
		}
		else {
			return false;
		}
	}
	
	protected ListView listView = null;
	
	/**
	 * Passing true routes the list's taps and long presses to onItemClick and onItemLongClick,
	 * which map positions back to a section and index.
	 */
	public void setListView(ListView listView, boolean registerClickListener)
	{
		log.debug("setting " + listView + " " + registerClickListener );
		this.listView = listView;
		if (registerClickListener) {
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener( this);
		}
	}
	
	/**
	 * Hook for subclasses; the default only logs.
	 */
	public void onListItemClicked(AdapterView<?> parent, View view, int section, int index, long id)
	{
		log.debug("onListItemClicked-2: section " + section + " index " + index + " " + view );
	}
	
	public void onSectionHeaderClicked(AdapterView<?> parent, View view, int section, long id)
	{
		log.debug("onSectionHeaderClicked: section " + section + " " + view + " " + collapsableSectionHeadersSupport);
		// The header view's own isCollapsable decides here, not the map, so a header click can add
		// a map entry for a section that was never passed to setSectionCollapsable.
		if (collapsableSectionHeadersSupport) {
			if (view instanceof SectionedListHeader) {
				SectionedListHeader sectionedListHeader = (SectionedListHeader) view;
				if (sectionedListHeader.isCollapsable()) {
					if (sectionedListHeader.isCollapsed()) {
						sectionedListHeader.setCollpased( false);
						sectionCollapseState.put( section, false);
						
					}
					else {
						sectionedListHeader.setCollpased( true);
						sectionCollapseState.put( section, true);
					}
					notifyDataSetChanged();
				}
			}
		}
	}
	
	public boolean onListItemLongClicked(AdapterView<?> parent, View view, int section, int index, long id)
	{
		log.debug("onListItemLongClicked-2: section " + section + " index " + index + " " + view );
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	public boolean onSectionHeaderLongClicked(AdapterView<?> parent, View view, int section, long id)
	{
		log.debug("onSectionHeaderLongClicked-2: section " + section + " index " + view );
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		log.debug("onListItemClicked-1: position " + position );
		
		int[] captures = getSectionAndIndexForPosition(position);
		if (captures[0] == -1 && captures[1] == -1) {
			throw new RuntimeException( 
					"section and index are both null for item" );
		}
		
		int index = captures[1]; // test for unselectable header
		if (index == -1) {
			// Header taps go to onSectionHeaderClicked, which handles collapsing, and item taps go
			// to onListItemClicked.
			this.onSectionHeaderClicked(parent,  view,  captures[0],  id);
		}
		else {
			this.onListItemClicked(parent, view, captures[0], index, id);
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		log.debug("onListItemLongClicked-1: position " + position );
		
		int[] captures = getSectionAndIndexForPosition(position);
		if (captures[0] == -1 && captures[1] == -1) {
			throw new RuntimeException( 
					"section and index are both null for item" );
		}
		
		int index = captures[1]; // test for unselectable header
		boolean consumed;
		if (index == -1) {
			consumed = this.onSectionHeaderLongClicked(parent,  view,  captures[0],  id);
		}
		else {
			consumed = this.onListItemLongClicked(parent, view, captures[0], index, id);
		}
		// Reports what the callbacks return, so the list treats a long press as consumed only
		// when a callback says so.
		return consumed;
	}

}
