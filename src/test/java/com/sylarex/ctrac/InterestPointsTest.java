package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.sylarex.ctrac.activity.InterestPointActivity;
import com.sylarex.ctrac.activity.InterestPointPhotoActivity;
import com.sylarex.ctrac.activity.StoresActivity;
import com.sylarex.ctrac.activity.WorkAtPointsActivity;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.InterestPointPhoto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.sylarex.ctrac.StoreInfoAndPhotosTest.cell;
import static com.sylarex.ctrac.StoreInfoAndPhotosTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Interest points and their photos, and work at points. */
public class InterestPointsTest extends AppFixture {

    /** sales1's points from the server: ...0001 (an old day, 1 photo, outlet 10004), ...0002 (today, 2 photos). */
    private static final String OLD_POINT = "6f1c0e2a-0000-4000-8000-000000000001";
    private static final String TODAY_POINT = "6f1c0e2a-0000-4000-8000-000000000002";

    @Test
    public void interestPointsListTodaysPointsAndAddOneWithAPhoto() throws Exception {
        InterestPointActivity points = openTile(loginAndDownload(), "Interest Points", InterestPointActivity.class);
        // the download stored the server's points with their photos; the list shows today's only
        assertEquals(1, list(points).getAdapter().getItemCount());
        row(points, R.id.recyclerView, R.id.txtTitle, "Kandawgyi Event Ground").performClick();
        assertEquals(2, list(next(points, InterestPointPhotoActivity.class)).getAdapter().getItemCount());
        assertEquals(1, dataset().getInterestPointPhotos(OLD_POINT).size());

        // no current location from the location service yet: no form
        shadowOf(points).clickMenuItem(R.id.miNewInterestPoint);
        assertEquals("Waiting for C-TRAC Location Service is Start.", dialogMessage());

        session.setCurrentLocation(16.8, 96.16);
        shadowOf(points).clickMenuItem(R.id.miNewInterestPoint);
        assertEquals("Interest Point (1)", formText(R.id.txtTitle));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNote)).setText("Bus stop corner");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        InterestPointPhotoActivity photos = next(points, InterestPointPhotoActivity.class);
        // listed at once, so it shows also when the photo screen is left with Back
        assertEquals(2, list(points).getAdapter().getItemCount());
        InterestPoint point = find(dataset().getInterestPoints(new Date()), "Interest Point (1)");
        assertEquals(16.8, point.getLatitude(), 0.0);
        assertEquals("N", point.getSynced());

        String path = takePhoto(photos, R.id.miNewPhoto);
        List<InterestPointPhoto> stored = dataset().getInterestPointPhotos(point.getId());
        assertEquals(1, stored.size());
        assertEquals(path, stored.get(0).getFilename());
        assertEquals(1, list(photos).getAdapter().getItemCount());

        shadowOf(photos).clickMenuItem(R.id.miViewNote);
        assertEquals("Bus stop corner", formText(R.id.txtNote));

        cell(photos, 0).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dataset().getInterestPointPhotos(point.getId()).size());
        assertEquals(0, list(photos).getAdapter().getItemCount());

        // Up: the list reloads and shows the new point
        shadowOf(photos).clickMenuItem(android.R.id.home);
        shadowOf(points).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        row(points, R.id.recyclerView, R.id.txtTitle, "Interest Point (1)");
    }

    @Test
    public void longPressEditsAndDeletesAPoint() {
        InterestPointActivity points = openTile(loginAndDownload(), "Interest Points", InterestPointActivity.class);
        row(points, R.id.recyclerView, R.id.txtTitle, "Kandawgyi Event Ground").performLongClick();
        chooseListItem(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).setText("Kandawgyi Gate");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("N", find(dataset().getInterestPoints(new Date()), "Kandawgyi Gate").getSynced());

        row(points, R.id.recyclerView, R.id.txtTitle, "Kandawgyi Gate").performLongClick();
        chooseListItem(1);
        assertEquals(0, list(points).getAdapter().getItemCount());
        // kept for the upload as deleted, with its photos
        InterestPoint deleted = find(dataset().getNeedSyncInterestPoints(), "Kandawgyi Gate");
        assertEquals("D", deleted.getSynced());
        assertEquals(2, dataset().getNeedSyncInterestPointPhotos(TODAY_POINT).size());
        assertEquals(0, dataset().getInterestPointPhotos(TODAY_POINT).size());
    }

    @Test
    public void workAtAPointListsItsOutlets() {
        WorkAtPointsActivity work = openTile(loginAndDownload(), "Work at Points", WorkAtPointsActivity.class);
        assertEquals(2, list(work).getAdapter().getItemCount());
        row(work, R.id.recyclerView, R.id.txtTitle, "Bahan Night Market").findViewById(R.id.imgViewMap).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:16.812,96.156", shadowOf(work).getNextStartedActivity().getDataString());

        row(work, R.id.recyclerView, R.id.txtTitle, "Bahan Night Market").performClick();
        StoresActivity stores = next(work, StoresActivity.class);
        assertEquals(OLD_POINT, ((InterestPoint) stores.getIntent().getSerializableExtra("interest.point")).getId());
        row(stores, R.id.recyclerView, R.id.txtTitle, "Nay Htwet Mini Mart");
        assertEquals("Stores (1)", ((Toolbar) stores.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private InterestPointDataset dataset() {
        return new InterestPointDataset(app);
    }

    private static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static String formText(int id) {
        return ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static InterestPoint find(ArrayList<InterestPoint> points, String title) {
        for (InterestPoint point : points) if (point.getTitle().equals(title)) return point;
        throw new AssertionError("no point " + title);
    }
}
