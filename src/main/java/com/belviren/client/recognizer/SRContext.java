package com.belviren.client.recognizer;

/**
 * A class for seding available information about the content of a SR field to the speech
 * server for processing.
 **/
public class SRContext {
	/**
	 * A subclass registered here replaces SRContext in newInstance.
	 */
	private static volatile Class SRContextClass = null;
	
	/**
	 * Can be set only once (setting the same class again does nothing). Another class, null, or a
	 * class that is not an SRContext subclass throws RuntimeException.
	 */
	public static void setSRContextClass(Class contextClass) {
		if (SRContextClass != null && SRContextClass != contextClass) {
			throw new RuntimeException("SRContextClass has already been set.");
		}
		else if (contextClass == null) {
			throw new RuntimeException("contextClass must be non-null.");
		}
		else if (!SRContext.class.isAssignableFrom(contextClass)) {
			throw new RuntimeException("Assignment of contextClass failed. contextClass must be to be subclass of SRContext.");
		}
		SRContextClass = contextClass;
	}
	
	/**
	 * Returns a plain SRContext when no class is registered. A registered class needs an
	 * accessible no-argument constructor, or this throws RuntimeException.
	 */
	public static SRContext newInstance() {
		SRContext retVal = null;
		if (SRContextClass != null) {
			try {
				retVal = (SRContext) SRContextClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new RuntimeException("InstantiationException creating new instance: Class must contain empty constructor to avoid this exception. "+SRContextClass+" "+SRContextClass.getName());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RuntimeException("IllegalAccessException creating new instance: "+e.getMessage() +SRContextClass+" "+SRContextClass.getName());
			}
		}
		else {
			retVal = new SRContext();
		}
		return retVal;
	}
    /**
     *  The SRContext param could be prepopulated Recognizer.hotfieldID, but we would have to set an identifier
     *  for the messaging field as well.
     */
    public SRContext()
    {
        fieldContext = null;
        curText      = null;
        fieldType    = null;
        fieldID      = null;
        cursorPos    = 0;
    }

    /**
     * We don't need the field name or text for utterances like "send",
     * but we do need this much information so that we know which field
     * has focus.
     */
    public SRContext(String idField)
    {
        fieldID = idField;
        fieldContext = null;
        curText = null;
        fieldType = null;
        cursorPos = 0;
    }

    public SRContext(String fieldID, String fieldType, String fieldContext, String curText, int cursorPos)
	{
        this.fieldID      = fieldID;
        this.fieldType    = fieldType;
        this.fieldContext = fieldContext;
        this.curText      = curText;
        this.cursorPos    = cursorPos;
	}

    // returns the field ID
    public String getFieldID() {
        return fieldID;
    }

    // returns the field type (e.g., "Subject" or "ContactField")
    public String getFieldType() {
        // Getters return "" instead of null.
        return (fieldType == null) ? "" : fieldType;
    }

    // returns the field context (e.g., "Emailtabcontent" or "Morepaycontactscontent")
    public String getFieldContext() {
        return (fieldContext == null) ? "" : fieldContext;
    }

    // returns the text in the field
    public String getCurrentText() {
        // Surrounding whitespace is trimmed.
        return (curText == null) ? "" : curText.trim();
    }

    // returns the cursor position
    public String getCursorPosition() {
        // Reports "0" whenever curText is null, even if cursorPos was set.
        return (curText == null) ? "0" : (cursorPos + "");
    }

    public int getCursorPositionInt() {
        return cursorPos;
    }

    public String getCustom6() {
        return custom6;
    }

    /**
     * Sets the recognition source (e.g. "RecognizeActivity"), which subclasses send as Custom6.
     */
    public void setCustom6(String custom6) {
        this.custom6 = custom6;
    }

    /**
     * The base class returns "" for every key; subclasses can override it.
     */
    public String getCustomParam(String key) {
        return "";
    }

    /**
     * Sets the FieldID
     * @param fieldID
     */
    public void setFieldID(String fieldID) {
        this.fieldID = fieldID;
    }

    /**
     * Sets the FieldType; ignored while useStaticFieldType is set.
     * @param fieldType
     */
    public void setFieldType(String fieldType) {
        if (!useStaticFieldType)
            this.fieldType = fieldType;
    }

    /**
     * Sets the CurrentText
     * @param curText
     */
    public void setCurText(String curText) {
        this.curText = curText;
    }

    /**
     * Sets the FieldContext
     * @param fieldContext
     */
    public void setFieldContext(String fieldContext) {
        this.fieldContext = fieldContext;
    }

    /**
     * Sets the CursorPosition
     * @param cursorPos
     */
    public void setCursorPos(int cursorPos) {
        this.cursorPos = cursorPos;
    }

    /** The scope of the field. */
    protected volatile String fieldContext;
    /** The text currently contained in the field before dictation. */
    protected volatile String curText;
    /** The type of the field. Possible values for this field may be industry specific */
    protected volatile String fieldType;
    /** The name of the field the user is dictating. */
    protected volatile String fieldID;
    /** The cursor position with respect to the currentText*/
    protected volatile int cursorPos;
    /** The recognition source */
    protected volatile String custom6;
    /** Keeps the field type: setFieldType does nothing while it is set */
    public volatile boolean useStaticFieldType;
    /** A flag for the server, copied with the field values */
    public volatile String customFlag;

}
