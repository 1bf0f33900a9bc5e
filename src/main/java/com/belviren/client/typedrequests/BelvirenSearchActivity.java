/*
 * Search entry activity that first lets IUXManager and then TypedRequestExecutor consume the
 * launch intent, and otherwise opens either the system search dialog or a plain web search.
 * listenersRegistered tracks whether this activity is hooked to the SearchManager. Dismissing or
 * cancelling the search, pausing or stopping unhooks it. Dismissal, cancellation and pause also
 * finish the activity, so it does not outlive the search UI.
 */
package com.belviren.client.typedrequests;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.userlogging.events.PageViewEvent;
import com.belviren.client.util.WebSearchUtil;

public class BelvirenSearchActivity extends VLActivityBase implements 
SearchManager.OnDismissListener, SearchManager.OnCancelListener
{

	private SearchManager searchManager;
	private boolean listenersRegistered = false;
	
	@Override
	public void onStop()
	{
		super.onStop();
		unregisterListeners();
	}
	
	@Override 
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		unpackSavedInstanceState(savedInstanceState);
		setContentView(R.layout.search_layout);

		if (IUXManager.processIUX(this)) {
		  finish();
		} else {
		  onNewIntent(getIntent());
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	
	@Override
	protected void onFirstView() {
	  PageViewEvent.logPageViewEvent("typed-requests-home-view");
	}

	@Override
	protected void onNewIntent(Intent intent) {
	  super.onNewIntent(intent);
	  if (TypedRequestExecutor.handleIntent(this, intent)) {
	    finish();
	  } else {
	    openSearch();
	  }
	}
	
	/**
	 * onCreate has already opened search through onNewIntent and left the flag set, so the first
	 * onResume does nothing. Search opens again here only on a resume after the listeners were
	 * cleared.
	 */
	private synchronized void openSearchIfNotStarted() {
	  if (!listenersRegistered) openSearch();
	}
	private void openSearch()
	{
		// The dialog needs both the setting (default true) and action-bar support; otherwise a web
		// search with an empty query runs and the activity finishes.
		boolean useBelviren = Settings.getBoolean("use_belviren_typed_requests", true) && ClientConfiguration.ACTION_BAR.isSupported();
		
		searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		
		if (useBelviren) {
			registerListeners();
			onSearchRequested();
		} else {
			WebSearchUtil.launchWebSearch(this, "");
			finish();
		}
	}
	private synchronized void registerListeners()
	{
		if (!listenersRegistered) {
			listenersRegistered = true;
			searchManager.setOnCancelListener(this);	
			searchManager.setOnDismissListener(this);
		}
	}
	
	private synchronized void unregisterListeners()
	{
		// The flag guard keeps searchManager from being touched before openSearch assigns it,
		// because only registerListeners sets the flag.
		if (listenersRegistered) {
			listenersRegistered = false;
			searchManager.setOnCancelListener(null);	
			searchManager.setOnDismissListener(null);
		}
	}
	
	public synchronized void onDismiss()
	{
		if (listenersRegistered) {
			unregisterListeners();
			finish();
		}
	}
	
	public synchronized void onCancel()
	{
		if (listenersRegistered) {
			unregisterListeners();
			finish();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterListeners();
		
		if(!isFinishing())
		{
			finish();
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		openSearchIfNotStarted();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();	
	}
}
