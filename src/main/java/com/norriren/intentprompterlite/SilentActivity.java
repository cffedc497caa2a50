/*
 * Manages the silenced entries, stored in the "settings" preferences as "website0" upward with
 * their number under "totalSilenced"; MainPromptActivity checks incoming URIs against them.
 * onCreate loads the entries newest first into a list. Dialogs add, edit, delete or clear entries,
 * commit each change, and restart the activity so the list reloads. Adding stops at five entries,
 * after which another dialog appears instead. Open dialogs, their typed text and cursor, and the
 * scroll position are saved in onSaveInstanceState and reopened in onCreate.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norriren.intentprompterfree.R;

import java.util.ArrayList;
import java.util.List;

public class SilentActivity extends Activity {
	private final Context context = this;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private ListView silentList;
	/**
	 * Mirrors "totalSilenced": it is read in onCreate and changed together with each commit.
	 */
	private int count;
	/**
	 * Held in reverse key order: row p shows key "website" + (count - 1 - p).
	 */
	private List<String> websites;
	/**
	 * Shared by whichever of the new or edit dialogs was shown last; onSaveInstanceState reads its
	 * text and cursor.
	 */
	private EditText nameInput;
	/**
	 * The row being edited, saved so a restart can reopen the same edit dialog.
	 */
	private int editPosition;
	/**
	 * Text typed so far in the open dialog; null means the edit dialog starts from the stored
	 * entry.
	 */
	private String editText;
	/**
	 * The dialog fields are kept so that onSaveInstanceState can ask whether each one is showing.
	 */
	private AlertDialog editDialog;
	private AlertDialog newDialog;
	private AlertDialog deleteAllDialog;
	private AlertDialog buyFullDialog;
	private AlertDialog genericDialog;
	private String genericDialogText;
	
	/**
	 * The positive button opens the buyLink string resource in a viewer; the negative button just
	 * closes the dialog.
	 */
	private void showBuyFullDialog() {
		buyFullDialog = new AlertDialog.Builder(context)
		.setMessage(getString(R.string.toBig))
		.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buyLink)));
				startActivity(intent);
			}
		}).show();
	}
	
	/**
	 * Text comes from editText when reopening after a restart, otherwise from the stored entry. An
	 * editCursor of 0 places the cursor at the end of the text.
	 */
	private void showEditDialog(final int position, int editCursor) {
		editPosition = position;
		AlertDialog.Builder rename = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.layout_rename, null);
		rename.setView(textEntryView);
		rename.setTitle(getString(R.string.edit));
		nameInput = (EditText) textEntryView.findViewById(R.id.entNewName);
		if (editText != null)
			nameInput.setText(editText);
		else
			nameInput.setText(websites.get(position));
		if (editCursor != 0)
			nameInput.setSelection(editCursor);
		else
			nameInput.setSelection(nameInput.getText().length());
		rename.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameInput.getText().toString();
				if (name.length() > 0) {
					// Maps the row back to its key; for example, with count 4, row 0 is
					// "website3". Empty text is not saved.
					prefsEditor.putString("website" + (count - 1 - position), name).commit();
					// The list is reloaded by recreating the activity on API 11 and later, or by
					// starting a new copy and finishing this one.
					if (Build.VERSION.SDK_INT >= 11) {
						CompatHelper.recreateActivity(SilentActivity.this);
					} else {
						startActivity(new Intent(SilentActivity.this, SilentActivity.class));
						finish();
					}
				}
			}
		});
		rename.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shifts every later key down one, overwriting the deleted one. The last pass
				// reads "website" + count, which is absent, so the top key becomes "". For
				// example, with count 3 and row 2 (key 0): website0 gets website1, website1 gets
				// website2, and website2 gets "". The count then drops to 2.
				for (int i = count - 1 - position; i < count; i++) {
					prefsEditor.putString("website" + i, prefs.getString("website" + (i+1), "")).commit();
				}
				
				count--;
				prefsEditor.putInt("totalSilenced", count).commit();
				if (Build.VERSION.SDK_INT >= 11) {
					CompatHelper.recreateActivity(SilentActivity.this);
				} else {
					startActivity(new Intent(SilentActivity.this, SilentActivity.class));
					finish();
				}
			}
			
		});
		
		rename.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// getButton is called only after show, once the dialog has created its buttons.
		editDialog = rename.show();
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps editText current so a restart can reopen with the typed text; OK is
				// enabled only while the text is non-empty.
				editText = nameInput.getText().toString();
				editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(nameInput.getText().length() != 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The watcher is added after the text is set, so an empty starting text has to disable OK
		// here.
		if (nameInput.getText().toString().equals("")) {
			editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(nameInput.getText().length() != 0);
		}
	}
	
	private void showGenericDialog(String body) {
		genericDialog = new AlertDialog.Builder(context)
		.setMessage(body).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		// The body is kept so that onSaveInstanceState can save it while the dialog is showing.
		genericDialogText = body;
	}
	
	/**
	 * The editText parameter hides the field of the same name, so the watcher below writes the
	 * field through SilentActivity.this.
	 */
	private void showNewDialog(String editText, int cursorPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.activity_new_silent, null);
		builder.setView(textEntryView);
		builder.setTitle(getString(R.string.newItem));
		builder.setIcon(android.R.drawable.ic_input_add);
		nameInput = (EditText) textEntryView.findViewById(R.id.entURI);
		nameInput.setText(editText);
		nameInput.setSelection(cursorPos);
		builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameInput.getText().toString();
				if (name.length() > 0) {
					// The new entry takes key count, the highest key, so it appears in row 0 at
					// the top of the list.
					prefsEditor.putString("website" + count, name).commit();
					count++;
					prefsEditor.putInt("totalSilenced", count).commit();
					startActivity(new Intent(SilentActivity.this, SilentActivity.class));
					finish();
				}
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		
		// The dialog is created before it is shown so the soft input mode can open the keyboard. A
		// null window only skips that step.
		newDialog = builder.create();
		try {
			newDialog.getWindow().setSoftInputMode(WindowManager
					  .LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (NullPointerException e) {}
		newDialog.show();
		
		nameInput.requestFocus();
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SilentActivity.this.editText = nameInput.getText().toString();
				newDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(nameInput.getText().length() != 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The watcher does not fire for the starting text, so OK is disabled here when that text
		// is empty.
		if (editText.equals("")) {
			newDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(nameInput.getText().length() != 0);
		}
	}
	
	private void showDeleteAllDialog() {
		deleteAllDialog = new AlertDialog.Builder(context)
		    .setTitle(R.string.deleteAll)
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            // Resets the count and removes keys 0 to count - 1 in one commit; the restart
		            // then reloads count as 0.
		            prefsEditor.putInt("totalSilenced", 0);
		            for (int i = 0; i < count; i++) {
		            	prefsEditor.remove("website" + i);
		            }
		            prefsEditor.commit();
		            startActivity(new Intent(SilentActivity.this, SilentActivity.class));
					finish();
		        }
		    })
		    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		    })
		     .setIcon(android.R.drawable.ic_delete)
		     .show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 8) {
			if (!CompatHelper.isNightMode(getResources().getConfiguration())) 
				setTheme(R.style.AppThemeLight);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_silent);
		
		count = prefs.getInt("totalSilenced", 0);
		websites = new ArrayList<String>();
		
		// Row 0 gets the highest key, i = count - 1, and row count - 1 gets key 0.
		for (int i = count-1; i >= 0; i--) {
			websites.add(count-1 - i, prefs.getString("website" + i, ""));
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_silent_app, 
				R.id.txtAppName, websites);
		
		silentList = (ListView) findViewById(R.id.lstSilent);
		silentList.setAdapter(adapter);
		silentList.setEmptyView(findViewById(R.id.txtEmpty));
		
		Button newSilent = (Button) findViewById(R.id.btnNew);
		newSilent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Five entries is the limit; at or above it the dialog opened by showBuyFullDialog
				// appears instead.
				if (count < 5)
					showNewDialog("", 0);
				else
					showBuyFullDialog();
			}
		});
		
		Button clearSilenced = (Button) findViewById(R.id.btnClear);
		clearSilenced.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteAllDialog();
			}
		});
		
		// With no entries the clear button is disabled.
		if (count == 0)
			clearSilenced.setEnabled(false);
		
		silentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	            // Clearing editText makes the edit dialog start from the stored entry instead of
	            // leftover text.
	            editText = null;
	            showEditDialog(position, 0);
	        }
	    });
		
		// Reopens each dialog that was showing when the state was saved, with its text and cursor.
		if (savedInstanceState != null) {
			String text = savedInstanceState.getString("genericDialogText");
			if (text != null) {
				showGenericDialog(text);
			}
			
			if (savedInstanceState.getBoolean("deleteAllDialog")) {
				showDeleteAllDialog();
			}
			
			if (savedInstanceState.getBoolean("buyFullDialog")) {
				showBuyFullDialog();
			}
			
			if (savedInstanceState.getBoolean("newDialog")) {
				showNewDialog(savedInstanceState.getString("newText"), savedInstanceState.getInt("newCursor"));
			}
			
			if (savedInstanceState.getBoolean("editDialog")) {
				editText  = savedInstanceState.getString("editText");
				showEditDialog(savedInstanceState.getInt("editPosition"), savedInstanceState.getInt("editCursor"));
			}
			
			// The scroll value is a row index on API 8 and later and a pixel offset below that,
			// matching what onSaveInstanceState stored.
			if (Build.VERSION.SDK_INT >= 8) {
				CompatHelper.smoothScrollToPosition(silentList, savedInstanceState.getInt("scroll"));
			} else {
				silentList.scrollTo(0, savedInstanceState.getInt("scroll"));
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		/**NULL CHECKS BEFORE TOGLLING THINGS**/
		if (silentList != null) {
			if (Build.VERSION.SDK_INT >= 8) {
				outState.putInt("scroll", silentList.getFirstVisiblePosition());
			} else {
				outState.putInt("scroll", silentList.getScrollY());
			}
		}
		if (genericDialog != null && genericDialog.isShowing()) {
			outState.putString("genericDialogText", genericDialogText);
		}
		if (deleteAllDialog != null && deleteAllDialog.isShowing()) {
			outState.putBoolean("deleteAllDialog", true);
		}
		if (buyFullDialog != null && buyFullDialog.isShowing()) {
			outState.putBoolean("buyFullDialog", true);
		}
		// Text and cursor come from nameInput, which is the open dialog's field because it was the
		// last one shown.
		if (newDialog != null && newDialog.isShowing()) {
			outState.putBoolean("newDialog", true);
			outState.putString("newText", nameInput.getText().toString());
			outState.putInt("newCursor", nameInput.getSelectionStart());
		}
		if (editDialog != null && editDialog.isShowing()) {
			outState.putBoolean("editDialog", true);
			outState.putInt("editPosition", editPosition);
			outState.putString("editText", nameInput.getText().toString());
			outState.putInt("editCursor", nameInput.getSelectionStart());
		}
	}
	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed so their windows don't leak; after a restart onCreate shows
		// them again.
		for (AlertDialog dialog : new AlertDialog[] {editDialog, newDialog, deleteAllDialog,
				buyFullDialog, genericDialog}) {
			if (dialog != null) dialog.dismiss();
		}
		super.onDestroy();
	}
}
