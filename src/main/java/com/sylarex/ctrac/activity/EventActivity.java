/*
 * Shows the store's lucky draw events in a list and lets the user record a number against each one
 * by long-pressing it. Event definitions come from the "luckydraw" session entry, and entered
 * values come from the "store_events" entry; both are Gson-encoded lists of Events kept through
 * SessionManager. loadEvents overlays each event with the value saved for this store and today.
 * updateEvent writes a value back into "store_events" and then calls loadEvents again, so the list
 * is rebuilt after every edit. The store comes from the launching intent and must be set before
 * loadEvents runs.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.EventsRecyclerViewAdapter;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.Events;
import com.sylarex.ctrac.model.Stores;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventActivity extends AppCompatActivity {

    private SessionManager sharedPref;
    /**
     * Store passed in under "store.data"; its id scopes which saved values are shown and which
     * entries an edit writes.
     */
    private Stores storeData;
    private EventsRecyclerViewAdapter mAdapter;
    /**
     * Kept across reloads so the divider is added to the RecyclerView only once, since loadEvents
     * runs again after every update.
     */
    private SimpleDividerItemDecoration mDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        sharedPref = new SessionManager(EventActivity.this);

        Bundle bundle = getIntent().getExtras();
        // The extras must carry a Stores under "store.data"; the title and every lookup below
        // depend on it.
        storeData = (Stores) bundle.getSerializable("store.data");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreName());
        toolbar.setSubtitle("Lucky Draw");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadEvents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu item, including the Up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the saved entry for this store and event id whose event date falls on today's
     * calendar day, or null when none matches or nothing is saved. Dates are compared as
     * yyyy-MM-dd strings in the default time zone, so an entry stamped 2 p.m. today matches at 9
     * a.m., while one from yesterday never matches.
     */
    public Events getStoreEvent(int storeID, int id) {

        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        String inEventString = "";
        inEventString = sharedPref.getValue("store_events", "");
        if (!inEventString.equals("")) {

            Gson gson = new Gson();
            Type recordListType = new TypeToken<ArrayList<Events>>(){}.getType();
            ArrayList<Events> events = gson.fromJson(inEventString, recordListType);

            // The first match wins; the saved list is parsed anew on each call.
            for(Events data : events) {

                String s_event_date = new SimpleDateFormat("yyyy-MM-dd").format(data.getEventDate());

                if (data.getStoreId() == storeID
                        && data.getId() == id
                        && s_event_date.equals(todayDate) ) {
                    return data;
                }
            }

        }

        return null;
    }

    public void loadEvents() {

        String inEventString = "";
        // Event definitions; when the entry is empty, nothing below runs and no adapter is set.
        inEventString = sharedPref.getValue("luckydraw", "");
        if (!inEventString.equals("")) {

            Gson gson = new Gson();
            Type recordListType = new TypeToken<ArrayList<Events>>(){}.getType();
            final ArrayList<Events> events = gson.fromJson(inEventString, recordListType);

            if (events.size() > 0) {

                // Copies any value saved today for this store onto the matching definition; events
                // with no saved value keep the value the definition carries.
                for(int index=0; index<events.size(); index++) {

                    Events data = getStoreEvent(storeData.getStoreId(), events.get(index).getId());
                    if (data != null)
                        events.get(index).setValue(data.getValue());
                }

                RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                mRecyclerView.setHasFixedSize(true);
                if (mDivider == null) {
                    mDivider = new SimpleDividerItemDecoration(this);
                    mRecyclerView.addItemDecoration(mDivider);
                }
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // use a linear layout manager
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);

                // specify an adapter
                mAdapter = new EventsRecyclerViewAdapter(this, events);
                // A fresh adapter over the rebuilt list replaces the previous one on each reload.
                mRecyclerView.setAdapter(mAdapter);

                mAdapter.setOnLongClickListener(new EventsRecyclerViewAdapter.ItemLongClickListener() {
                    public boolean onLongClick(View view, int position) {
                        final int eventItemSelectedIndex = position;
                        // The dialog captures this Events object, so OK edits the same instance
                        // shown in the list.
                        final Events eventItem =  events.get(eventItemSelectedIndex);

                        LayoutInflater li = LayoutInflater.from(EventActivity.this);
                        View promptsView = li.inflate(R.layout.event_value_input, null);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                EventActivity.this);

                        // use the value input layout as the dialog content
                        alertDialogBuilder.setView(promptsView);

                        final EditText edtValue = (EditText) promptsView
                                .findViewById(R.id.edtValue);

                        // set dialog message
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                // store the entered event value
                                                int iDReadValue = 0;
                                                if (edtValue.getText().toString().equals("")) {
                                                    // if the value is empty, use 0
                                                    iDReadValue = 0;
                                                } else {
                                                    iDReadValue = Integer.parseInt(edtValue.getText().toString());
                                                }

                                                eventItem.setValue(iDReadValue);
                                                // Stamping the current store id is what lets
                                                // updateEvent and getStoreEvent find this entry
                                                // again for this store.
                                                eventItem.setStoreId(storeData.getStoreId());

                                                updateEvent(eventItem);

                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                dialog.cancel();
                                            }
                                        });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                        return true;
                    }
                });
            }

        }

    }

    /**
     * Inserts or replaces eventItem in the "store_events" list, matching on store id, event id and
     * the same yyyy-MM-dd day, then saves the list and reloads the screen. Every matching entry is
     * replaced, not only the first; with no match the item is appended.
     */
    public void updateEvent(Events eventItem) {

        ArrayList<Events> events = new ArrayList<Events>();

        String inEventString = "";
        inEventString = sharedPref.getValue("store_events", "");

        Gson gson = new Gson();
        Type recordListType = new TypeToken<ArrayList<Events>>(){}.getType();
        // Gson yields null for an empty string, which is the default when nothing has been saved
        // yet; the null checks below cover that case.
        events = gson.fromJson(inEventString, recordListType);

        Boolean foundEventItem = false;
        if (events != null) {

            for (int index_in_store = 0; index_in_store < events.size(); index_in_store ++) {

                String event_date = new SimpleDateFormat("yyyy-MM-dd").format(eventItem.getEventDate());
                String in_store_event_date = new SimpleDateFormat("yyyy-MM-dd").format(events.get(index_in_store).getEventDate());

                if (events.get(index_in_store).getStoreId() == eventItem.getStoreId()
                        && events.get(index_in_store).getId() == eventItem.getId()
                        && in_store_event_date.equals(event_date)) {

                    events.set(index_in_store, eventItem);
                    foundEventItem = true;
                }
            }

        }

        // Example: the first save for an event finds a null list, so a new list holding just this
        // item is written.
        if (!foundEventItem) {

            if (events == null) {
                events = new ArrayList<>();
            }

            events.add(eventItem);
        }

        sharedPref.setValue("store_events", new Gson().toJson(events, new TypeToken<ArrayList<Events>>(){}.getType()));

        // Reloading re-reads both entries so the list shows the value just saved.
        loadEvents();

    }
}
