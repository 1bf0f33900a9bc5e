/*
 * Collects a language choice, a session ID and a demo flag, then launches UttscoopListActivity
 * with them as intent extras and closes itself. When opened with EXTRA_ERROR_MSG, as the list
 * activity does after a failed list load, it shows that message as a long toast. The spinner's
 * position is stored in Settings under SETTING_LANGUAGE and restored on the next open.
 */
package com.belviren.client.uttscoop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivityBase;

public class UttscoopStartActivity extends VLActivityBase{

	public static final String SETTING_LANGUAGE = "uttscoop_language";
	public static final String EXTRA_ERROR_MSG = "error_msg";
	private EditText sessionID;
	private Spinner languageSpinner;
	private RadioButton radioDemo;
	private Button startButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uttscoop_start);

		if(getIntent().hasExtra(EXTRA_ERROR_MSG)){
			Toast.makeText(this, getIntent().getStringExtra(EXTRA_ERROR_MSG), Toast.LENGTH_LONG).show();
		}
		
		languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		sessionID = (EditText) findViewById(R.id.sessionIDEditText);
		radioDemo = (RadioButton) findViewById(R.id.radio_demo);
		startButton = (Button) findViewById(R.id.startButton);
		
		ArrayAdapter<String> languageArrayAdapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_list_item_1, 
					CollectionSession.getLanguageNames());
		languageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageArrayAdapter);
		// Restores the saved index, defaulting to the first language.
		languageSpinner.setSelection(Settings.getInt(SETTING_LANGUAGE, 0));
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Saves every selection so it is preselected next time.
				Settings.setInt(SETTING_LANGUAGE, position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUttscoop();
			}
		});
		
		languageSpinner.requestFocus();
		setTitle("Uttscoop");
	}
	
	public void startUttscoop(){
		Intent intent = new Intent(this, UttscoopListActivity.class);
		// Passes the spinner position, which the list activity hands on as the language index; the
		// session ID is passed even when empty.
		intent.putExtra(UttscoopListActivity.EXTRA_LANGUAGE_INDEX, languageSpinner.getSelectedItemPosition());
		intent.putExtra(UttscoopListActivity.EXTRA_SESSION_ID, sessionID.getText().toString());
		intent.putExtra(UttscoopListActivity.EXTRA_IS_DEMO, radioDemo.isChecked());

		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving the list screen does not
		// return here.
		finish();
	}
	
}
