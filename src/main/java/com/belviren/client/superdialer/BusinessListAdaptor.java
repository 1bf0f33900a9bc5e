package com.belviren.client.superdialer;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.localsearch.service.LocalSearchListing;
import com.belviren.client.localsearch.service.LocalSearchRequestListener;
import com.belviren.client.localsearch.service.LocalSearchServiceManager;
import com.belviren.client.superdialer.items.ItemFooterView;
import com.belviren.client.superdialer.items.ItemListingRowView;
import com.belviren.client.superdialer.items.ItemTextWithAccessoryView;
import com.belviren.client.util.WebSearchUtil;

import java.util.HashSet;
import java.util.Vector;

/**
 *	An Adaptor which backs list views. The adaptor knows how to transition the view through 
 *	prompt, searching, and results states and also knows how to handle clicks on
 *	items in each view.
 */
public class BusinessListAdaptor extends BaseAdapter implements OnItemClickListener, LocalSearchRequestListener {

    /**
     * Prompt shows one row and searching shows one row. Results show listings or a "No results"
     * row, then a web search row, then a provider footer.
     */
    public final static int STATE_PROMPT = 1;
    public final static int STATE_SEARCHING = 2;
    public final static int STATE_DISPLAY_RESULTS = 3;

    private final BusinessAdaptorListener listener;
    private final Activity parentActivity;
    /**
     * Search results can arrive off the UI thread, so the state is volatile and read and written
     * through synchronized accessors.
     */
    private volatile int currentState = STATE_PROMPT;
    private LocalSearchServiceManager lsManager;
    private Vector<LocalSearchListing> localSearchListings;
    /**
     * This is assigned only in setLocalSearchListings, so it is null until a search first
     * succeeds.
     */
    private HashSet<String> providers;
    private String currentSearchQuery;
    private String currentDisplayedQuery;
    private String currentSpokenLocation;
    /**
     * Incremented on each search and reset; only the reply to the latest request is applied.
     */
    private int requestGeneration;

    public BusinessListAdaptor(Activity parentActivity, LocalSearchServiceManager lsManager, BusinessAdaptorListener listener) {
        this.parentActivity = parentActivity;
        this.listener = listener;
        this.localSearchListings = new Vector<LocalSearchListing>();
        this.lsManager = lsManager;
        currentSearchQuery = "";
        currentDisplayedQuery = "";
        currentSpokenLocation = "";
    }

    @Override
    public int getCount() {
        // Examples: 3 listings from 2 providers give 3 + 1 + 1 = 5 rows. Zero listings give "No
        // results" + web search = 2, since an empty result has no providers.
        int numCells = 0;
        int currentState = getCurrentState();
        switch(currentState) {
            case STATE_PROMPT:
            case STATE_SEARCHING:
                numCells++; // 1 cell
                break;
            case STATE_DISPLAY_RESULTS:
                if (localSearchListings.size() == 0) {
                    numCells++; // no results
                } else {
                    numCells += localSearchListings.size(); // 1 cell per result
                }
                numCells++; // google
                if(providers.size() > 0) {
                	numCells++; // provider footer
                }
                break;
        }

        return numCells;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        int currentState = getCurrentState();
        // Row order in results: listings at 0..n-1, web search at n, footer at n+1. getCount and
        // onItemClick use the same positions.
        switch(currentState) {
        	case STATE_PROMPT:
	            view = getPromptView();
	            break;
	        case STATE_SEARCHING:
	            view =  getSearchingView();
	            break;
	        case STATE_DISPLAY_RESULTS:
	            if (localSearchListings.size() > 0) {
	                if (position >= localSearchListings.size()) {
	                	
	                	int diff = position - localSearchListings.size();
	                	// diff 0 is the web search row; diff 1 is the footer, present only when
	                	// some listing named a provider.
	                	if(providers.size() > 0 && diff > 0) {
	                		view = getProvidersView();
	                	} else {
	                		view =  getWebSearchView();
	                	}
	                } else {
	                	final LocalSearchListing listing = localSearchListings.get(position);
	                    view = ItemListingRowView.create(parentActivity,
	                    		listing, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										listener.onBusinessListingClickedForCall(listing);
									}
	                    });
	                }
	            } else {
	                if (position == 0) {
	                    view =  getNoResultsView();
	                } else {
	                	view = getWebSearchView();
	                }
	            }
	            break;
        }
        
        return view;
    }

    private View getNoResultsView() {
        ItemTextWithAccessoryView item = ItemTextWithAccessoryView.create(parentActivity, "", false);
        item.getTextView().setGravity(Gravity.CENTER);
        item.getTextView().setText("No results");
        return item;
    }

    private View getSearchingView() {
        ItemTextWithAccessoryView item = ItemTextWithAccessoryView.create(parentActivity, "", R.drawable.ic_mag_glass);
        
        Spanned html = Html.fromHtml(
            "<font color=\"#464646\">Searching for</font> " +
            "<font color=\"#808080\">\"" + currentDisplayedQuery + "\"</font>");
        
        item.getTextView().setText(html);
        item.showProgressAccessory();
        item.setClickable(false);
        return item;
    }

    private View getPromptView() {
    	ItemTextWithAccessoryView item = null;
        // With no query there is nothing to show in quotes, so a plain hint replaces "Find".
        if(currentDisplayedQuery == null || currentDisplayedQuery.length() == 0) {
        	item = ItemTextWithAccessoryView.createTextOnly(parentActivity, parentActivity.getString(R.string.superdialer_no_query_business));
        } else {
        	item = ItemTextWithAccessoryView.create(parentActivity, "",R.drawable.ic_mag_glass);
        	Spanned html = Html.fromHtml(
                    "<font color=\"#464646\">Find</font> " +
                    "<font color=\"#808080\">\"" + currentDisplayedQuery + "\"</font>");
        	item.getTextView().setText(html);
            item.showImageAccessory();
        }

        return item;
    }

    private View getWebSearchView() {
        ItemTextWithAccessoryView item = ItemTextWithAccessoryView.create(parentActivity, "", R.drawable.ic_mag_glass);
        Spanned html = Html.fromHtml(
            "<font color=\"#464646\">Google</font> " +
            "<font color=\"#808080\">\"" + currentDisplayedQuery + "\"</font>");
        item.getTextView().setText(html);
        item.showImageAccessory();
        return item;
    }
    
    private View getProvidersView() {
    	
    	String str = "";
    	int numProviders = providers.size();
    	int i = 0;
    	// Names are joined with ", ", e.g. {A, B} gives "A, B". HashSet order is not fixed, so the
    	// order can differ between runs. The joined text follows the powered-by string directly.
    	for(String prov : providers) {
    		str += prov;
    		
    		if(i < numProviders-1) {
    			str += ", ";
    		}
    		i++;
    	}
    	
    	return ItemFooterView.create(parentActivity, 
    			parentActivity.getString(R.string.localsearch_powered_by) + str);
    }

    /**
     * Execute a search.
     */
    public void executeSearch(String search, String spokenLocation, String displayedQuery) {
        // Without force, repeating the current query does nothing.
        executeSearch(search, spokenLocation, false, displayedQuery);
    }

    /**
     * Execute a search.
     * @param query The query to search for.
     * @param spokenLocation The location that was spoken to search in.
     * @param force A boolean indicating if a search should be executed even if the query is the same as the
     * most recent search
     * @param displayedQuery The query to be shown to the user, set if different from query.
     */
    private void executeSearch(String query, String spokenLocation, boolean force, String displayedQuery) {
        if (query == null) {
            query = "";
        }
        if (currentSearchQuery == null) {
            currentSearchQuery = "";
            currentDisplayedQuery = "";
        }
        // A null or empty query is ignored, and so is the current query unless forced.
        if (!(query.length() > 0) || (currentSearchQuery.equals(query) && !force)) {
            return;
        }

        // The query is stored before the request is sent. After a failure the prompt row can retry
        // it with force.
        currentSearchQuery = query;
        if (displayedQuery == null) {
            currentDisplayedQuery = query;
        } else {
            currentDisplayedQuery = displayedQuery;
        } 
        currentSpokenLocation = spokenLocation;
        // This must come before sendSearchRequest. A result delivered before it returns would
        // otherwise be overwritten by SEARCHING.
        setCurrentState(STATE_SEARCHING);

        final int generation = ++requestGeneration;
        lsManager.sendSearchRequest(query, spokenLocation, new LocalSearchRequestListener() {
            @Override
            public void onRequestComplete(final boolean success, final Vector<LocalSearchListing> items) {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == requestGeneration) {
                            BusinessListAdaptor.this.onRequestComplete(success, items);
                        }
                    }
                });
            }
        });
        notifyDataSetChanged();
        // The listener gets the previous listings, marked as still searching.
        listener.onBusinessListingsUpdated(localSearchListings, true);
    }

    @Override
    public void onRequestComplete(final boolean success, final Vector<LocalSearchListing> items) {

        // On success the items must be non-null, since setProviders iterates them. On failure the
        // old listings stay and the prompt row is shown again.
        if (!success) {
            // Set the state to prompt if the search failed.
            setCurrentState(STATE_PROMPT);
            parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(parentActivity, parentActivity.getString(R.string.superdialer_business_search_error), Toast.LENGTH_SHORT).show();
				}
            });
        }
        
        // Let the listener know that the business listings have been updated
        parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					// Set the state to display the results, on the UI thread, as the list reads them
					setCurrentState(STATE_DISPLAY_RESULTS);
					setLocalSearchListings(items);
				}
				listener.onBusinessListingsUpdated(items, false);
            	notifyDataSetChanged();
			}
		});
    }

    /**
     * Synchronized with the state accessors, so listings and providers are replaced under the same
     * lock.
     */
    private synchronized void setLocalSearchListings(Vector<LocalSearchListing> items) {
        localSearchListings = items;
        setProviders(items);
    }
    
    private void setProviders(Vector<LocalSearchListing> items) {
        providers = new HashSet<String>();
        for(LocalSearchListing item : items) {
    		// Listings without a Provider value add nothing, and repeated providers appear once.
    		if(item.hasValue("Provider")) {
	            String provider = item.getString("Provider");
	            providers.add(provider);
    		}
        }
    }

    /**
     * Clears the results, sets the current location and returns to the prompt state.
     * @param query the query used to to search the business listings
     * @param location the location in which to search
     */
    public void resetSearch(String query, String location) {
        // The last query is kept, so tapping the prompt row repeats it.
        localSearchListings.clear();
        currentSpokenLocation = location;
        requestGeneration++;

        // The list is refreshed only when the state actually changes.
        if (getCurrentState() != STATE_PROMPT) {
            setCurrentState(STATE_PROMPT);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        int currentState = getCurrentState();
        switch(currentState) {
        case STATE_PROMPT:
            executeSearch(currentSearchQuery, currentSpokenLocation, true, null);
            break;
        case STATE_DISPLAY_RESULTS:
            if (position >= localSearchListings.size()) {
            	
            	boolean doSearch = false;
            	int diff = position - localSearchListings.size();
            	// With zero listings, row 0 is "No results" (ignored) and row 1 is web search.
            	// With listings, diff 0 is web search and the footer (diff 1) is ignored.
            	if(localSearchListings.size() == 0) {
            		// no results was shown
            		if(diff == 1) {
            			doSearch = true;
            		}
            	} else {
            		if(diff == 0) {
            			doSearch = true;
            		}
            	}
            	
            	if(doSearch) {
            		// The web search uses the query actually sent, not the displayed one.
            		WebSearchUtil.launchWebSearch(parentActivity, currentSearchQuery);
            	}
            	
            } else if (localSearchListings.size() > 0) {
            	LocalSearchListing listing = localSearchListings.elementAt(position);
                // Notify any listeners that the business listing has been clicked
            	listener.onBusinessListingClickedForDetails(listing);
            }
            break;
        }
    }

    private synchronized void setCurrentState(int state) {
        currentState = state;
    }

    private synchronized int getCurrentState() {
        return currentState;
    }

    @Override
    public Object getItem(int position) {
        // Non-listing rows have no item and give null.
        return (localSearchListings.size() > 0 && localSearchListings.size() > position)
                ? localSearchListings.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A listener for clicking on items in either list view.
     */
    public static interface BusinessAdaptorListener {
        /**
         * Called when the contents of either of the list views has been updated.
         * @param data - The Vector of {@link LocalSearchListing} that was returned from the Local Search Service.
         * @param searching - If the view is currently searching or not.
         */
        public void onBusinessListingsUpdated(Vector<LocalSearchListing> data, boolean searching);

        /**
         * Called when a business listing cell is clicked.
         * @param listing - The {@link LocalSearchListing} which was clicked.
         */
        public void onBusinessListingClickedForCall(LocalSearchListing listing);

        /**
         * Called when (1) result row is clicked to show details.
         * @param listing - The {@link LocalSearchListing} which was clicked.
         */
        public void onBusinessListingClickedForDetails(LocalSearchListing listing);
    }

}
