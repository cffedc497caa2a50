/*
 * Asks the user which app should open an incoming link. onCreate reads the incoming action and URI
 * and closes the prompt if the URI contains a silenced entry from the "settings" preferences. It
 * then puts the URI in an editable field and calls loadBrowsers, which lists every activity that
 * can handle the action and URI, leaving out this app. Every edit of the field reparses the URI
 * and rebuilds the list. Tapping a row sends an explicit intent with the current text to that app
 * and closes the prompt.
 */
package com.norriren.intentprompterlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norriren.intentprompterfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPromptActivity extends Activity {
	/**
	 * The current target, reparsed from the field on every edit; onCreate's fallback ensures it is
	 * not null.
	 */
	private Uri uri;
	/**
	 * The index in resolveInfos of this app's own entry, waiting to be removed, or -1 when there
	 * is none.
	 */
	private int selfIndex;
	/**
	 * The action used for both the query and the launch; defaultAction keeps the incoming one so
	 * that it can be restored.
	 */
	private String action;
	private EditText uriInput;
	private String defaultAction;
	private ListView browserList;
	private AlertDialog eulaDialog;
	/**
	 * The URI as first received, used to tell whether the prompt started on a geo link.
	 */
	private String initialUriString;
	private List<ResolveInfo> resolveInfos = null;
	/**
	 * Runs parallel to browserItems: each key is String.valueOf of the loaded icon Drawable,
	 * stored as the row's "img" value so the view binder can tell which row it is binding.
	 */
	private final ArrayList<String> iconKeys = new ArrayList<String>();
	private final ArrayList<HashMap<String,String>> browserItems = 
			new ArrayList<HashMap<String,String>>();
	
	/**Updates the share button for the current url seen in the uri input**/
	private void updateShareButton() {
		ImageButton share = (ImageButton) findViewById(R.id.btnShare);
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// EXTRA_TEXT holds the field text; the field's watcher calls this method on every edit.
		intent.putExtra(Intent.EXTRA_TEXT, uriInput.getText().toString());
		intent.setType("text/plain");
		// If no app accepts plain-text ACTION_SEND, the share button is hidden and disabled.
		if (getApplicationContext().getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).isEmpty()) {
			share.setVisibility(ImageButton.GONE);
			share.setEnabled(false);
		} else {
			share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(Intent.createChooser(intent, getString(R.string.shareTitle)));
				}
			});
		}
		
		if (Build.VERSION.SDK_INT < 11)
			share.setImageResource(R.drawable.ic_share_white);
	}
	
	/**Searches for all applications that can view the current intent, and updates the browserList listview**/
	private void loadBrowsers() {
		// When the typed text starts with the geo string resource but the incoming URI did not,
		// ACTION_VIEW replaces the incoming action; typing anything else restores defaultAction.
		if (uriInput.getText().toString().startsWith(getString(R.string.geo))
				&& !initialUriString.startsWith("geo")) {
			action = Intent.ACTION_VIEW;
		} else {
			action = defaultAction;
		}
		iconKeys.clear();
		browserItems.clear();
		selfIndex = -1;
		Intent intent = new Intent(action, uri);
		// API 23 and later query with MATCH_ALL; older releases use GET_RESOLVED_FILTER.
		if (Build.VERSION.SDK_INT < 23)
			resolveInfos = getApplicationContext().getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		else
			resolveInfos = getApplicationContext().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_ALL);
		
		for (ResolveInfo ri : resolveInfos) {
			ActivityInfo actInfo = ri.activityInfo;
			String label = actInfo.loadLabel(getPackageManager()).toString();
			
			// This app's entry is left out of browserItems but stays in resolveInfos. selfIndex
			// equals the number of rows added so far, which is its index in resolveInfos; for
			// example, if it comes third in the results, selfIndex is 2.
			if (!actInfo.packageName.equals(getPackageName())) { 
				HashMap<String, String> browserInfo = new HashMap<String, String>();
				browserInfo.put("title", label);
				
				//Don't like this but it works
				//Add the unique key of the drawable to the adapter
				iconKeys.add(String.valueOf(actInfo.loadIcon(getPackageManager())));
				browserInfo.put("img", iconKeys.get(iconKeys.size() - 1));
				
				browserItems.add(browserInfo);
			} else {
				selfIndex = iconKeys.size();
			}
		}
		
		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), browserItems, 
				R.layout.layout_list_item, new String[] { "img", "title" }, new int[] 
						{ R.id.imgIcon, R.id.txtBrowserName});
		
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// On the first bind this app's entry is removed from resolveInfos, so its indices
				// line up with the rows that the icon lookup and the click listener both index by
				// position.
				if (selfIndex != -1) {
					//We may have to remove ourselves from the list
					resolveInfos.remove(selfIndex);
					selfIndex = -1;
				}
			    if(view.getId() == R.id.imgIcon) {
			    	// Finds the row by matching the bound "img" text against the stored keys, then
			    	// loads its icon again from resolveInfos at that index. Returning true tells
			    	// SimpleAdapter the image is handled; returning false lets it bind the title
			    	// itself.
			    	for (int i = 0; i < iconKeys.size(); i++) {
			    		if (textRepresentation.equals(iconKeys.get(i))) {
			    			try {
				    			ImageView image = (ImageView) view;
				    			if (Build.VERSION.SDK_INT >= 16)
				    				CompatHelper.markImportantForAccessibility(image);
				    			image.setImageDrawable(resolveInfos.get(i)
				    					.activityInfo.loadIcon(getPackageManager()));
			    			} catch (Exception e) {}
			    		}
			    	}
			        return true;
			    } else {
			        return false;
			    }
			}
		});
		
		browserList.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 8) {
			if (!CompatHelper.isNightMode(getResources().getConfiguration())) 
				setTheme(R.style.AppDialogThemeLight);
		} else {
			setTheme(R.style.AppDialogThemeLight);
		}
		
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		int silentCount = prefs.getInt("totalSilenced", 0);
		defaultAction = Intent.ACTION_MAIN;
		try {
			Intent externalIntent = getIntent();
			uri = externalIntent.getData();
			initialUriString = uri.toString();
			action = externalIntent.getAction();
			defaultAction = action;
		} catch (Exception e) {}
		if (uri == null) {
			uri = Uri.parse("http://");
			initialUriString = uri.toString();
			action = Intent.ACTION_VIEW;
			defaultAction = action;
		}
		
		// Entries are stored under "website0" up to one below "totalSilenced" and are checked from
		// last to first. Any non-empty entry found anywhere in the URI calls finish; for example,
		// entry "abc" matches a URI containing "xabcy".
		if (silentCount != 0) {
			if (uri != null) {
				String website;
				silentCount--;
				for (; silentCount >= 0; silentCount--) {
					website = prefs.getString("website" + silentCount, "");
					if (uri.toString().contains(website) && !website.equals("")) {
						finish();
					}
				}
			}
		}
		
		// The theme and the silenced check both run before super.onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_prompt);
		eulaDialog = new EulaDialog(this).showAboutIfNotAccepted();
		
		uriInput = (EditText) findViewById(R.id.entURI);
		if (uri != null) {
			uriInput.setText(uri.toString());
		} else {
			uri = Uri.parse("http://");
			initialUriString = "http://";
			uriInput.setText(uri.toString());
		}
		// Puts the cursor at the end of the text and keeps the keyboard closed until the field is
		// touched.
		uriInput.setSelection(uriInput.getText().length());
		getWindow().setSoftInputMode(WindowManager
				  .LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		browserList = (ListView) findViewById(R.id.lstBrowsers);
		browserList.setEmptyView(findViewById(R.id.txtEmpty));
		
		loadBrowsers();
		
		// Each keystroke reparses the URI and queries again, so the list always follows the typed
		// text.
		uriInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				uri = Uri.parse(uriInput.getText().toString());
				loadBrowsers();
				updateShareButton();
			}
			
			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {}
		});
		
		browserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Intent choice = new Intent();
	            
	            // The clicked position indexes resolveInfos directly, which depends on this app's
	            // entry having been removed during binding.
	            choice.setClassName(resolveInfos.get(position).activityInfo.applicationInfo.packageName, 
	            		resolveInfos.get(position).activityInfo.name);
	            // The data comes from the field text, so any edits the user made are sent along.
	            choice.setData(Uri.parse(uriInput.getText().toString()));
	            choice.setAction(action);
	            startActivity(choice);
	            
	            finish();
	        }
	    });
		
		updateShareButton();
	}
	@Override
	protected void onDestroy() {
		// The first-run dialog is dismissed so its window doesn't leak; a restart shows it again.
		if (eulaDialog != null) eulaDialog.dismiss();
		super.onDestroy();
	}
}
