/*
 * Collects client usage statistics and turns them into one XML string under a user-log root: help
 * pages viewed, error messages shown, and landing-page activity with per-text-field edit counts.
 * Callers get record objects from the get*Record methods, which add them to vectors owned by this
 * object, and then bump counters on those records directly. Action and back clicks pass vectors of
 * TextFieldUsageCounts, which are merged into one TextFieldRecord per field id. prepareStatistics
 * loads the setup flags from Settings, so it must run before generateXml for them to be current.
 * clearStatistics empties the collected data, and getRecordSize gives a weighted estimate of its
 * size.
 */
package com.belviren.client.userlogging;

import com.belviren.client.deviceinfo.PhoneInfo;
import com.belviren.client.logging.Logger;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.XmlUtils;

import java.util.Hashtable;
import java.util.Vector;

public class UserLogRecord
{
    /**
     * Holds HelpPageRecord objects in creation order; one is added on every getHelpPageRecord
     * call, even for an id already present.
     */
    private Vector helpPages;
    private Vector errors;
    private Vector landingPages;
    /**
     * Emitted XML-encoded in a settings element, which is left out while this is null.
     */
    private String settings;
    /**
     * Both setup flags stay false until prepareStatistics has run, and clearStatistics leaves them
     * untouched.
     */
    private boolean setupStarted;
    private boolean setupFinished;

    private static final Logger log = Logger.getLogger(UserLogRecord.class);
    
    public UserLogRecord()
    {
        helpPages = new Vector();
        errors = new Vector();
        landingPages = new Vector();
    }

    // weighted estimate of how much data this record holds
    int getRecordSize()
    {
        // Help pages and errors weigh 1 each, landing pages 4.5 and each of their text fields 3.5.
        // For example, 2 help pages, 1 error and 2 landing pages holding 3 and 1 fields give 2 + 1
        // + 9 = 12, then 12 + 10.5 truncated to 22, then 22 + 3.5 truncated to 25.
        int estimated_xml_size =
            helpPages.size() +
            errors.size() +
            (int) (4.5 * landingPages.size());

        for(int itr = 0; itr < landingPages.size(); ++itr)
        {
            // The cast to int happens after each addition, so fractions are dropped field by field
            // and not once at the end.
            estimated_xml_size = (int) (estimated_xml_size + 3.5 * ((LandingPageRecord) landingPages.elementAt(itr)).fields.size());
        }

        return estimated_xml_size;
    }

    void prepareStatistics()
    {
        setupStarted = Settings.getBoolean("iux_started", false);
        setupFinished = Settings.getBoolean("iux_complete",false);
        // A finished setup counts as started. With iux_started false and iux_complete true, both
        // flags end up true.
        setupStarted |= setupFinished;
    }

    void clearStatistics()
    {
        // Records already handed out to callers are only dropped from the vectors, so counts made
        // on them later never reach the XML.
        settings = null;
        helpPages.removeAllElements();
        errors.removeAllElements();
        landingPages.removeAllElements();
    }
    
    public String generateXml()
    {
        StringBuffer sb = new StringBuffer();        
        sb.append("<user-log>");    

        // The children come in a fixed order: user id, setup flags, optional settings, all help
        // pages, all errors, then the landing-pages wrapper. The device ID is inserted as
        // returned, without encoding.
        sb.append("<user-id>" + PhoneInfo.getInstance().getDeviceID() + "</user-id>");
        sb.append("<setup started=\"" + setupStarted + "\" finished=\"" + setupFinished + "\"/>");
        if(settings != null)
        {
            sb.append("<settings values=\"");
            sb.append(XmlUtils.xmlEncode(settings));
            sb.append("\"/>");
        }
        
        int size;
        size = helpPages.size();
        for(int i = 0; i < size; i++)
        {
            sb.append(((HelpPageRecord)helpPages.elementAt(i)).generateXml());
        }    
        size = errors.size();
        for(int i = 0; i < size; i++)
        {
            sb.append(((ErrorRecord)errors.elementAt(i)).generateXml());
        }    
        
        // The landing-pages wrapper is always written, so an empty log still has an empty
        // landing-pages element.
        sb.append("<landing-pages>");
        size = landingPages.size();
        for(int i = 0; i < size; i++)
        {
            sb.append(((LandingPageRecord)landingPages.elementAt(i)).generateXml());
        }    
        sb.append("</landing-pages>");

        sb.append("</user-log>");
        return sb.toString();
    }

    HelpPageRecord getHelpPageRecord(String id)
    {
        // No lookup by id is done here, so calling this twice with the same id yields two separate
        // help-page elements.
        HelpPageRecord rec = new HelpPageRecord(id);
        helpPages.addElement(rec);
        return rec;
    }
    
    ErrorRecord getErrorRecord(String id)
    {   
        ErrorRecord rec;
    
        // Unlike help and landing pages, errors are found or created: a linear search by exact id
        // returns the existing record, so repeated displays of one message share one counter.
        for(int i = 0; i < errors.size(); i++)
        {
            rec = (ErrorRecord)errors.elementAt(i);
            if(rec.getErrorId().equals(id))
            {
                return rec;
            }
        }
        
        rec = new ErrorRecord(id);
        errors.addElement(rec);
        return rec;
    }
    
    LandingPageRecord getLandingPageRecord(String id)
    {
        // Always appends a new record, so each call starts fresh counters and text fields, and
        // adds 4.5 to getRecordSize.
        LandingPageRecord rec = new LandingPageRecord(id);
        landingPages.addElement(rec);
        return rec;
    }
    
    void recordSettings(String _settings)
    {
        settings = _settings;
    }
    
    static class HelpPageRecord
    {
        void addLaunchTime(long time)
        {
            launchTimeTotal += time;
            launchCount++;
        }

        HelpPageRecord(String id)
        {
            pageId = id;
        }

        void pageViewed()
        {
            viewCount++;
        }

        /**
         * Only the page id and view count are written; the launch-time totals gathered by
         * addLaunchTime do not appear in this element.
         */
        String generateXml()
        {
            return "<help-page page-id=\"" + XmlUtils.xmlEncode(pageId) + "\" count=\"" + viewCount + "\"/>";
        }

        Object getPageId()
        {
            return pageId;
        }

        private long viewCount;
        private String pageId;
        private long launchTimeTotal;
        private int launchCount;
        
        public static final int MAX_LENGTH = 128;
    }

    static class ErrorRecord
    {
        ErrorRecord(String id)
        {
            errorId = id;
        }

        void errorDisplayed()
        {
            viewCount++;
        }

        String generateXml()
        {
            return "<error msg-id=\"" + XmlUtils.xmlEncode(errorId) + "\" count=\"" + viewCount + "\"/>";
        }

        String getErrorId()
        {
            return errorId;
        }

        private int viewCount;
        private String errorId;
    }
    
    static class TextFieldRecord
    {
        TextFieldRecord(String id)
        {
            fieldId = id;
        }
        
        /**
         * Adds the increment's counts to the running totals, so a field seen on several clicks
         * accumulates into one record.
         */
        void update(TextFieldUsageCounts increment)
        {
            fixInvokeCount += increment.getCountFixInvoke();
            fixAcceptCount += increment.getCountFixAccept();
            clearCount += increment.getCountClears();
            keyCount += increment.getCountKeys();
            deleteCount += increment.getCountDeletes();
            recognitionCount += increment.getCountRecognitions();
        }
        
        String generateXml()
        {
            StringBuffer sb = new StringBuffer();
            
            sb.append("<field field-id=\"" + XmlUtils.xmlEncode(fieldId) + 
                    "\" fix-invoke-count=\"" + fixInvokeCount + 
                    "\" fix-accept-count=\"" + fixAcceptCount + 
                    "\" clear-count=\"" + clearCount                    
                    + "\" key-count=\"" + keyCount
                    + "\" char-delete-count=\"" + deleteCount
                    + "\" char-recs-count=\"" + recognitionCount + "\"/>");

            return sb.toString();
        }

        String getFieldId()
        {
            return fieldId;
        }

        private String fieldId;
        private int fixInvokeCount;
        private int fixAcceptCount;
        private int clearCount;
        private int keyCount;
        private int deleteCount;
        private int recognitionCount;
    }

    /**
     * Holds counters for one landing page and its text fields. The click methods turn raw
     * per-field usage into both field totals and page-level edit or no-edit counts.
     */
    static class LandingPageRecord
    {
        LandingPageRecord(String id)
        {
            pageId = id;
            fields = new Vector();
        }

        void fromEmailChanged()
        {
            fromEmailChangedCount++;
        }

        void alterPhrasePicked()
        {
            alternativePhrasePickedCount++;
        }

        void incrContactChange()
        {
            contactChangeCount++;
        }

        void incrPhoneChange()
        {
            phoneChangeCount++;
        }

        void incrNoteChanged()
        {
            noteTypeChangeCount++;
        }

        void incrUndoCount()
        {
            undoCount++;
        }

        void pageViewed()
        {
            viewCount++;
        }

        void actionClicked(Vector fieldRecords)
        {   
            // The fields are merged before the edit check, so their stats are recorded whether or
            // not the click counts as an edit.
            updateTextFieldRecords(fieldRecords, true);
            
            // A click counts as an edit if any field reports isEdited. A null or empty vector
            // makes it a no-edit click.
            if(noTextFieldEdits(fieldRecords))
            {                                            
                actionNoEditCount++;
            }
            else
            {
                actionCount++;
            }     
        }
        
        void backClicked(Vector fieldRecords)
        {
            // Same split as actionClicked, but recognition counts go to the back utterance total
            // instead of the action one.
            updateTextFieldRecords(fieldRecords, false);

            if(noTextFieldEdits(fieldRecords))
            {                                            
                backNoEditCount++;
            }
            else
            {
                backCount++;
            }
        }
        
        private void updateTextFieldRecords(Vector fieldRecords, boolean action)
        {   
            if(fieldRecords != null)
            {
                TextFieldUsageCounts rawRec;
                TextFieldRecord fieldRec;

                // update stats on each field
                for(int i = 0; i < fieldRecords.size(); i++)
                {
                    rawRec = (TextFieldUsageCounts)fieldRecords.elementAt(i);
                    // Looks the field up by id through getTextFieldRecord, so the fields vector
                    // keeps at most one record per id.
                    fieldRec = getTextFieldRecord(rawRec.getFieldID());
                    fieldRec.update(rawRec);
                    
                    if(action)
                    {
                        // The action flag only selects which page-level utterance total receives
                        // this field's recognition count.
                        this.actionUtteranceCount += rawRec.getCountRecognitions();
                    }
                    else
                    {
                        this.backUtteranceCount += rawRec.getCountRecognitions();
                    }                
                }
            }   
        }
        
        private boolean noTextFieldEdits(Vector fieldRecords)
        {
            if(fieldRecords != null)
            {
                for(int i = 0; i < fieldRecords.size(); i++)
                {
                    // Stops at the first edited field and logs its id, so the rest of the vector
                    // is not checked.
                    if(((TextFieldUsageCounts)fieldRecords.elementAt(i)).isEdited())
                    {
                        log.debug("field " + ((TextFieldUsageCounts)fieldRecords.elementAt(i)).getFieldID() + " was edited");
                        return false;
                    }
                }
            }
            return true;
        }
        
        TextFieldRecord getTextFieldRecord(String id)
        {   
            TextFieldRecord rec;
        
            // Find-or-create by exact id, the same pattern as getErrorRecord. A new field grows
            // this page's weight in getRecordSize by 3.5.
            for(int i = 0; i < fields.size(); i++)
            {
                rec = (TextFieldRecord)fields.elementAt(i);
                if(rec.getFieldId().equals(id))
                {
                    return rec;
                }
            }
            
            rec = new TextFieldRecord(id);
            fields.addElement(rec);
            return rec;
        }

        String generateXml()
        {
            float launchTimeAvg;
            // The zero check keeps a page with no recorded launches from dividing by zero. A total
            // of 900 over 3 launches gives 300.0.
            if(launchCount == 0)
                launchTimeAvg = 0;
            else
                launchTimeAvg =  launchTimeTotal / (float)launchCount;
                    
            
            StringBuffer sb = new StringBuffer();

            sb.append(
                    "<landing-page page-id=\"" + XmlUtils.xmlEncode(pageId) + "\" count=\"" + viewCount +
                    "\" launch-time-avg=\"" + launchTimeAvg +
                    "\" back-count=\"" + backCount + "\" back-noedit-count=\"" + backNoEditCount + 
                    "\" back-utt-avg=\"" + backUtteranceCount +
                    "\" action-count=\"" + actionCount + "\" action-noedit-count=\"" + actionNoEditCount + 
                    "\" action-utt-avg=\"" + actionUtteranceCount +
                    "\" from-email-count=\"" + fromEmailChangedCount +
                    "\" undo-count=\"" + undoCount +
                    "\" alternative-count=\"" + alternativePhrasePickedCount +
                    "\" contact-change-count=\"" + contactChangeCount +
                    "\" phone-change-count=\"" + phoneChangeCount +
                    "\" note-change-count=\"" + noteTypeChangeCount +
                    "\">");

            int size = fields.size();
            // Field elements are nested inside this landing-page element, in the order the fields
            // were first seen.
            for(int i = 0; i < size; i++)
            {
                sb.append(((TextFieldRecord)fields.elementAt(i)).generateXml());
            }
            sb.append("</landing-page>");

            return sb.toString();
        }

        String getPageId()
        {
            return pageId;
        }

        void addLaunchTime(long launchTime)
        {
            launchTimeTotal += launchTime;
            launchCount++;
        }

        private int viewCount;
        private String pageId;

        private int backCount;
        private int backNoEditCount;
        private int backUtteranceCount;
        private int actionCount;
        private int actionNoEditCount;
        private int actionUtteranceCount;
        private int fromEmailChangedCount;
        private int undoCount;
        private int alternativePhrasePickedCount;
        private int contactChangeCount;
        private long launchTimeTotal;
        private int launchCount;
        private int phoneChangeCount;
        private int noteTypeChangeCount;
        private Vector fields;

    }

    /**
     * Wraps the raw per-field usage sent by the client: a field id plus a Hashtable whose values
     * are parsed as integers under short keys such as KEY, CLR or CREC.
     */
    public static class TextFieldUsageCounts
    {
        /** create a TextFieldUsageCounts from individual items
         *  @param fieldID specify the fieldID that is being described
         *  @param usageCounts a Hashtable containing the key, value pairs sent by the client.
         */
        public TextFieldUsageCounts( String fieldID , Hashtable usageCounts ){
            this.fieldID = fieldID;
            this.usageCounts = usageCounts;
        };
        /**
         *  @return the fieldID stored in the object (this field id can be mapped back into a UI element)
         */
        public String getFieldID(){
            return fieldID;
        }
        /**
         * FIXME: Add support for FixInvoke in the data actions.
         *  getCountFixInvoke
         *
         *  @return the count of how often the user invoked the fix screen in this text field.
         */
        public int getCountFixInvoke(){
            return -1;
        }

        /**
         * getCountFixAccept
         *   @return the number of times the user selected the top n-best phrase from the fix screen
         */
        public int getCountFixAccept(){
            return getCount( "NBCOR" );
        }

        /**
         * getCountClears
         *   @return the number of times the user used the field erase feature
         */
        public int getCountClears(){
            return getCount( "CLR" );
        }

        /**
         * getCountKeys
         *  @return the number of times the user entered text with the installed keyboard (hard or soft).
         */
        public int getCountKeys(){
        	// Keyboard and navigation key counts are summed, so KEY "2" and NAV "1" give 3.
        	return getCount( "KEY" ) + getCount( "NAV" );
        }

        /**
         * getCountDeletes
         *
         *  @return the number of characters of text that was deleted in this field.
         */
        public int getCountDeletes(){
        	return getCount("CDEL") + getCount("WDEL");
        }

        /**
         * getCountRecognitions
         *  @return the number of times the user issued an utterance while in the field (command or dictation)
         */
        public int getCountRecognitions(){
        	return getCount("CREC") + getCount("WREC");
        }
        	
        public boolean isEdited(){

        	// Fix-screen invocations are not part of this test; any one of the five other counts
        	// being positive marks the field as edited.
        	return getCountKeys()>0                                                
				|| getCountDeletes()>0
				|| getCountClears()>0
				|| getCountFixAccept()>0
				|| getCountRecognitions()>0;
        }

        /**
         *  @return the count stored under the given key, or -1 if it is missing or not a number
         */
        private int getCount( String fieldName ){
        	int count = -1;
        	try{
        		// The cast and the parse sit together inside the try, so a wrong value type or a
        		// missing key is also caught and leaves count at -1.
        		count = Integer.parseInt( (String)usageCounts.get( fieldName ) );
        	}catch(Exception e){
        		// defaults through...
        	}
            return count;
        }
        
        private String fieldID;
        private Hashtable usageCounts;
        
        

    }

}
