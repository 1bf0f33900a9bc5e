/*
 * Lets the user edit a subject passed in through the EXTRA_TEXT extra and hands the edited text
 * back to the caller. The done button, the back key and hiding the soft keyboard all route to
 * done, which stores the text as an OK result, hides the keyboard and finishes, so the caller
 * never receives a cancel from this screen.
 */
package com.belviren.client.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.VLActivity;

public class SubjectEditActivity extends VLActivity
{
    private String subject;
    private EditText textView;
    private Button doneBtn;
    
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        setContentView(R.layout.messaging_subject_edit_activity);
        
        setParentContainer((RelativeLayout) findViewById(R.id.parent_container));
        
        doneBtn = (Button)findViewById(R.id.btn_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        textView = (EditText)findViewById(R.id.text);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Leave editor actions to the default handling
                return false;
            }
            
        });
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });        
              
        // Runs after textView is assigned, because handleIntent writes the incoming subject into
        // it.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent)  
    {     
        // Null when the caller supplied no extra, in which case nothing is written into the field.
        subject = intent.getStringExtra(Intent.EXTRA_TEXT);
        if(hasSubject())
        {
            textView.setText(subject);
            if (subject.length() != 0) {
                // Puts the cursor after the last character so typing appends, e.g. a 5-character
                // subject gives selection 5.
                textView.setSelection(subject.length());
            }
        }
    }

    private boolean hasSubject()
    {
        return subject != null && subject.length() > 0;
    }

    @Override
    protected void onSoftKeyboardHidden() {
        super.onSoftKeyboardHidden();
        
        done();
    }
    
    @Override
    public void onBackPressed() {
        // Does not call super, so back returns the current text with RESULT_OK instead of
        // cancelling.
        done();
    }    
    
    private void done() {
        Intent subjectIntent = new Intent();
        subjectIntent.putExtra(Intent.EXTRA_TEXT, textView.getText().toString());
        // An empty field still yields RESULT_OK with an empty string.
        setResult(Activity.RESULT_OK, subjectIntent);
        
        closeKeyboard();
        finish();        
    }
    
    private boolean closeKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns whether the keyboard was hidden, and done ignores this value.
        return imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }
}
