package com.sylarex.ctrac;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sylarex.ctrac.dataset.CheckInsDataset;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.LocationDataset;
import com.sylarex.ctrac.dataset.MerchandiseDataset;
import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StoreInventoryDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.dataset.StorePhotoDataset;
import com.sylarex.ctrac.helper.AppController;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.InterestPointPhoto;
import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.LocationPoint;
import com.sylarex.ctrac.model.MercUsing;
import com.sylarex.ctrac.model.Merchandise;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.model.StoreOtherInfo;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.SurveyOutlet;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.service.StoreData2ServerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pass of the upload service carries every kind of queued row to the server and marks the
 * rows synced (or deletes them) by the ids the server answers.
 */
public class UploadTest extends AppFixture {

    private static final String NOTHING_PENDING = "locations 0, mobile actions 0, van requests 0, check-ins 0, new outlets 0, "
            + "outlet photos 0, store inventory 0, lucky draws 0, orders 0, rental payments 0, merchandise photos 0, "
            + "interest points 0, interest point photos 0, return items 0, stock transactions 0, survey 0, merchandise usage 0, other info 0";
    private static final int KINDS = 17;
    private static final int OUTLET = 10001;
    private static final int PRODUCT = 101;

    private int uid;
    private LocationDataset dsLocation;
    private MobileActionDataset dsMobileAction;
    private InventoryDataset dsVanInventory;
    private CheckInsDataset dsCheckIn;
    private StoreDataset dsStore;
    private StorePhotoDataset dsOutletPhoto;
    private StoreInventoryDataset dsStoreInventory;
    private StoreLuckyDrawDataset dsLuckyDraw;
    private OrderDataset dsOrder;
    private MerchandiseDataset dsMerchandise;
    private InterestPointDataset dsInterestPoint;
    private InventoryTransactionDataset dsTransaction;
    private ProductDataset dsProduct;
    private Order order;
    private InterestPoint interestPoint;

    @Test
    public void onePassUploadsEveryKindAndMarksItSynced() throws Exception {
        loginAndDownload();
        makeRowsOfEveryKind();
        String created = createdTimes();
        ServiceController<StoreData2ServerService> service = Robolectric.buildService(StoreData2ServerService.class).create().startCommand(0, 1);
        waitFor(() -> pending().equals(NOTHING_PENDING));
        service.destroy();
        // survey, merchandise usage and other info are written back from the server's answer, time of day kept
        assertEquals(created, createdTimes());

        assertReceived("store_locations.php", "latitude", "16.8104");
        assertReceived("store_mobile_action.php", "state", "PWF");
        assertReceived("store_req_inv.php", "status", "SUBMITTED");
        assertReceived("store_checkins.php", "vendor_id", "-1");
        assertReceived("store_vendor.php", "name", "Upload Test Outlet");
        assertReceived("update_vndr_photo.php", "lat", "16.8123");
        assertReceived("store_outlet_inv.php", "quantity", "7");
        assertReceived("store_lucky_draw.php", "amount", "2");
        assertReceived("store_order.php", "inv_no", order.getInvNo());
        assertReceived("store_rental_payment.php", "rental_amount", "10000.0");
        assertReceived("store_merchandise.php", "storeId", String.valueOf(OUTLET));
        assertReceived("store_interest_point.php", "id", interestPoint.getId());
        assertReceived("store_return_item.php", "quantity", "3");
        assertReceived("store_inv_tran.php", "source", "UPLOAD-TEST");
        assertReceived("store_survey_outlet.php", "stock_quantity", "7");
        assertReceived("store_merc_using.php", "quantity", "4");
        assertReceived("store_vendor_other_info.php", "note", "upload test");
    }

    @Test
    public void rowsStayQueuedWhenTheServerAnswersAnError() throws Exception {
        loginAndDownload();
        makeRowsOfEveryKind();
        String queued = pending();
        server.setFailUploads(true);
        AtomicInteger answered = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().startsWith(server.mainUrl() + "store_") || request.getUrl().contains("update_vndr_photo.php")) answered.incrementAndGet();
        });
        ServiceController<StoreData2ServerService> service = Robolectric.buildService(StoreData2ServerService.class).create().startCommand(0, 1);
        waitFor(() -> answered.get() >= KINDS);
        service.destroy();
        assertEquals(queued, pending());
    }

    /** The start alarm comes again while the service runs (e.g. each launch of the app): still one upload loop, the one that stopping the service ends. */
    @Test
    public void aSecondStartAddsNoSecondUploadLoop() throws Exception {
        loginAndDownload();
        makeTrackingTables();
        int toasts = ShadowToast.shownToastCount();
        ServiceController<StoreData2ServerService> service = Robolectric.buildService(StoreData2ServerService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // Each pass restarts tracking, which nothing runs here, and says so in a toast.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        service.destroy();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** One row (five locations) of each kind the service uploads, made with the app's datasets. */
    private void makeRowsOfEveryKind() throws IOException {
        uid = session.getUID();
        makeTrackingTables();
        dsVanInventory = new InventoryDataset(app);
        dsCheckIn = new CheckInsDataset(app);
        dsStore = new StoreDataset(app);
        dsOutletPhoto = new StorePhotoDataset(app);
        dsStoreInventory = new StoreInventoryDataset(app);
        dsLuckyDraw = new StoreLuckyDrawDataset(app);
        dsOrder = new OrderDataset(app);
        dsMerchandise = new MerchandiseDataset(app);
        dsInterestPoint = new InterestPointDataset(app);
        dsTransaction = new InventoryTransactionDataset(app);
        dsProduct = new ProductDataset(app);

        for (int index = 0; index < 5; index++) {
            dsLocation.newLocation(new LocationPoint(uid, (168100 + index) / 10000.0, 96.1500, 5f, 0f, 0f, 0f, "", new Date(), ""));
        }
        dsMobileAction.newMobileAction(uid, "PWF", "OFF", "1.0");

        dsVanInventory.newRequestVanInventory(uid, new Date(), -1);
        VanInventory request = dsVanInventory.getRequestLatest(uid, new Date()).get(0);
        request.Submitted();
        dsVanInventory.changeStatusRequestVanInventory(request);

        dsCheckIn.startingWork();

        Stores outlet = new Stores();
        outlet.setId(90001);
        outlet.setStoreName("Upload Test Outlet");
        outlet.setStoreNameMM("Upload Test Outlet MM");
        outlet.setStatus("N");
        dsStore.newOutlet(outlet);

        dsOutletPhoto.newOutletPhoto(uid, OUTLET, 16.8123, 96.1567, photoFile());

        Inventory count = new Inventory();
        count.setUserId(uid);
        count.setStoreId(OUTLET);
        count.setProductId(PRODUCT);
        count.setUnit("Bottle");
        count.setQty(7);
        dsStoreInventory.newStoreInventory(count);

        StoreLuckyDraw luckyDraw = new StoreLuckyDraw(OUTLET, uid, dsLuckyDraw.getLuckyDraws().get(0));
        luckyDraw.setAmount(2);
        dsLuckyDraw.storeDataStoreLuckyDraws(luckyDraw);

        order = dsOrder.newOrder(uid, dsStore.getVendorById(OUTLET), 1, new Date(), "Cash");
        OrderItem item = orderItem(order, "SELL", PRODUCT, 2, 1000.0);
        dsOrder.newOrderItem(item);
        Stores.PermanentPayment rental = new Stores.PermanentPayment();
        rental.setPermanentId(1);
        rental.setVendorId(OUTLET);
        rental.setUserId(uid);
        rental.setPayType("MMK");
        rental.setRentalAmount(10000.0);
        rental.setStatus("COMPLETED");
        OrderItem rentalItem = orderItem(order, "RENTAL_MMK", 0, 1, -10000.0);
        rentalItem.setRefId(rental.getId());
        dsOrder.newOrderItemRental(rental, rentalItem);
        dsOrder.completeOrder(order.getId(), "signature");

        Merchandise merchandise = new Merchandise();
        merchandise.setStoreId(OUTLET);
        merchandise.setFilename(photoFile());
        dsMerchandise.newMerchandise(merchandise);

        interestPoint = new InterestPoint();
        interestPoint.setUserId(uid);
        interestPoint.setTitle("Upload Test Point");
        interestPoint.setNote("note");
        interestPoint.setLocation(16.8200, 96.1600);
        dsInterestPoint.newInterestPoint(interestPoint);
        InterestPointPhoto interestPhoto = new InterestPointPhoto();
        interestPhoto.setInterestId(interestPoint.getId());
        interestPhoto.setFilename(photoFile());
        dsInterestPoint.newInterestPointPhoto(interestPhoto);

        ReturnItem returnItem = new ReturnItem();
        returnItem.setUserId(uid);
        returnItem.setStoreId(OUTLET);
        returnItem.setProductId(PRODUCT);
        returnItem.setUnit("Bottle");
        returnItem.setQuantity(3);
        returnItem.setPrice(500.0);
        dsOrder.newReturnItem(returnItem);

        InventoryTransaction transaction = new InventoryTransaction();
        transaction.setUserId(uid);
        transaction.setProductId(PRODUCT);
        transaction.setSource("UPLOAD-TEST");
        transaction.setRefId("1");
        transaction.setQuantity(-2);
        transaction.setUnit("Bottle");
        transaction.setStatus("A");
        dsTransaction.newInventoryTransaction(transaction);

        SurveyOutlet survey = new SurveyOutlet();
        survey.setProductId(PRODUCT);
        survey.setVendorId(OUTLET);
        survey.setStockQuantity(7);
        survey.setSalesCount(2);
        survey.setPrice(1000.0);
        dsProduct.storeSurveyOutlet(survey);

        MercUsing using = new MercUsing();
        using.setProductId(401);
        using.setVendorId(OUTLET);
        using.setQuantity(4);
        dsMerchandise.storeMercUsing(using);

        StoreOtherInfo otherInfo = new StoreOtherInfo();
        otherInfo.setVendorId(OUTLET);
        otherInfo.setSOPAlcohol1("Golden Lager");
        otherInfo.setTableCount(4);
        otherInfo.setPrimeTime("18:00");
        otherInfo.setNote("upload test");
        dsStore.storeOtherInfo(otherInfo);
    }

    /** NewLocationService makes these tables when tracking starts, which the start alarm does together with this service. */
    private void makeTrackingTables() {
        dsLocation = new LocationDataset(app);
        dsMobileAction = new MobileActionDataset(app);
        dsLocation.createLocationDataset();
        dsMobileAction.createMobileActionDataset();
    }

    /** What the service would still send, kind by kind, read with the queries it sends from. */
    private String pending() {
        return "locations " + dsLocation.countLocation()
                + ", mobile actions " + dsMobileAction.countMobileActionLog()
                + ", van requests " + dsVanInventory.getNeedSyncList().size()
                + ", check-ins " + dsCheckIn.getStoreCheckForSync().size()
                + ", new outlets " + dsStore.getNewStore().size()
                + ", outlet photos " + dsOutletPhoto.getOutletPhotos(uid).size()
                + ", store inventory " + dsStoreInventory.getNeedSync().size()
                + ", lucky draws " + dsLuckyDraw.getStoreLuckyDrawHasSync().size()
                + ", orders " + dsOrder.getInvNeedSync().size()
                + ", rental payments " + dsStore.getRentalPaymentsNeedSync().size()
                + ", merchandise photos " + dsMerchandise.getNeedMerchandiseSync().size()
                + ", interest points " + dsInterestPoint.getNeedSyncInterestPoints().size()
                + ", interest point photos " + dsInterestPoint.getNeedSyncInterestPointPhotos(interestPoint.getId()).size()
                + ", return items " + dsOrder.getNeedSyncReturnItems().size()
                + ", stock transactions " + dsTransaction.getNeedSync().size()
                + ", survey " + dsProduct.getSurveyOutletNeedSynced().size()
                + ", merchandise usage " + dsMerchandise.getMercUsingNeedSynced().size()
                + ", other info " + dsStore.getStoreOtherInfoNeedSynced().size();
    }

    /** When the survey, merchandise-usage and other-info rows were made, to the second. */
    private String createdTimes() {
        try (Cursor cursor = dsProduct.getReadableDatabase().rawQuery("SELECT (SELECT CREATED_DATE FROM survey_outlet)"
                + " || ' ' || (SELECT CREATED_DATE FROM merchandise_using) || ' ' || (SELECT CREATED_AT FROM other_info)", null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static OrderItem orderItem(Order order, String type, int productId, int quantity, double price) {
        OrderItem item = new OrderItem();
        item.setInvId(order.getId());
        item.setType(type);
        item.setProductId(productId);
        item.setItemLabel(type);
        item.setQuantity(quantity);
        item.setPrice(price);
        item.setUnit("Bottle");
        item.setTotalPrice(price * quantity);
        return item;
    }

    /** A small JPEG as the camera leaves it. */
    private String photoFile() throws IOException {
        File file = File.createTempFile("photo", ".jpg", app.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static void assertReceived(String endpoint, String field, String value) {
        for (JsonObject record : server.received(endpoint)) {
            if (record.has(field) && record.get(field).getAsString().equals(value)) return;
        }
        assertTrue(endpoint + " holds no record with " + field + " = " + value + ": " + server.received(endpoint), false);
    }
}
