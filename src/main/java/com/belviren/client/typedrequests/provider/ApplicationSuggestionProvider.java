package com.belviren.client.typedrequests.provider;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.belviren.client.util.StringMatchUtil;
import com.belviren.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSuggestionProvider extends SuggestionProvider
{
	public final static String NAME = "ApplicationSuggestionProvider";

	public static final String AUTHORITY = "applications";
	public static final String APPLICATION_PATH = "applications";

	private static final String APP_URI     = "content://" + AUTHORITY + "/" + APPLICATION_PATH;
	private static final String APP_FILTER_URI     = "content://" + AUTHORITY + "/" + "search";

	private static final float SCORE_APPS = 0.50f;
	
	/**
	 * Set only in the catch block of query and never cleared, so one failed provider query moves
	 * this instance to the package manager scan for every later call.
	 */
	private boolean usePackageInfoMethod = false;
	private final Uri applicationsUri = Uri.parse(APP_FILTER_URI);

	public static interface ApplicationColumns extends BaseColumns
	{
		public final static String NAME = "name";
		public final static String ICON = "icon";
		public final static String URI = "uri";
	}	

	ApplicationSuggestionProvider(int maxResults)
	{
		super(maxResults);
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	/**
	 * On the provider path a null or blank filter gives an empty list; otherwise one suggestion is
	 * made per row until numResults are gathered or the cursor ends.
	 */
	@Override
	protected ArrayList<Suggestion> query(Context context, String filter,
			int numResults) 
	{
		Cursor cur = null;
		ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();

		if (!usePackageInfoMethod)
		{
			try
			{
				if (!StringUtils.isNullOrWhiteSpace(filter))
				{
					String projection[] = new String[] 
					                                  { 
							ApplicationColumns.NAME, 
							ApplicationColumns.ICON, 
							ApplicationColumns.URI 
					                                  };

					Uri uri = applicationsUri.buildUpon().appendPath(filter).build();

					cur = context.getContentResolver().query(
							uri,
							projection,
							null,
							null,
							null);

					if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) 
					{
						int idxName = cur.getColumnIndex(ApplicationColumns.NAME);
						int idxIcon = cur.getColumnIndex(ApplicationColumns.ICON);
						int idxUri = cur.getColumnIndex(ApplicationColumns.URI);
						// Each row is added before the count is checked, so the loop ends as soon
						// as the list reaches numResults.
						do
						{
							String name = cur.getString(idxName);
							String icon = cur.getString(idxIcon);
							String uri2 = cur.getString(idxUri);

							// The icon string goes into the constructor slot that Suggestion
							// stores as parseType.
							Suggestion sugg = new Suggestion(name, "Application", icon, uri2, SCORE_APPS);
							suggestions.add(sugg);
						}
						while (cur.moveToNext() && suggestions.size() < numResults);
					}
				}
			}
			catch (Exception ex)
			{
				// the applications provider is unavailable, fall back to the package manager
				usePackageInfoMethod = true;
			}
			finally
			{
				if (cur != null)
					cur.close();
			}
		}

		// Also reached in the same call that caught the exception, so a failing provider query
		// still returns package manager results.
		if (usePackageInfoMethod)
		{
			suggestions = queryWithPackageInfo(context, filter, numResults);
		}

		return suggestions;
	}

	private ArrayList<Suggestion> queryWithPackageInfo(Context context, String filter, int numResults) 
	{
		ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();

		String name = null;
		String icon = null;
		String className = null;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The filter is trimmed and lowercased before matching, while each label is passed to
		// isPrefixMatch as loaded.
		filter = filter.trim().toLowerCase();
		String s = filter;

		List appList = pm.queryIntentActivities(mainIntent, 0);
		for (int i=0; i<appList.size(); i++)
		{
			ResolveInfo ri = (ResolveInfo) appList.get(i);
			String aName = ((ResolveInfo) appList.get(i)).loadLabel(pm).toString();
			if (StringMatchUtil.isPrefixMatch(s, aName))
			{
				name = aName;
				// The icon is an android.resource URI built from the package name and the
				// application's icon resource id.
				icon = "android.resource://" + ri.activityInfo.packageName + "/" + ri.activityInfo.applicationInfo.icon;
				className = "content://" + AUTHORITY + "/" + APPLICATION_PATH + "/" + ri.activityInfo.packageName + "/" + ri.activityInfo.name;

				Suggestion sugg = new Suggestion(name, "Application", icon, className, SCORE_APPS);
				suggestions.add(sugg);
			}

			// Checked after each activity, so the scan stops at numResults matches without loading
			// the remaining labels.
			if (suggestions.size() >= numResults)
				break;
		}

		return suggestions;
	}

	public static ComponentName uriToComponentName(String uri)
	{
		return uriToComponentName(Uri.parse(uri));
	}

	/**
	 * Returns null unless the URI has the content scheme, the applications authority and exactly
	 * three segments starting with applications; the example URI above yields package com.example
	 * and class com.example.Main.
	 */
	public static ComponentName uriToComponentName(Uri uri)
	{
		ComponentName comp = null;
		if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && ApplicationSuggestionProvider.AUTHORITY.equals(uri.getAuthority()))
		{
			List<String> path = uri.getPathSegments();
			if (path.size() == 3 && APPLICATION_PATH.equals(path.get(0)))
			{
				String packageName = path.get(1);
				String className = path.get(2);
				comp = new ComponentName(packageName, className);
			}
		}

		return comp;
	}
}
