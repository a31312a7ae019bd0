package com.sylarex.ctrac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylarex.ctrac.activity.MerchandiseActivity;
import com.sylarex.ctrac.activity.SamplingActivity;
import com.sylarex.ctrac.activity.SurveyGroupActivity;
import com.sylarex.ctrac.activity.SurveyOutletActivity;
import com.sylarex.ctrac.dataset.MerchandiseDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.model.MercUsing;
import com.sylarex.ctrac.model.SamplingList;
import com.sylarex.ctrac.model.SurveyOutletList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MerchandiseSurveySamplingTest extends FieldWorkFixture {

    @Test
    public void merchandiseUsageAndPhoto() throws Exception {
        MerchandiseActivity screen = openStoreTile("Merchandise", MerchandiseActivity.class);
        useMerchandise(screen, "Table Stand", "2");
        useMerchandise(screen, "Table Stand", "3");
        useMerchandise(screen, "Table Stand", ""); // an empty quantity keeps 3
        View stand = row(screen, R.id.recyclerViewMercUsing, R.id.txtProductName, "Table Stand");
        assertEquals("3", ((TextView) stand.findViewById(R.id.txtQuantity)).getText().toString());
        row(screen, R.id.recyclerViewMercUsing, R.id.txtProductName, "Poster A2");
        ArrayList<MercUsing> usage = new MerchandiseDataset(app).getMercUsingNeedSynced();
        assertEquals(1, usage.size());
        assertEquals(402, usage.get(0).getProductId());
        assertEquals(3, usage.get(0).getQuantity());

        shadowOf(screen).clickMenuItem(R.id.miNewPhoto);
        chooseListItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the JPEG where the FileProvider URI points (external-path C-TRAC/Photos).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "C-TRAC/Photos/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, new MerchandiseDataset(app).getMerchandiseOfOutlets(GOLDEN_STAR, new Date()).size());
        RecyclerView photos = screen.findViewById(R.id.recyclerView);
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        photos.layout(0, 0, 1080, 2000);
        photos.getChildAt(0).performLongClick();
    }

    @Test
    public void outletSurvey() {
        SurveyGroupActivity groups = openStoreTile("Outlet Survey", SurveyGroupActivity.class);
        row(groups, R.id.recyclerView, R.id.txtTitle, "Beer Survey").performClick();
        SurveyOutletActivity survey = next(groups, SurveyOutletActivity.class);
        row(survey, R.id.recyclerView, R.id.txtProductName, "Golden Lager 640ml").performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sales Count (Bottle/Day)", ((TextView) form.findViewById(R.id.txtSalesCount)).getText().toString());
        ((EditText) form.findViewById(R.id.edtStockQuantity)).setText("48");
        ((EditText) form.findViewById(R.id.edtSalesCount)).setText("12");
        ((EditText) form.findViewById(R.id.edtPrice)).setText("1600");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, new ProductDataset(app).getSurveyOutletNeedSynced().size());
        SurveyOutletList lager = null;
        for (SurveyOutletList line : new ProductDataset(app).getSurveyOutletList(1, GOLDEN_STAR)) {
            if (line.getProductId() == 101) lager = line;
        }
        assertEquals(48, lager.getStockQuantity());
        assertEquals(12, lager.getSalesCount());
        assertEquals(1600.0, lager.getPrice(), 0.0);
        // A cleared field saves nothing.
        row(survey, R.id.recyclerView, R.id.txtProductName, "Rival Lager 640ml").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtStockQuantity)).setText("");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, new ProductDataset(app).getSurveyOutletNeedSynced().size());
    }

    /** A given sample is USED and can be edited; an opened bottle is NEW, shown OPEN, and can only be deleted (kept, hidden). */
    @Test
    public void samplingGivenAndOpenedBottles() {
        SamplingActivity screen = openStoreTile("Sampling", SamplingActivity.class);
        screen.findViewById(R.id.btnGiveSampling).performClick();
        AlertDialog give = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) give.findViewById(R.id.spnProduct)).setSelection(1);
        ((EditText) give.findViewById(R.id.edtQuantity)).setText("4");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(screen).clickMenuItem(R.id.miNewBottle);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnProduct)).setSelection(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ArrayList<SamplingList> samplings = new ProductDataset(app).getSamplingList(GOLDEN_STAR);
        assertEquals(2, samplings.size());
        assertEquals("NEW", samplings.get(0).getStatus());
        assertEquals(0, samplings.get(0).getQuantity());
        assertEquals("USED", samplings.get(1).getStatus());
        assertEquals(4, samplings.get(1).getQuantity());
        View opened = row(screen, R.id.recyclerView, R.id.txtProductName, "Energy Drink 250ml");
        assertEquals("OPEN", ((TextView) opened.findViewById(R.id.txtStatus)).getText().toString());

        int openedId = samplings.get(0).getId();
        opened.performClick();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        chooseListItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        row(screen, R.id.recyclerView, R.id.txtProductName, "Golden Lager 640ml").performClick();
        chooseListItem(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtQuantity)).setText("6");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        samplings = new ProductDataset(app).getSamplingList(GOLDEN_STAR);
        assertEquals(1, samplings.size());
        assertEquals(6, samplings.get(0).getQuantity());
        assertEquals("NEW", new ProductDataset(app).getSamplingById(openedId).getStatus());
    }

    /** Taps a usage row and enters the quantity in its dialog. */
    private void useMerchandise(MerchandiseActivity screen, String product, String qty) {
        row(screen, R.id.recyclerViewMercUsing, R.id.txtProductName, product).performClick();
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText(qty);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
