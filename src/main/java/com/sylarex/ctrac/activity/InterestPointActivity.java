/*
 * Lists the current user's interest points and lets the user add, edit or delete them, handing
 * each point to InterestPointPhotoActivity for its photos. Every change goes through
 * InterestPointDataset and is followed by loadInterestPoints, which re-reads the list and rebuilds
 * the RecyclerView adapter. Adding a point needs the latitude and longitude that the location
 * service writes into SessionManager; until both are present, the add action stops with a message.
 * The photo screen is started for a result, and this activity reloads the list when it returns
 * RESULT_OK.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.InterestPointRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

public class InterestPointActivity extends AppCompatActivity {

    private static final int REQCODE_INTEREST_POINT = 7744;
    private static final int REQCODE_INTEREST_POINT_PHOTO = 4477;

    private ArrayList<InterestPoint> interestPoints;
    private InterestPointDataset dsInterest;
    /**
     * Set from the session values just before the add dialog opens, then read by that dialog's
     * Save handler to place the new point.
     */
    private Double latitude;
    private Double longitude;

    private SessionManager sharedPref;
    /**
     * User id read once in onCreate and stamped on every point created here.
     */
    private int user_id;

    /**
     * Both fields are reassigned each time a form is inflated, so a Save handler reads the form
     * inflated most recently.
     */
    private TextInputEditText txtTitle;
    private TextInputEditText txtNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_point);

        sharedPref = new SessionManager(this);
        user_id = sharedPref.getUID();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Interest Point");
        toolbar.setSubtitle("A list of locations for the activation.");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsInterest = new InterestPointDataset(this);
        loadInterestPoints();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.interest_point_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the add action finishes the activity, including the Up arrow enabled
        // in onCreate.
        if (item.getItemId() != R.id.miNewInterestPoint) {
                finish();
        } else {
            try {
                // Read the current latitude & longitude stored by the location service
                String latStr = sharedPref.getValue( "current_latitude" , "" );
                String lngStr = sharedPref.getValue("current_longitude" , "" );
                // An empty string is the default returned when the service has not stored a
                // position yet, so the add flow stops here without showing the form.
                if(latStr.equals("") || lngStr.equals("") ) {
                    CommonUtils.MessageDialog(InterestPointActivity.this,
                            "Information", "Waiting for C-TRAC Location Service is Start.");
                    return false;
                } else {
                    latitude = Double.parseDouble(latStr);
                    longitude = Double.parseDouble(lngStr);
                }
            } catch (NumberFormatException e) {
                CommonUtils.MessageDialog(InterestPointActivity.this,
                        "Warning", "The latitude & longitude is incorrect.");
                return false;
            }

            // Get interest point prompts view
            LayoutInflater li = LayoutInflater.from(InterestPointActivity.this);
            View promptsView = li.inflate(R.layout.interest_point_form, null);

            // Get next default interest point title
            String interestTitle = getNextInterestTitle();

            // Initial prompts view
            txtTitle =  promptsView.findViewById(R.id.txtTitle);
            txtNote =  promptsView.findViewById(R.id.txtNote);
            txtTitle.setText(interestTitle);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    InterestPointActivity.this, R.style.Ctrac_AlertDialog);
            alertDialogBuilder.setView(promptsView);

            // The dialog is not cancelable, so the user must press Save or Cancel to close it.
            alertDialogBuilder
                    .setCancelable(false)
                    .setTitle("New Interest Point")
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The new point takes the coordinates captured above and the text
                            // typed into the form at the moment Save is pressed.
                            InterestPoint interestPoint = new InterestPoint();
                            interestPoint.setUserId(user_id);
                            interestPoint.setTitle(txtTitle.getText().toString());
                            interestPoint.setNote(txtNote.getText().toString());
                            interestPoint.setLocation(latitude, longitude);
                            dsInterest.newInterestPoint(interestPoint);
                            // The list is reloaded right away so the new point shows even if the
                            // photo screen later returns without RESULT_OK.
                            loadInterestPoints();

                            Bundle bundle = new Bundle();
                            // The photo screen reads the point from this same "interest.point" key
                            // in onCreate.
                            bundle.putSerializable("interest.point", interestPoint);
                            // Add Photos for this interestPoint
                            Intent intentInterestPointPhoto = new Intent(InterestPointActivity.this, InterestPointPhotoActivity.class);
                            intentInterestPointPhoto.putExtras(bundle);
                            startActivityForResult(intentInterestPointPhoto, REQCODE_INTEREST_POINT_PHOTO);
                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * selectedIndex indexes interestPoints as it was when the long press happened. Menu positions
     * map to which: 0 Edit, 1 Delete, 2 Cancel.
     */
    public void chooseAction(final int selectedIndex) {
        // Options for Choose Item Dialog
        final String [] option = { "Edit","Delete", "Cancel" };

        // Choose Item Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder( this);
        builder.setTitle( "Choose Action")
                .setItems( option, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which) {
                        // which is the tapped row of option, so 0, 1 and 2 select Edit, Delete and
                        // Cancel.
                        switch ( which) {
                            case 0:
                                // Get interest point prompts view
                                LayoutInflater li = LayoutInflater.from(InterestPointActivity.this);
                                View promptsView = li.inflate(R.layout.interest_point_form, null);

                                // Initial prompts view
                                txtTitle =  promptsView.findViewById(R.id.txtTitle);
                                txtNote =  promptsView.findViewById(R.id.txtNote);
                                // The form is prefilled from the in-memory list entry, not re-read
                                // from the dataset.
                                txtTitle.setText(interestPoints.get(selectedIndex).getTitle());
                                txtNote.setText(interestPoints.get(selectedIndex).getNote());

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                        InterestPointActivity.this, R.style.Ctrac_AlertDialog);
                                alertDialogBuilder.setView(promptsView);

                                alertDialogBuilder
                                        .setCancelable(false)
                                        .setTitle("New Interest Point")
                                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // The entry is changed in place and then written
                                                // back with updateInterestPoint, so the list object
                                                // and the stored row get the same text.
                                                interestPoints.get(selectedIndex).setTitle(txtTitle.getText().toString());
                                                interestPoints.get(selectedIndex).setNote(txtNote.getText().toString());
                                                dsInterest.updateInterestPoint(interestPoints.get(selectedIndex));

                                                loadInterestPoints();
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();

                                break;

                            case 1:
                                // The point is removed through the dataset, then the list is
                                // re-read so positions match the new contents.
                                dsInterest.deleteInterestPoint(interestPoints.get(selectedIndex));
                                loadInterestPoints();
                                break;

                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled or failed return changes nothing, so no reload is needed.
        if (resultCode != RESULT_OK) return;

        // InterestPointPhotoActivity sets RESULT_OK when it closes through its default menu
        // branch, so returning from it reloads the list and shows any changes made to the point
        // there.
        if (requestCode == REQCODE_INTEREST_POINT_PHOTO) {
            loadInterestPoints();
        }
    }

    /**
     * For example, if countDefaultInterestTitle returns 2, the proposed title is "Interest Point
     * (3)".
     */
    private String getNextInterestTitle() {
        int interestTitleCount = dsInterest.countDefaultInterestTitle("Interest Point");
        return "Interest Point (" + String.valueOf(interestTitleCount + 1) + ")";
    }

    private void loadInterestPoints() {
        // The list is fetched fresh on every call, passing the current time to the dataset query.
        interestPoints = dsInterest.getInterestPoints(new Date());

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(this);
        // The adapter is still null only on the first call, so the divider is added once and
        // repeated reloads do not stack dividers.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new adapter is built on every reload around the freshly fetched list, and both click
        // handlers below read that same list.
        InterestPointRecyclerViewAdapter mAdapter = new InterestPointRecyclerViewAdapter(this, interestPoints);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setClickListener(new InterestPointRecyclerViewAdapter.ItemListener() {
            // Returning true consumes the long press after opening the action menu for that row.
            public boolean onLongClick(View view, int position) {
                InterestPointActivity.this.chooseAction(position);
                return true;
            }

            public void onClick(View view, int position) {
                // A short tap opens the photo screen for that point, using the same request code
                // as the add flow so a RESULT_OK return reloads the list.
                InterestPoint interestPoint = interestPoints.get(position);

                Bundle bundle = new Bundle();
                bundle.putSerializable("interest.point", interestPoint);

                Intent storeIntent = new Intent(InterestPointActivity.this, InterestPointPhotoActivity.class);
                storeIntent.putExtras(bundle);
                startActivityForResult(storeIntent, REQCODE_INTEREST_POINT_PHOTO);
            }
        });
    }
}
