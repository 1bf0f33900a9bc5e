/*
 * Holds one suggestion: a pattern with ${name} placeholders, variable bindings with optional
 * display names, secondary text, a score, a parse type and an action string. parseJSON builds
 * instances from a server response, while providers use the five-argument constructor.
 * getEditText, getDisplayText and getActionString all substitute the bindings through
 * replaceVariables. isSame and hasSameVariableBindings detect duplicates, and compareTo orders by
 * descending score.
 */
package com.belviren.client.typedrequests.provider;

import android.util.Log;

import com.belviren.client.util.StringUtils;
import com.belviren.client.util.UrlUtils;
import com.belviren.client.vlservice.response.ActionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion implements Cloneable, Comparable<Suggestion>
{	
	private boolean isFromCache;
    private boolean noCache;
    
    public String sourceContentProvider;

	private String pattern;
	private String secondaryText;
	private String parseType;
	private String actionString;

	private final static String JSON_SUGGESTIONS = "Suggestions";
	private final static String JSON_SUGGESTION_PATTERN = "Pattern";
	private final static String JSON_SUGGESTION_NO_CACHE = "NoCache";
	private final static String JSON_SUGGESTION_SCORE = "Score";
	private final static String JSON_SUGGESTION_ICON = "Icon";
	private final static String JSON_SUGGESTION_ACTIONS = "Actions";
	private final static String JSON_SUGGESTION_BINDINGS = "Bindings";
	private final static String JSON_SUGGESTION_BINDING = "Variable";
	private final static String JSON_SUGGESTION_BINDING_VALUE = "Value";
	private final static String JSON_SUGGESTION_BINDING_DISPLAY = "Display";
	
    private float score;
    private String secondaryIcon;

	/**
	 * Maps placeholder names to values. The default constructor seeds "text" and "contact" with
	 * empty strings, so those placeholders are replaced even when the response binds nothing.
	 */
	private HashMap<String, String> variables;
	/**
	 * Display names that getDisplayText shows in place of blank values.
	 */
	private HashMap<String, String> variableDisplayNames;
	private ActionList actions;
	
	/** Text to display in autocomplete list item, with display names for unbound variables. */
    private String displayText;
    
    /** Text to display and edit in main edittext view. */
    private String editText;

    public Suggestion()
    {
        this.score = 0.0f;
        this.secondaryIcon = null;
		this.displayText = null;
		this.isFromCache = false;
		this.noCache = false;
		this.editText = null;

		variables = new HashMap<String, String>();
		variableDisplayNames = new HashMap<String, String>();
		
		variables.put("text", "");
		variables.put("contact", "");

		actions = new ActionList();
	}
    
    /**
     * The maps are cloned so bindings can change independently of the source. displayText and
     * editText are left null, so they are rebuilt from the copied pattern on first use.
     */
    public Suggestion(Suggestion s)
    {
		isFromCache = s.isFromCache;
        noCache = s.noCache;
        pattern = s.pattern;
        secondaryText = s.secondaryText;
        score = s.score;
        parseType = s.parseType;
        secondaryIcon = s.secondaryIcon;
        if (s.variables != null)
        	variables = (HashMap<String,String>)s.variables.clone();
        if (s.variableDisplayNames != null)
        	variableDisplayNames = (HashMap<String,String>)s.variableDisplayNames.clone();
        
        actions = s.actions; // shared, not copied
        actionString = s.actionString;
        sourceContentProvider = s.sourceContentProvider;
	}

    /**
     * The icon argument is stored as parseType, which getParseType returns.
     */
    public Suggestion(String pattern, String secondaryText, String icon, String actionString, float score)
    {
    	this();
    	this.pattern = pattern;
    	this.parseType = icon;
    	this.actionString = actionString;
    	this.secondaryText = secondaryText;
    	this.score = score;
    }

    public void setFromCache(boolean isFromCache)
    {
    	this.isFromCache = isFromCache;
    }
    
    public boolean isFromCache()
    {
    	return isFromCache;
    }
    
    public boolean isCachable()
    {
    	return !noCache;
    }
    
    /**
     * Create a list of Suggestion and return it.
     *
     * @param jsonResponse
     * @return ArrayList of Suggestion objects
     */
    public static ArrayList<Suggestion> parseJSON(String jsonResponse)
    {
		// Null or blank input gives an empty list. Pattern, Score and Icon are required in each
		// entry, while NoCache, Bindings and Actions are optional. A JSONException ends parsing
		// and returns only the suggestions finished before the failing entry.
		ArrayList<Suggestion> newSuggestions = new ArrayList<Suggestion>();

		try
		{
			if (!StringUtils.isNullOrWhiteSpace(jsonResponse))
			{
				JSONObject json = new JSONObject(jsonResponse);

				JSONArray suggArray = json.getJSONArray(JSON_SUGGESTIONS);

				JSONObject jsSuggesion;
				for (int i = 0; i < suggArray.length(); i++)
				{
					jsSuggesion = suggArray.getJSONObject(i);
					Suggestion sugg = new Suggestion();

					sugg.pattern = jsSuggesion.getString(JSON_SUGGESTION_PATTERN);
					if (jsSuggesion.has(JSON_SUGGESTION_NO_CACHE))
						sugg.noCache = jsSuggesion.getBoolean(JSON_SUGGESTION_NO_CACHE);

					sugg.score = (float)jsSuggesion.getDouble(JSON_SUGGESTION_SCORE);
					sugg.parseType = jsSuggesion.getString(JSON_SUGGESTION_ICON);
					
					if (jsSuggesion.has(JSON_SUGGESTION_BINDINGS))
					{
						JSONArray bindings = jsSuggesion.getJSONArray(JSON_SUGGESTION_BINDINGS);
						
						for (int j=0;j<bindings.length();j++)
						{
							JSONObject param = bindings.getJSONObject(j);
							String name = param.getString(JSON_SUGGESTION_BINDING);
							String value = param.getString(JSON_SUGGESTION_BINDING_VALUE);
							// A binding overwrites any seeded default, e.g. Variable contact with
							// Value Ann replaces the empty contact value.
							sugg.variables.put(name, value);
							
							if (param.has(JSON_SUGGESTION_BINDING_DISPLAY))
							{
								String displayName = param.getString(JSON_SUGGESTION_BINDING_DISPLAY);
								sugg.variableDisplayNames.put(name, displayName);
							}
						}
					}

					if (jsSuggesion.has(JSON_SUGGESTION_ACTIONS))
					{
						JSONArray arr = jsSuggesion.getJSONArray(JSON_SUGGESTION_ACTIONS);
						// The Actions array is kept as JSON text, so placeholders inside it are
						// substituted later by getActionString.
						sugg.actionString = arr.toString();
					}

					newSuggestions.add(sugg);
				}
			}
		}
		catch (JSONException ex)
		{
			Log.e("JSON", ex.getMessage());
			ex.printStackTrace();
		}

		return newSuggestions;
	}

    /**
     * True when both maps are null, or when both exist and hold equal entries; one null and one
     * not gives false.
     */
    public boolean hasSameVariableBindings(Suggestion s)
    {
    	boolean same = false;
    	if (s.variables == null && variables == null)
    	{
    		same = true;
		}
		else if ((s.variables == null && variables != null) || (s.variables != null && variables == null))
		{
			same = false;
		}
        else if (s.variables.size() == variables.size())
        {
        	if (s.variables.equals(variables))
        		same = true;
		}

		return same;
	}

    public boolean isSame(Suggestion s)
    {
    	// The pattern comparison ignores case, but bindings must match exactly; s and its pattern
    	// must be non-null.
    	return s.getPattern().equalsIgnoreCase(pattern) && hasSameVariableBindings(s);
	}
    
    
	public void setPattern(String pattern)
    {
    	this.pattern = pattern;
    	// Clears the cached display text so the next getDisplayText rebuilds it from the new
    	// pattern.
    	this.displayText = null;
    }

    public String getPattern()
    {
        return pattern;
    }
    
    public String getParseType()
    {
        return parseType;
    }

    public String getSecondaryIcon()
    {
        return secondaryIcon;
    }

    public float getScore()
    {
        return score;
    }

    public ActionList getActions()
	{
		return actions;
	}
    
    public String getSecondaryText()
    {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText)
    {
    	this.secondaryText = secondaryText;
    }

    public String getActionString()
    {
    	return actionString == null ? null : replaceVariables(actionString, false);
    }

    public String getEditText()
    {
        // Built once with raw values, no display names, and reused on later calls.
        if (editText == null)
        {
            this.editText = replaceVariables(this.pattern, false);
        }

        return editText;
    }

    public String getDisplayText()
    {
        if (displayText == null)
        {
            this.displayText = replaceVariables(this.pattern, true);
        }

        return displayText;
    }

	public boolean hasContactVariable()
	{
		// Looks for the literal ${contact} placeholder, while hasVariable below accepts any ${.
		return this.pattern.contains("${contact}");
	}
	
	public boolean hasVariable()
	{
		return this.pattern.contains("${");
	}
	
    public void setParseType(String parseType)
    {
        this.parseType = parseType;
    }
    
    public void setSecondaryIcon(String secondaryIcon)
    {
        this.secondaryIcon = secondaryIcon;
    }
    
    
	public Set<String> getAllVariables()
	{
		return variables.keySet();
	}
	
	public String getVariableValue(String name)
    {
    	return variables.get(name);
    }

    public String setVariableValue(String name, String value)
    {
    	// Clears the cached display text and returns the previous value, or null if the name was
    	// not bound.
    	this.displayText = null;
    	return variables.put(name, value);
    }
    
    /**
     * Replaces both ${key} and the URL-escaped %24%7Bkey%7D form, URL-encoding the value for the
     * escaped form. In display mode a blank value that has a display name is shown as <name>. For
     * example, pattern call ${contact} with contact empty and display name Person gives call
     * <Person>, while edit mode gives call with a trailing space.
     */
    private String replaceVariables(String originalString, boolean displayNames)
	{
		String str = originalString;
		
		boolean containsVariables = str.contains("${");
		boolean containsEscapedVariables = str.contains("%24%7B");
		
		if (containsVariables || containsEscapedVariables)
		{
			Set<String> names = variables.keySet();
			for (String key : names)
			{
				String value = variables.get(key);

				// look up the display val if there is no value...
				if (displayNames && StringUtils.isNullOrWhiteSpace(value))
				{
					String displayVal = variableDisplayNames.get(key);
					if (!StringUtils.isNullOrWhiteSpace(displayVal))
						value = "<" + displayVal + ">";
				}

				if (containsVariables)
					str = str.replace("${" + key + "}", value);

				if (containsEscapedVariables)
					str = str.replace("%24%7B" + key + "%7D", UrlUtils.urlEncode(value));
			}
		}

		return str;
	}

	/**
	 * Higher scores sort first, so a lower score returns 1, e.g. 0.8 sorts ahead of 0.5. On equal
	 * scores a non-cached suggestion sorts before a cached one, and two with the same cache state
	 * compare equal.
	 */
	@Override
	public int compareTo(Suggestion another)
	{
		int ret = -1;
		if (this.score == another.score)
		{
			if (another.isFromCache() == isFromCache)
				ret = 0;
			else if (another.isFromCache && !isFromCache)
				ret = -1;
			else 
				ret = 1;
		}
		else if (this.score < another.score)
		{
			ret = 1;
		}
		
		return ret;
	}
	
}
