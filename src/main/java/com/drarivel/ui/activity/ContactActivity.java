/*
 * Shows a single contact card in a list. initData builds one map of title, address, mail, phone,
 * fax and web text, and SimpleAdapter binds each key to the text view at the same position in its
 * to-array.
 */
package com.drarivel.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drarivel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Contact Info
 * 
 */
public class ContactActivity extends AppCompatActivity {

	/**
	 * The adapter's backing list; it is changed in place, so the adapter must be told afterwards.
	 */
	private ArrayList<HashMap<String, Object>> contactList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter simpleAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mListView = (ListView) findViewById(R.id.listView_contact);
		// The from and to arrays are matched by index, so "addr" goes to the location view;
		// reordering one without the other mislabels fields.
		simpleAdapter = new SimpleAdapter(this, contactList, R.layout.contact_list_item,
				new String[] { "title", "mail", "phone", "fax", "web", "addr" },
				new int[] { R.id.textView_contact_title, R.id.textView_contact_mail, R.id.textView_contact_phone,
						R.id.textView_contact_fax, R.id.textView_contact_web, R.id.textView_contact_location });
		mListView.setAdapter(simpleAdapter);

		initData();
	}

	private void initData() {
		// Clearing first keeps repeat calls from adding duplicate cards.
		contactList.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.address_goodwe_suzhou_title));
		map.put("addr", getString(R.string.address_goodwe_suzhou));
		map.put("mail", "service@vendor.example");
		map.put("phone", "+00 000 0000 0001");
		map.put("fax", "+00 000 0000 0002");
		map.put("web", "www.vendor.example");
		contactList.add(map);
		simpleAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
