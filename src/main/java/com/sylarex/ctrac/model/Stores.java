/*
 * Holds one store record with its address, contact, credit, route and sync data, plus nested
 * Permanent and PermanentPayment types for a rental arrangement at a store and the payments made
 * against it. A Stores object is filled either from a database row by loadDataFromCursor or
 * through its setters, and is turned back into column values by toContentValue. Both sides use the
 * same uppercase column names, but loadDataFromCursor reads its first seventeen columns by
 * position rather than by name. Ship-tos, photos, phones, other info and the sync and route flags
 * live only in memory and are not part of the column mapping.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Implements Serializable, so every non-transient field, including the ship-to and photo lists and
 * StoreOtherInfo, takes part when a store is serialized.
 */
public class Stores implements Serializable {

    /**
     * Rental arrangement for a store: pay type, period, rental amount, asset number, FOC products
     * with amount and unit, its payments and an overdue count. Apart from the two FOC product
     * setters, none of its methods assign a field, so every other value is set by code outside
     * this class.
     */
    public static class Permanent extends BaseModel implements Serializable {
        private int id;
        private int vendor_id;
        private int type;
        private String pay_type;
        private Date start_dt;
        private Date end_dt;
        private Double rental_amount;
        private String asset_no;
        private ArrayList<Integer> foc_product_ids;
        private ArrayList<Products> foc_products;
        private int foc_amount;
        private String foc_unit;
        private ArrayList<PermanentPayment> rent_pymnt;
        private int overdue_count;

        public int getPermanentId() { return this.id;}
        public int getType() { return this.type;}
        public String getAssetNo() { return this.asset_no;}
        public String getPayType() { return this.pay_type; }
        /**
         * The three list getters never return null. When the field is null or empty they return a
         * new empty list, so items added to that returned list are not stored in the object;
         * attach a list through the setters instead.
         */
        public ArrayList<Integer> getFocProductIds() { return foc_product_ids != null && foc_product_ids.size() > 0 ? foc_product_ids : new ArrayList<Integer>(); }
        public ArrayList<Products> getFocProducts() { return foc_products != null && foc_products.size() > 0 ? foc_products : new ArrayList<Products>(); }
        public ArrayList<PermanentPayment> getRentalPayments() { return rent_pymnt != null && rent_pymnt.size() > 0 ? rent_pymnt : new ArrayList<PermanentPayment>(); }

        public int getFocAmount() { return this.foc_amount; }
        public String getFocUnit() { return this.foc_unit; }
        public Double getRentalAmount() { return this.rental_amount; }

        public void setFocProducts(ArrayList<Products> fproducts) { this.foc_products = fproducts; }
        public void setFocProductIds(ArrayList<Integer> fproducts) { this.foc_product_ids = fproducts; }

        public int getOverDueCount() { return this.overdue_count; }
    }

    /**
     * One payment against a Permanent, linked to it by permanent_id and vendor_id, carrying the
     * rental amount, an FOC product id with amount and unit, the paying user, a status and a sync
     * string.
     */
    public static class PermanentPayment extends BaseModel implements Serializable {
        private String id;

        private int permanent_id;
        private int vendor_id;
        private Date paid_dt;
        private int user_id;
        private String pay_type;
        private Double rental_amount;
        private int foc_product_id;
        private int foc_amount;
        private String foc_unit;
        private String status;
        private String synced;

        /**
         * Each new payment gets a random UUID string as its id and the current time as paid_dt, so
         * it has an id before it is stored anywhere. Amounts start at zero and text fields at
         * empty strings, which leaves permanent_id, vendor_id, user_id and pay_type to the
         * setters.
         */
        public PermanentPayment() {
            this.id = UUID.randomUUID().toString();
            this.paid_dt = new Date();
            this.rental_amount = 0.0;
            this.foc_product_id = 0;
            this.foc_amount = 0;
            this.foc_unit = "";
            this.status = "";
            this.synced = "";
        }

        public String getId() { return this.id; }

        public int getFocProductId() {
            return this.foc_product_id;
        }
        public int getFocAmount() {
            return this.foc_amount;
        }
        public String getFocUnit() { return this.foc_unit; }
        public Double getRentalAmount() { return this.rental_amount; }

        public void setPermanentId(int id) { this.permanent_id = id; }
        public void setVendorId(int id) { this.vendor_id = id; }
        public void setUserId(int id) { this.user_id = id; }
        public void setPayType(String pay_type) { this.pay_type = pay_type; }
        public void setRentalAmount(Double amount) { this.rental_amount = amount; }
        public void setFocProductId(int id) { this.foc_product_id = id; }
        public void setFocAmount(int amount) { this.foc_amount = amount; }
        public void setFocUnit(String unit) { this.foc_unit = unit; }
        public void setStatus(String status) { this.status = status; }
    }

    /**
     * Store id: returned by getStoreId, set by setId and written to the VENDOR_ID column.
     */
    private int vendor_id;
    private String name;
    private String name_mm;
    private String branch;
    private String region;
    private String area;
    private String contact_name;
    private Date created_at;
    private Date updated_at;
    private String tel_1;
    private String tel_2;
    private String tel_3;
    private String tel_4;
    private String tel_5;
    /**
     * Both flags are boxed Booleans. needSync returns the box, while getCanRequestActivation
     * unboxes it. The constructor replaces the false default of can_request_activation with true.
     */
    private Boolean need_sync = false;
    private Boolean can_request_activation = false;

    private String interest_id;

    private String township;
    private String town;
    private String house_no;
    private String street;
    private String building;
    private String quarter;
    private String state;
    private String district;
    private String subarea;
    private String way_name;

    private String sales_type;
    private Double credit_amount;
    private int credit_day;
    private String channel;
    private String outlet_type;
    /**
     * A store built in code starts with allow_purchase "N" and status "A"; loadDataFromCursor
     * replaces both with the row's values.
     */
    private String allow_purchase = "N";
    private double latitude;
    private double longitude;
    private int route_no;
    /**
     * A single phone string kept apart from tel_1 to tel_5; no column is read into it or written
     * from it.
     */
    private String phones;
    private String status = "A";
    /**
     * Only ever switched to true, by setNotCurrentRoute; no method here clears it, and
     * notInCurrentRoute unboxes it.
     */
    private Boolean notCurrentRoute = false;
    private ArrayList<StoreShipTo> ship_tos;
    private ArrayList<String> photos;
    private StoreOtherInfo store_other_info;

    /**
     * Starts ship_tos and photos as empty lists, so getFirstShipTos, getShipToById, getStorePhotos
     * and newStorePhoto can use them without a null check, and starts interest_id as an empty
     * string.
     */
    public Stores() {
        this.need_sync = false;
        this.interest_id = "";
        this.ship_tos = new ArrayList<>();
        this.photos = new ArrayList<>();
        this.can_request_activation = true;
    }

    /**
     * Fills the store from the cursor's current row. Columns 0 to 16 are read by position, so the
     * query must return them in the order of the assignments below, from vendor_id through
     * sales_type, or values land in the wrong fields. Ship-tos, photos, phones and the in-memory
     * flags are left as they were.
     */
    public void loadDataFromCursor(Cursor cursor) {
        this.vendor_id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.name_mm = cursor.getString(2);
        this.branch = cursor.getString(3);
        this.contact_name = cursor.getString(4);

        this.region = cursor.getString(5);
        this.area = cursor.getString(6);
        this.subarea = cursor.getString(7);
        this.township = cursor.getString(8);
        this.house_no = cursor.getString(9);
        this.building = cursor.getString(10);
        this.street = cursor.getString(11);
        this.quarter = cursor.getString(12);
        this.town = cursor.getString(13);
        this.state = cursor.getString(14);
        this.district = cursor.getString(15);

        this.sales_type = cursor.getString(16);
        // From here on each column is found by name with getColumnIndex, so its place in the query
        // does not matter.
        this.credit_amount = cursor.getDouble(cursor.getColumnIndex("CREDIT_AMOUNT"));

        this.credit_day = cursor.getInt(cursor.getColumnIndex("CREDIT_DAY"));
        this.channel = cursor.getString(cursor.getColumnIndex("CHANNEL"));
        this.outlet_type = cursor.getString(cursor.getColumnIndex("OUTLET_TYPE"));
        this.way_name = cursor.getString(cursor.getColumnIndex("WAY_NAME"));
        this.route_no = cursor.getInt(cursor.getColumnIndex("ROUTE_NO"));
        this.allow_purchase = cursor.getString(cursor.getColumnIndex("ALLOW_PURCHASE"));

        this.tel_1 = cursor.getString(cursor.getColumnIndex("TEL_1"));
        this.tel_2 = cursor.getString(cursor.getColumnIndex("TEL_2"));
        this.tel_3 = cursor.getString(cursor.getColumnIndex("TEL_3"));
        this.tel_4 = cursor.getString(cursor.getColumnIndex("TEL_4"));
        this.tel_5 = cursor.getString(cursor.getColumnIndex("TEL_5"));

        this.interest_id = cursor.getString(cursor.getColumnIndex("INTEREST_ID"));

        this.latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
        this.longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
        // status is dereferenced on the next line, so the STATUS column must not be NULL in the
        // row.
        this.status = cursor.getString(cursor.getColumnIndex("STATUS"));
        //A status of N is stored as the default A
        if(this.status.equals("N")) this.status = "A";

        // Both timestamps are parsed from "yyyy-MM-dd HH:mm:ss" text in the default time zone. A
        // ParseException is only printed. If CREATED_AT fails, neither date is set; if only
        // UPDATED_AT fails, created_at is set and updated_at keeps its previous value, which is
        // null on a fresh object.
        try {
            this.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            this.updated_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(cursor.getColumnIndex("UPDATED_AT")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the column map for inserting or updating this store's row, using the column names
     * loadDataFromCursor reads. ContentValues is keyed by name, so putting CONTACT_NAME before
     * BRANCH here does not have to match the positional read order.
     */
    public ContentValues toContentValue() {
        ContentValues cv = new ContentValues();
        cv.put("VENDOR_ID", this.vendor_id);
        cv.put("NAME", this.name);
        cv.put("NAME_MM", this.name_mm);
        cv.put("CONTACT_NAME", this.contact_name);
        cv.put("BRANCH", this.branch);
        cv.put("REGION", this.region);
        cv.put("AREA", this.area);
        cv.put("SUBAREA", this.subarea);

        cv.put("TOWNSHIP", this.township);
        cv.put("HOUSE_NO", this.house_no);
        cv.put("BUILDING", this.building);
        cv.put("STREET", this.street);
        cv.put("QUARTER", this.quarter);
        cv.put("TOWN", this.town);
        cv.put("STATE", this.state);
        cv.put("DISTRICT", this.district);

        cv.put("SALES_TYPE", this.sales_type);
        // credit_amount is a boxed Double; when it was never set it is null and the column is
        // written as NULL.
        cv.put("CREDIT_AMOUNT", this.credit_amount);
        cv.put("CREDIT_DAY", this.credit_day);
        cv.put("CHANNEL", this.channel);
        cv.put("OUTLET_TYPE", this.outlet_type);
        cv.put("WAY_NAME", this.way_name);
        cv.put("ROUTE_NO", this.route_no);
        cv.put("ALLOW_PURCHASE", this.allow_purchase);

        // Latitude and longitude are primitives that default to 0.0, so a store whose location was
        // never set is written at 0, 0.
        cv.put("LATITUDE", this.latitude);
        cv.put("LONGITUDE", this.longitude);

        cv.put("STATUS", this.status);

        // CREATED_AT keeps created_at when it is known, else the current time. UPDATED_AT is
        // always stamped with the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cv.put("CREATED_AT", sdf.format(this.created_at != null ? this.created_at : new Date()));
        cv.put("UPDATED_AT", sdf.format(new Date()));

        cv.put("TEL_1", this.tel_1);
        cv.put("TEL_2", this.tel_2);
        cv.put("TEL_3", this.tel_3);
        cv.put("TEL_4", this.tel_4);
        cv.put("TEL_5", this.tel_5);

        cv.put("INTEREST_ID", this.interest_id);

        return cv;
    }

    public int getStoreId() {
        return this.vendor_id;
    }

    public String getStoreName() {
        return this.name;
    }

    public String getStoreNameMM() {
        return this.name_mm;
    }

    public String getContactName() {
        return this.contact_name;
    }

    public String getBranch() {
        return this.branch;
    }

    public String getRegion() {
        return this.region;
    }

    public String getArea() {
        return this.area;
    }

    public String getSubarea() {
        return this.subarea;
    }

    public String getTownship() {
        return this.township;
    }

    public String getHouseNo() {
        return this.house_no;
    }

    public String getTown() {
        return this.town;
    }

    public String getBuilding() {
        return this.building;
    }

    public String getStreet() {
        return this.street;
    }

    public String getQuarter() {
        return this.quarter;
    }

    public String getState() {
        return this.state;
    }

    public String getDistrict() {
        return this.district;
    }

    public String getSalesType() {
        return this.sales_type;
    }

    public Double getCreditAmount() {
        return this.credit_amount;
    }

    public int getCreditDay() {
        return this.credit_day;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getOutletType() {
        return this.outlet_type;
    }

    public String getWayName() {
        return this.way_name;
    }

    public int getRouteNo() {
        return this.route_no;
    }

    public String getAllowPurchase() {
        return this.allow_purchase;
    }

    public String getPhones() {
        return this.phones;
    }

    public Boolean needSync() {
        return this.need_sync;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public Date getCreatedAt() { return this.created_at; }

    public Date getUpdatedAt() { return this.updated_at; }

    public boolean notInCurrentRoute() {
        return this.notCurrentRoute;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change the store.
     */
    public ArrayList<StoreShipTo> getShipTos() {
        return this.ship_tos;
    }

    public String getInterestId() {return this.interest_id;}

    /**
     * Returns the first ship-to, or a new blank StoreShipTo when the list is empty, so callers
     * never get null. The blank object is not added to ship_tos. ship_tos itself must be non-null,
     * which holds unless setShipTos was given null.
     */
    public StoreShipTo getFirstShipTos() {
        if (this.ship_tos.size() > 0) {
            return this.ship_tos.get(0);
        } else {
            return new StoreShipTo();
        }
    }

    /**
     * Linear search that returns the first ship-to whose id equals ship_to_id. With ids [3, 7],
     * asking for 7 returns the second entry. Asking for 5, or searching an empty list, returns a
     * new blank StoreShipTo rather than null, so a miss has to be told apart by the returned
     * object's contents.
     */
    public StoreShipTo getShipToById(int ship_to_id) {
        if (this.ship_tos.size() > 0) {
            for (StoreShipTo ship_to : this.ship_tos) {
                if (ship_to.getShipToId() == ship_to_id) {
                    return ship_to;
                }
            }
        } else {
            return new StoreShipTo();
        }
        return new StoreShipTo();
    }

    /**
     * Returns the photo at a zero-based index, or "" when the index is out of range. With two
     * photos, indexes 0 and 1 return entries while 2 and -1 return "". With no photos, size() - 1
     * is -1 and every index returns "".
     */
    public String getStorePhotos(int photo_no) {
        if (photo_no >= 0 && photo_no <= this.photos.size() - 1) {
            return photos.get(photo_no);
        }
        return "";
    }

    public String getTel1() {
        return tel_1;
    }
    public String getTel2() { return tel_2; }
    public String getTel3() { return tel_3; }
    public String getTel4() { return tel_4; }
    public String getTel5() { return tel_5; }
    public StoreOtherInfo getStoreOtherInfo() { return this.store_other_info; }
    public boolean getCanRequestActivation() { return this.can_request_activation; }

    /**
     * getAllPhotos returns the stored list itself, and setAllPhotos replaces it with the caller's
     * list rather than copying it.
     */
    public ArrayList<String> getAllPhotos() { return this.photos; }
    public void setAllPhotos(ArrayList<String> urls) { this.photos = urls; }

    public void setId(int id) {
        this.vendor_id = id;
    }

    public void setStoreName(String name) {
        this.name = name;
    }

    public void setStoreNameMM(String name) {
        this.name_mm = name;
    }

    public void setContactName(String pContactName) {
        this.contact_name = pContactName;
    }

    public void setBranch(String pBranch) {
        this.branch = pBranch;
    }

    public void setRegion(String pRegion) {
        this.region = pRegion;
    }

    public void setArea(String pArea) {
        this.area = pArea;
    }

    public void setSubarea(String pSubarea) {
        this.subarea = pSubarea;
    }

    public void setTownship(String pTownship) {
        this.township = pTownship;
    }

    public void setHouseNo(String pHouseNo) {
        this.house_no = pHouseNo;
    }

    public void setTown(String pTown) {
        this.town = pTown;
    }

    public void setBuilding(String pBuilding) {
        this.building = pBuilding;
    }

    public void setStreet(String pStreet) {
        this.street = pStreet;
    }

    public void setQuarter(String pQuarter) {
        this.quarter = pQuarter;
    }

    public void setState(String pState) {
        this.state = pState;
    }

    public void setDistrict(String pDistrict) {
        this.district = pDistrict;
    }

    public void setSalesType(String pSalesType) {
        this.sales_type = pSalesType;
    }

    public void setCreditAmount(Double pCreditAmount) {
        this.credit_amount = pCreditAmount;
    }

    public void setCreditDay(int pCreditDay) {
        this.credit_day = pCreditDay;
    }

    public void setChannel(String pChannel) {
        this.channel = pChannel;
    }

    public void setOutletType(String pOutltype) {
        this.outlet_type = pOutltype;
    }

    public void setWayName(String pWayName) {
        this.way_name = pWayName;
    }

    public void setRouteNo(int route_no) {
        this.route_no = route_no;
    }

    public void setPhones(String pPhones) {
        this.phones = pPhones;
    }

    public void setLatitude(double pLatitude) {
        this.latitude = pLatitude;
    }

    public void setLongitude(double pLongitude) {
        this.longitude = pLongitude;
    }

    public void setStatus(String status) { this.status = status; }

    /**
     * Appends to the photo list and passes on ArrayList.add's result, which is always true.
     */
    public boolean newStorePhoto(String url) {
        return this.photos.add(url);
    }

    /**
     * setSync and Synced switch need_sync on and off for needSync to report; toContentValue does
     * not write it.
     */
    public void setSync() {
        this.need_sync = true;
    }

    public void Synced() {
        this.need_sync = false;
    }

    public void setNotCurrentRoute() {
        this.notCurrentRoute = true;
    }

    public void setShipTos(ArrayList<StoreShipTo> shipto_lst) {
        this.ship_tos = shipto_lst;
    }

    public void setInterestId(String id) {this.interest_id = id; }

    public void setTel1(String tel) { this.tel_1 = tel;}
    public void setTel2(String tel) { this.tel_2 = tel;}
    public void setTel3(String tel) { this.tel_3 = tel;}
    public void setTel4(String tel) { this.tel_4 = tel;}
    public void setTel5(String tel) { this.tel_5 = tel;}

    public void setStoreOtherInfo(StoreOtherInfo info) { this.store_other_info = info; }

}
