/*
 * Keeps the app's local SQLite copy of outlets ("vendors") and their related tables: photos, the
 * current visit list, ship-to addresses, permanent assets with their FOC products and rental
 * payments, merchandising info, selling prices and other info. Each construction runs onCreate
 * again, which creates missing tables, drops tables lacking a key column and adds missing columns,
 * so schema changes live there rather than in onUpgrade. Server data arrives through transactional
 * wipe-and-refill imports, while local edits are marked SYNCED = 'N' (or STATUS = 'N' for new
 * outlets), listed by the "NeedSync" queries and flipped by the matching synced methods. Most
 * methods open their own handle and close it before returning; methods taking a SQLiteDatabase
 * argument use the caller's handle and leave it open.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.model.MerchandisingInfo;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.StoreOtherInfo;
import com.sylarex.ctrac.model.StoreShipTo;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDataset extends SQLiteOpenHelper {
	
	/**
	 * Passed to the helper, but onUpgrade is empty, so raising this number runs no migration; the
	 * onCreate pass made by the constructor does the schema work.
	 */
	private static final int DATABASE_VERSION = 13;
	private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "vendors";
    private static final String TABLE_PHOTO_NAME = "vendor_photos";	
    private static final String TABLE_VISIT_NAME = "visit_outlets";
    private static final String TABLE_SHIP_TO_NAME = "vendor_ship_tos";
    private static final String TABLE_PERMANENT_NAME = "vendor_permanents";
    private static final String TABLE_PERMANENT_FOC_PRODUCTS_NAME = "vendor_permanent_foc_products";
    
    private static final String TABLE_RENTAL_PAYMENT_NAME = "vendor_rental_payment";
    private static final String TABLE_SELLING_PRICES_NAME = "vendor_selling_prices";
    
    private static final String TABLE_MERCHANDISING_INFO_NAME = "vendor_merchandising_info";
    
    private static final String TABLE_OTHER_INFO = "other_info";
    
    
    private final static String TAG = "StoreDataset";
    private Context mContext;
    
	/**
	 * Runs the schema pass on every construction, so each new instance checks and repairs the
	 * tables before any query.
	 */
	public StoreDataset(Context context){
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    createOutletDataset();
	}
	
	/**
	 * getWritableDatabase opens the file, and on a brand-new file SQLiteOpenHelper itself calls
	 * onCreate inside its own transaction; the explicit call then repeats it outside a
	 * transaction. The repeat is tolerated because tables use IF NOT EXISTS and columns are added
	 * only after an existence check.
	 */
	public void createOutletDataset(){
		SQLiteDatabase db = getWritableDatabase();
		onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A vendors table without CREDIT_AMOUNT or CREDIT_DAY is dropped and rebuilt by the
			// CREATE below, losing its rows until storeDataFromServer refills it. On a fresh
			// database the check returns false because the query throws, and DROP IF EXISTS then
			// does nothing.
			if(!this.existsColumnInTable(db, TABLE_NAME, "CREDIT_AMOUNT")) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);				
			}
			
			if(!this.existsColumnInTable(db, TABLE_NAME, "CREDIT_DAY")) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);				
			}
			
			// IF NOT EXISTS leaves an older table as it is, so a column added to this statement
			// reaches existing installs only through the ALTER checks that follow.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" ("
			        + "VENDOR_ID INTEGER PRIMARY KEY NOT NULL, "
			        + "NAME VARCHAR(150), "
			        + "NAME_MM VARCHAR(150), "
			        + "BRANCH VARCHAR(50), "
			        + "CONTACT_NAME VARCHAR(100), "
			        + "REGION VARCHAR(100), "
			        + "AREA VARCHAR(100), "
			        + "SUBAREA VARCHAR(100), "
			        + "TOWNSHIP VARCHAR(100), "
			        + "HOUSE_NO VARCHAR(100), "
			        + "BUILDING VARCHAR(100), "
			        + "STREET VARCHAR(100), "
			        + "QUARTER VARCHAR(100), "
			        + "TOWN VARCHAR(100), "
			        + "STATE VARCHAR(100), "
			        + "DISTRICT VARCHAR(100), "
			        + "SALES_TYPE VARCHAR(50), "			 
			        + "CREDIT_AMOUNT DOUBLE DEFAULT 0.0, "
			        + "CREDIT_DAY INTEGER DEFAULT 0, "
			        + "OUTLET_TYPE VARCHAR(50), "
			        + "CHANNEL VARCHAR(100), "
			        + "WAY_NAME VARCHAR(10), "
			        + "ROUTE_NO INTEGER, "
			        + "ALLOW_PURCHASE VARCHAR(1) DEFAULT 'N', "
			        + "TEL_1 VARCHAR(20) DEFAULT '', "
			        + "TEL_2 VARCHAR(20) DEFAULT '', "
			        + "TEL_3 VARCHAR(20) DEFAULT '', "
			        + "TEL_4 VARCHAR(20) DEFAULT '', "
			        + "TEL_5 VARCHAR(20) DEFAULT '', "
			        + "INTEREST_ID VARCHAR(100) DEFAULT '', "
			        + "LATITUDE DOUBLE, "
			        + "LONGITUDE DOUBLE, "
			        + "STATUS VARCHAR(1), "
			        + "CREATED_AT DATETIME, "
			        + "UPDATED_AT DATETIME" 
			        + "); ");

			Log.d(TAG, "Database outlet Tables Created");
			
			
			// Each ALTER is guarded by its own column check, so running onCreate again adds
			// nothing twice.
			if(!this.existsColumnInTable(db, TABLE_NAME, "ALLOW_PURCHASE")) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN ALLOW_PURCHASE VARCHAR(1) DEFAULT 'N';");
			}
			
			// The group is keyed on TEL_1 alone, so all five phone columns are assumed to appear
			// or be missing together.
			if(!this.existsColumnInTable(db, TABLE_NAME, "TEL_1")) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN TEL_1 VARCHAR(20) DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN TEL_2 VARCHAR(20) DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN TEL_3 VARCHAR(20) DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN TEL_4 VARCHAR(20) DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN TEL_5 VARCHAR(20) DEFAULT '';");
			}
			
			if(!this.existsColumnInTable(db, TABLE_NAME, "INTEREST_ID")) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN INTEREST_ID VARCHAR(100) DEFAULT '';");
			}
	    
	    // Outlet Additional Photo 
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PHOTO_NAME +" ("
	            + "VENDOR_ID INTEGER, "
	            + "VENDOR_PHOTO_ID VARCHAR(250)" 
	            + "); ");	
	    Log.d(TAG, "Database Outlet Photo Tables Created");

	    // Current Visit Outlet
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VISIT_NAME +" ("
	            + "VENDOR_ID INTEGER" 
	            + "); ");	
	    Log.d(TAG, "Database Current Visit Outlet Tables Created");
	    
	    // Outlet Ship To
	    if(!this.existsColumnInTable(db, TABLE_SHIP_TO_NAME, "META_ID")) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIP_TO_NAME);				
		}
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHIP_TO_NAME +" ("
	    		+ "META_ID INTEGER, "
	    		+ "VENDOR_ID INTEGER, "
	            + "ADDRESS VARCHAR(200)" 
	            + "); ");	
	    Log.d(TAG, "Database Outlet Ship To Tables Created");
	    
	 // Outlet Permanent
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PERMANENT_NAME +" ("
	            + "ID INTEGER, "
	            + "VENDOR_ID INTEGER, "
	            + "TYPE INTEGER, "
	            + "ASSET_NO VARCHAR(20), "
	            + "START_DT DATE, "
	            + "END_DT DATE, "
	            + "PAY_TYPE VARCHAR(10), "
	            + "RENTAL_AMOUNT DOUBLE DEFAULT 0.0, "	            
	            + "FOC_AMOUNT INTEGER DEFAULT 0, "
	            + "FOC_UNIT VARCHAR(10), "
	            + "OVERDUE_COUNT INTEGER DEFAULT 0"
	            + "); ");	
	    Log.d(TAG, "Database Vendor Permanent Tables Created");
	    
	    // Tables created before OVERDUE_COUNT existed get it here with default 0, which
	    // getStorePermanent treats as not overdue.
	    if(!this.existsColumnInTable(db, TABLE_PERMANENT_NAME, "OVERDUE_COUNT")) {
			db.execSQL("ALTER TABLE " + TABLE_PERMANENT_NAME + " ADD COLUMN OVERDUE_COUNT INTEGER DEFAULT 0;");
		}
	    
	    // Outlet Permanent FOC Product
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PERMANENT_FOC_PRODUCTS_NAME +" ("
	            + "PERMANENT_ID INTEGER, "
	            + "PRODUCT_ID INTEGER" 
	            + "); ");	
	    Log.d(TAG, "Database Vendor Permanent FOC Products Tables Created");
	    
	    
	    // Rental Payment Collection
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RENTAL_PAYMENT_NAME +" ("
	            + "ID VARCHAR(100) NOT NULL, "
	            + "PERMANENT_ID INTEGER, "
	            + "VENDOR_ID INTEGER, "
	            + "USER_ID INTEGER, "
	            + "PAID_DT DATETIME, "
	            + "PAY_TYPE VARCHAR(10), "
	            + "RENTAL_AMOUNT DOUBLE DEFAULT 0.0, "
	            + "FOC_PRODUCT_ID INTEGER DEFAULT 0, "
	            + "FOC_AMOUNT INTEGER DEFAULT 0, "
	            + "FOC_UNIT VARCHAR(10), "
	            + "STATUS VARCHAR(10), "
	            + "SYNCED VARCHAR(1) DEFAULT 'N',"
	            + "PRIMARY KEY (ID, PERMANENT_ID, VENDOR_ID, USER_ID, PAID_DT)"
	            + "); ");	
	    Log.d(TAG, "Database Vendor Rental Payment Tables Created");
	    
	    
	    // Merchandising Info
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MERCHANDISING_INFO_NAME +" ("
	            + "ID VARCHAR(50), "
	            + "VENDOR_ID INTEGER, "
	            + "USER_ID INTEGER, "
	            + "VISIT_DT DATETIME, "
	            + "PAINTING_DECOR INTEGER, "
	            + "SHOP_SIGN INTEGER, "
	            + "TABLE_COUNT INTEGER, "
	            + "PRIME_TIME VARCHAR(100), "
	            + "REMARK VARCHAR(100), "
	            + "DO_ACTIVATION VARCHAR(1) DEFAULT 'N', "
	            + "DO_PG VARCHAR(1) DEFAULT 'N', "
	            + "SYNCED VARCHAR(1) DEFAULT 'N', "
	            + "LASTUPDATED_DT DATETIME"
	            + "); ");	
	    Log.d(TAG, "Database Store Merchandising Info Tables Created");
	    
	    // Vendor Selling Prices
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SELLING_PRICES_NAME +" ("
	            + "VENDOR_ID INTEGER, "	            
	            + "PRICE_ID INTEGER"
	            + "); ");	
	    Log.d(TAG, "Database Store Vendor Selling Prices Tables Created");
	    
	    // Other Information
	    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OTHER_INFO +" ("
	            + "VENDOR_ID INTEGER, "
	            + "SOP_ALCOHOL_1 VARCHAR(200) DEFAULT '', "
	            + "SOP_ALCOHOL_2 VARCHAR(200) DEFAULT '', "
	            + "SOP_ALCOHOL_3 VARCHAR(200) DEFAULT '', "
	            + "SOP_NON_ALCOHOL_1 VARCHAR(200) DEFAULT '', "
	            + "SOP_NON_ALCOHOL_2 VARCHAR(200) DEFAULT '', "
	            + "SOP_NON_ALCOHOL_3 VARCHAR(200) DEFAULT '', "
	            + "TABLE_COUNT VARCHAR(200) DEFAULT '', "
	            + "PRIME_TIME INTEGER DEFAULT 0, "
	            + "NOTE VARCHAR(200) DEFAULT '',"
	            + "SYNCED VARCHAR(1) DEFAULT 'N',"
	            + "CREATED_AT DATETIME,"
	            + "UPDATED_AT DATETIME"
	            + "); ");	
	    Log.d(TAG, "Database Outlet Ship To Tables Created");
    
		} finally {
			// The handle is closed only when this runs outside a transaction, i.e. from
			// createOutletDataset; when the helper calls onCreate while creating a new file it is
			// inside its own transaction and the database must stay open.
			if (!db.inTransaction()) db.close();
		}		
	}
    
	/* Check whether a column exists in the table by column name */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String tableName, String columnName) {
	    Cursor mCursor = null;
		try {
			mCursor = inDatabase.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
	        
	        if (mCursor.getColumnIndex(columnName) != -1) {
	        	return true;
	        } else {
	        	return false;
	        }
	            
		} catch (Exception e) {
		   Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
		   return false;
		} finally {
		   if (mCursor != null) mCursor.close();
		}
	}
	
	/**
	 * Clears vendors and their photos only; ship-tos, permanents, payments and the visit list are
	 * left as they are. Always returns true.
	 */
	public boolean deleteAllStores() {
		SQLiteDatabase db = this.getWritableDatabase();
				
		int vendorsAffect = db.delete(TABLE_NAME, "", null);
		Log.d(TAG, "Delete Outlet Affect : " + String.valueOf(vendorsAffect));
		
		int vendorsPhotosAffect = db.delete(TABLE_PHOTO_NAME, "", null);
		Log.d(TAG, "Delete Outlet Photo Affect : " + String.valueOf(vendorsPhotosAffect));
		
		db.close();
		
			
		return true;
	}
	
	/**
	 * Replaces all server outlet data in one transaction. Vendors, ship-tos and photos are emptied
	 * first, then each JSON object is written along with its nested ship-tos, photos and
	 * permanents. A JSONException returns false before setTransactionSuccessful, so endTransaction
	 * rolls back the deletes and every insert and the old data stays. Exceptions thrown by Gson or
	 * insertOrThrow are not caught here; they also end in a rollback and reach the caller.
	 */
	public boolean storeDataFromServer(JSONArray stores) {		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		try {
			// When add the new store from server, the stores need to delete before that.
			int vendorsAffect = db.delete(TABLE_NAME, "", null);
			Log.d(TAG, "Delete Outlet Affect : " + String.valueOf(vendorsAffect));
						
			int vendorSipTosAffect = db.delete(TABLE_SHIP_TO_NAME, "", null);
			Log.d(TAG, "Delete Outlet Ship To Affect : " + String.valueOf(vendorSipTosAffect));
			
			int vendorsPhotosAffect = db.delete(TABLE_PHOTO_NAME, "", null);
			Log.d(TAG, "Delete Outlet Photo Affect : " + String.valueOf(vendorsPhotosAffect));
						
			for(int i = 0; i < stores.length(); i++){
				try {
					JSONObject item = stores.getJSONObject(i);
					
					ContentValues defector = new ContentValues();
					// Numeric text such as "42" is stored as the integer 42 because VENDOR_ID has
					// INTEGER affinity; ROUTE_NO below is converted the same way.
					defector.put("VENDOR_ID", item.getString("vendor_id"));
					defector.put("NAME", item.getString("name"));
					defector.put("NAME_MM", item.getString("name_mm"));
					defector.put("BRANCH", item.getString("branch"));
		            defector.put("CONTACT_NAME", item.getString("contact_name"));
		            defector.put("REGION", item.getString("region"));
		            defector.put("AREA", item.getString("area"));
		            defector.put("SUBAREA", item.getString("subarea"));
		            defector.put("TOWNSHIP", item.getString("township"));
		            defector.put("HOUSE_NO", item.getString("house_no"));
		            defector.put("BUILDING", item.getString("building"));
		            defector.put("STREET", item.getString("street"));
		            defector.put("QUARTER", item.getString("quarter"));
		            defector.put("TOWN", item.getString("town"));
		            defector.put("STATE", item.getString("state"));
		            defector.put("DISTRICT", item.getString("district"));
		            defector.put("SALES_TYPE", item.getString("sales_type"));
		            // A missing or non-numeric key makes getDouble/getInt throw JSONException,
		            // which aborts and rolls back the whole import, not just this outlet.
		            defector.put("CREDIT_AMOUNT", item.getDouble("credit_amount"));
		            defector.put("CREDIT_DAY", item.getInt("credit_day"));
		            defector.put("OUTLET_TYPE", item.getString("outlet_type"));
		            defector.put("CHANNEL", item.getString("channel"));
		            defector.put("WAY_NAME", item.getString("way_name"));
		            defector.put("ROUTE_NO", item.getString("route_no"));
		            defector.put("ALLOW_PURCHASE", item.getString("allow_purchase"));
		            defector.put("TEL_1", item.getString("tel_1"));
		            defector.put("TEL_2", item.getString("tel_2"));
		            defector.put("TEL_3", item.getString("tel_3"));
		            defector.put("TEL_4", item.getString("tel_4"));
		            defector.put("TEL_5", item.getString("tel_5"));
		            
		            // interest_id is optional; when it is absent the column keeps its '' default.
		            if(item.has("interest_id")) {
		            	defector.put("INTEREST_ID", item.getString("interest_id"));
		            }
		            
		            defector.put("LATITUDE", item.getString("latitude"));
		            defector.put("LONGITUDE", item.getString("longitude"));
		            defector.put("STATUS", item.getString("status"));
		            defector.put("CREATED_AT", item.getString("created_at"));
		            defector.put("UPDATED_AT", item.getString("updated_at"));
		            
					// insert returns -1 instead of throwing, for example on a duplicate VENDOR_ID,
					// and the loop still goes on to store that item's ship-tos, photos and
					// permanents.
					db.insert(TABLE_NAME, null, defector);
					
					// Insert Ship To
					if(item.has("ship_tos")){																		
						// getString returns the nested array's JSON text, which Gson turns into
						// StoreShipTo objects; each one's toContentValues supplies the row.
						ArrayList<StoreShipTo> shipTos = new Gson().fromJson(item.getString("ship_tos"), new TypeToken<ArrayList<StoreShipTo>>(){}.getType());
						
						for(StoreShipTo st : shipTos) {
							db.insertOrThrow(TABLE_SHIP_TO_NAME, null, st.toContentValues());
						}
					}
					
					// Insert Photo
					if(item.has("photos")){																		
						// Each photo id becomes its own row tied to this vendor's id.
						ArrayList<String> photos = new Gson().fromJson(item.getString("photos"), new TypeToken<ArrayList<String>>(){}.getType());
						
						for(String photo : photos) {
							ContentValues photoCV = new ContentValues();
							photoCV.put("VENDOR_ID", item.getString("vendor_id"));							
							photoCV.put("VENDOR_PHOTO_ID", photo);
							
							db.insertOrThrow(TABLE_PHOTO_NAME, null, photoCV);
						}
					}
					
					// Insert Permanent
					if(item.has("permanents")) {
						
						// Permanent Gson Builder
						GsonBuilder gsonb = new GsonBuilder();
						// Date fields in the permanent JSON are parsed with this pattern, such as
						// "2000-01-01 00:00:00"-style strings; text in another format makes
						// fromJson throw.
						gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
						
						Gson perGson = gsonb.create();
						
						ArrayList<Stores.Permanent> permanents = perGson.fromJson(item.getString("permanents"), new TypeToken<ArrayList<Stores.Permanent>>(){}.getType());
						
						// Permanents are replaced per vendor rather than cleared up front, so rows
						// for vendors missing from this import stay in the table.
						db.delete(TABLE_PERMANENT_NAME, "VENDOR_ID = ?", new String[] { item.getString("vendor_id") });
						
						for(Stores.Permanent perm : permanents) {
							

							// insertOrThrow throws on failure instead of returning -1, so rid is a
							// positive row id here; the guard below only ever skips a non-positive
							// id.
							int rid = (int) db.insertOrThrow(TABLE_PERMANENT_NAME, null, perm.toContentValues());
							
							Log.d(TAG, "Vendor Permanent Insert : " + String.valueOf(rid));
							
							if(rid > 0) {
								// FOC Product
								db.delete(TABLE_PERMANENT_FOC_PRODUCTS_NAME, "PERMANENT_ID = " + String.valueOf(perm.getPermanentId()), null);
								
								if(perm.getFocProductIds().size() > 0) {
									
									for(int index = 0; index < perm.getFocProductIds().size(); index++) {
										ContentValues foccv = new ContentValues();
										foccv.put("PERMANENT_ID", perm.getPermanentId());
										foccv.put("PRODUCT_ID", perm.getFocProductIds().get(index));
										
										int foc_protuct_rid = (int) db.insertOrThrow(TABLE_PERMANENT_FOC_PRODUCTS_NAME, null, foccv);
										
										Log.d(TAG, "Vendor Permanent FOC Product Insert : " + String.valueOf(foc_protuct_rid));
									}
								
								}
								
								// Rental Payment
								db.delete(TABLE_RENTAL_PAYMENT_NAME, "VENDOR_ID = ? AND PERMANENT_ID = ?", new String[] { item.getString("vendor_id"), String.valueOf(perm.getPermanentId()) });
								
								if(perm.getRentalPayments().size() > 0) {
									for(int index = 0; index < perm.getRentalPayments().size(); index++) {
										
										
										int prpaymentrid = (int) db.insertOrThrow(TABLE_RENTAL_PAYMENT_NAME, null, perm.getRentalPayments().get(index).toContentValues());
										
										Log.d(TAG, "Vendor Rental Payment Insert : " + String.valueOf(prpaymentrid));
									}
								}
							}
						}
					}
		            
				} catch (JSONException e) {
					/**
					 * Checking for error node in json
					 */
					e.printStackTrace();
					Log.d(TAG, "Insert Outlet Error : not find json object.");
					return false;
				}
			}		
			
			// Reached only when every item parsed, so the import is committed all at once.
			db.setTransactionSuccessful();
			
			this.listAll(db);
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return true;
	}
	
	/**
	 * Same wipe-and-refill pattern for vendor/price pairs: a JSONException returns false before
	 * the commit, so the cleared table is restored on rollback.
	 */
	public boolean storeVendorSellingPricesFromServer(JSONArray vsp) {		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		try {
			
			int vendorsProFocAffect = db.delete(TABLE_SELLING_PRICES_NAME, "", null);
			Log.d(TAG, "Delete Outlet Selling Prices Affect : " + String.valueOf(vendorsProFocAffect));
			
			for(int i = 0; i < vsp.length(); i++){
				try {
					JSONObject item = vsp.getJSONObject(i);
					
					ContentValues defector = new ContentValues();
					defector.put("VENDOR_ID", item.getString("vendor_id"));
					defector.put("PRICE_ID", item.getString("price_id"));
									           
					db.insert(TABLE_SELLING_PRICES_NAME, null, defector);
					
				} catch (JSONException e) {
					/**
					 * Checking for error node in json
					 */
					e.printStackTrace();
					Log.d(TAG, "Insert Outlet Error : not find json object.");
					return false;
				}
			}		
			
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return true;
	}
	
	/**
	 * UPDATED_AT is always reset to the current local time. The row is updated by VENDOR_ID first
	 * and inserted only when no row matched. row is the updated-row count or the new row id, so a
	 * successful insert with id 7 gives 7 > 0, which returns true. SYNCED is written as the given
	 * object holds it.
	 */
	public boolean storeOtherInfo(StoreOtherInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			ContentValues cv = info.toContentValues();
			cv.remove("UPDATED_AT");
			String CURRENT_DT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			cv.put("UPDATED_AT", CURRENT_DT);
			
			// update first
			int row = db.update(TABLE_OTHER_INFO, cv, "VENDOR_ID = ?", new String[] {String.valueOf(info.getVendorId())});
			
			if(row == 0) {
				row = (int) db.insertOrThrow(TABLE_OTHER_INFO, null, cv);
			}
						
			return row > 0;		
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns an empty StoreOtherInfo when the vendor has no row; when several rows match, only
	 * the first is read.
	 */
	public StoreOtherInfo getStoreOtherInfo(int vendorId) {
		StoreOtherInfo m = new StoreOtherInfo();
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {					
						
			Cursor mCursor = db.rawQuery("SELECT * FROM " + TABLE_OTHER_INFO + " WHERE vendor_id = " + String.valueOf(vendorId), null);
			
			if(mCursor.getCount() == 0) {			
				mCursor.close();
				return m;
			}
			
			mCursor.moveToNext(); // Store is unique
			
			m.fromCursor(mCursor);			
			mCursor.close();
			
			
		} finally {
			db.close();
		}
		
		
		return m;
	}
	
	/**
	 * Logs every column of the first vendor whose NAME matches the literal below;
	 * storeDataFromServer calls it on its open transaction handle, so the handle is not closed
	 * here.
	 */
	public void listAll(SQLiteDatabase db){
		Cursor mCursor =  db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE NAME = 'Good Value'", null);
		
		if(mCursor.getCount() == 0) {			
			mCursor.close();
			return;
		}
		mCursor.moveToNext(); // Store is unique
		
		String messege = "";
		
		for(int i = 0; i < mCursor.getColumnCount(); i++) {
			messege += mCursor.getColumnName(i) + ":" + mCursor.getString(i) + "\n";
		}
				
		Log.d(TAG, messege);
		
		mCursor.close();
		
		return;
	}
		
	/**
	 * Returns false when the table was already empty, since delete reports zero rows.
	 */
	public boolean deleteAll(){
		SQLiteDatabase db = this.getWritableDatabase();
		
		try  {			
			int stores = db.delete(TABLE_NAME, "", null);
			Log.d(TAG, "Delete Outlet Affect : " + String.valueOf(stores));
			
			if(stores > 0) {
				return true;
			}
			else {
				return false;
			}
		} finally {
			db.close();
		}
	}
	
	/**
	 * Runs on the caller's open handle; true when any merchandising row has this ID.
	 */
	public boolean hasMerchandisingInfo(SQLiteDatabase db, MerchandisingInfo m) {
		boolean has = false;
		
		//
		// Check Exist
		//
		String[] vals = {m.getId()};
		Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_MERCHANDISING_INFO_NAME +" WHERE ID = ?", vals);
		
		try {
			if(mCursor.getCount() > 0) {
				has = true;
			}
		} finally {
			mCursor.close();
		}
		
		return has;
	}
	
	/**
	 * Forces SYNCED to 'N' before building the values, so any saved change is listed again by
	 * getMerchandisingInfoNeedSynced. It updates the row with the same ID or inserts a new one; an
	 * insert failure returns -1, which gives false.
	 */
	public boolean storeMerchandisingInfo(MerchandisingInfo m) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
						
			m.setSynced("N");
			ContentValues cv = m.toContentValues();
			
			int result = 0;
			
			if(hasMerchandisingInfo(db, m)) {
				// Update
				String[] vals = {m.getId()};
				
				result = db.update(TABLE_MERCHANDISING_INFO_NAME, cv, "ID = ?", vals);
			}
			else {
				// Insert				
				result = (int) db.insert(TABLE_MERCHANDISING_INFO_NAME, "", cv);
			}
			
			return result > 0;
			
		} finally {
			db.close();
		}
	}
	
	/**
	 * DATE(VISIT_DT) drops the time part, so a visit stored at any hour matches the yyyy-MM-dd
	 * form of visitDate, which is formatted in the device's default time zone. When nothing
	 * matches, a default object is returned without being saved; storeMerchandisingInfo must be
	 * called to persist it.
	 */
	public MerchandisingInfo getMerchandisingInfo(int vendorId, int userId, Date visitDate) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {			
			Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_MERCHANDISING_INFO_NAME +" WHERE VENDOR_ID = ? AND USER_ID = ? AND DATE(VISIT_DT) = ?", 
					new String[] {String.valueOf(vendorId), String.valueOf(userId), new SimpleDateFormat("yyyy-MM-dd").format(visitDate)});			
						
			MerchandisingInfo m = new MerchandisingInfo();
			
			if(mCursor.getCount() > 0) {				
				mCursor.moveToNext(); // Merchandising Info is unique
				m.fromCursor(mCursor);
			}
			else {
				// Create Init data
				m.setVendorId(vendorId);
				m.setUserId(userId);				
				
				m.setDoActivation("N");
				m.setDoPg("N");
				m.setTableCount(0);
				m.setPrimeTime("");
				m.setRemark("");
				m.setSynced("N");
			}
			
			mCursor.close();
			return m;
		} finally {
			db.close();
		}
	}
	
	/**
	 * Get store other info which did not sync yet.
	 */
	public ArrayList<StoreOtherInfo> getStoreOtherInfoNeedSynced(){
		// Returns every other-info row with SYNCED = 'N', or an empty list when there are none.
		SQLiteDatabase db = this.getReadableDatabase();		
		try {			
			
			ArrayList<StoreOtherInfo> otherInfoList = new ArrayList<StoreOtherInfo>();
	    		    	    	    	       
	        Cursor mCursor = db.rawQuery("SELECT * FROM " + TABLE_OTHER_INFO + " WHERE SYNCED = 'N'", null);
	        
	        // Get the other info list
	        while(mCursor.moveToNext()){
	        	StoreOtherInfo m = new StoreOtherInfo();
	        	m.fromCursor(mCursor);
	        	otherInfoList.add(m);
	        }
	        
	        mCursor.close();
	        
	        return otherInfoList;	        
			
		} finally {
			db.close();
		}		
	}
	
	/**
	 * Sets SYNCED to 'Y' on each passed object, so the caller's list is changed too, then writes
	 * each object's full values back by VENDOR_ID. The row ends up with whatever the object holds,
	 * including its UPDATED_AT. All updates commit together.
	 */
	public void storeOtherInfoSynced(ArrayList<StoreOtherInfo> infoList) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		db.beginTransaction();
		
		try {
									
			for(StoreOtherInfo m : infoList) {
				m.setSynced("Y");
				
				ContentValues cv = m.toContentValues();
				String[] whereArgs = {String.valueOf(m.getVendorId())};
				
				db.update(TABLE_OTHER_INFO, cv, "VENDOR_ID = ?", whereArgs);
				
			}
						
			db.setTransactionSuccessful();			
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}
		
	/**
	 * Reads every merchandising row with SYNCED = 'N'; merchandisingInfoSynced takes their IDs and
	 * marks them.
	 */
	public ArrayList<MerchandisingInfo> getMerchandisingInfoNeedSynced(){
		SQLiteDatabase db = this.getReadableDatabase();		
		try {			
			
			ArrayList<MerchandisingInfo> infoList = new ArrayList<MerchandisingInfo>();
	    		    	    	    	    	
	        Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_MERCHANDISING_INFO_NAME +" WHERE SYNCED = 'N'", null);
	        
	        // Get the value list
	        while(mCursor.moveToNext()){
	        	MerchandisingInfo m = new MerchandisingInfo();
	        	m.fromCursor(mCursor);
	        	infoList.add(m);
	        }
	        
	        mCursor.close();

			return infoList;
		} finally {
			db.close();
		}		
	}
	
	/**
	 * Each listed ID gets SYNCED = 'Y' and the same LASTUPDATED_DT timestamp; an ID with no row is
	 * skipped without error. All updates commit in one transaction.
	 */
	public void merchandisingInfoSynced(ArrayList<String> idList) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		db.beginTransaction();
		
		try {		
			ContentValues cv = new ContentValues();		
			cv.put("SYNCED", "Y");
			String CURRENT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			cv.put("LASTUPDATED_DT", CURRENT_DATETIME);
			
			for(String id : idList) {
				
				String[] whereArgs = {id};
				
				db.update(TABLE_MERCHANDISING_INFO_NAME, cv, "ID = ?", whereArgs);
				
			}
						
			db.setTransactionSuccessful();			
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}
	
	
	/**
	 * Returns false when the visit list was already empty.
	 */
	public boolean clearCurrentVisitOutlet() {
		SQLiteDatabase db = this.getWritableDatabase();		
	    
		try {
			int visits = db.delete(TABLE_VISIT_NAME, "", null);
			Log.d(TAG, "Clear Current Visit Outlet Affect : " + String.valueOf(visits));
			
			if(visits > 0) {
				return true;
			}
			else {
				return false;
			}			
		} finally {
			db.close();
		}
	}
	
	public ArrayList<Stores> getCurrentVisitOutlet() {
		String sql = "SELECT * FROM vendors WHERE VENDOR_ID IN (SELECT VENDOR_ID FROM visit_outlets)";
		return this.loadStoreBySQL(sql);
	}
	
	public ArrayList<Stores> getOutletByInterestPoint(String interestId) {
		// Single quotes are doubled so the value stays inside the SQL literal, e.g. a'b becomes
		// 'a''b'; a null id becomes the text "null" through String.valueOf.
		String sql = "SELECT * FROM vendors WHERE INTEREST_ID = '" + String.valueOf(interestId).replace("'", "''") + "'";
		return this.loadStoreBySQL(sql);
	}
	
	/**
	 * The inner join returns a vendor once per selling-price row, so a vendor with two price ids
	 * appears twice; only STATUS 'A' vendors are included.
	 */
	public ArrayList<Stores> getOutletsForPurchasing() {
		String sql = "SELECT A.* " +
				" FROM vendors A INNER JOIN vendor_selling_prices B ON (A.vendor_id = B.vendor_id) " +				 
				" WHERE A.STATUS = 'A'";
		return this.loadStoreBySQL(sql);
	}
	
	/**
	 * Returns nothing: it empties the visit list, then copies the ids of every vendor on this way
	 * and route into it with INSERT ... SELECT, and logs the resulting count.
	 * clearCurrentVisitOutlet opens and closes its own handle before this one is opened.
	 */
	public void getCurrentVisitOutletByRouteNo(String wayName, int routeNo) {
		
		// firstly clear all previous visit outlet
		this.clearCurrentVisitOutlet();
		
		String sql = "INSERT INTO "+ TABLE_VISIT_NAME +" SELECT VENDOR_ID FROM vendors WHERE WAY_NAME = '" + String.valueOf(wayName).replace("'", "''") + "' AND ROUTE_NO = " + String.valueOf(routeNo);		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		db.execSQL(sql);
		db.close();
		
		String sqlCount = "SELECT VENDOR_ID FROM "+ TABLE_VISIT_NAME;
		int cVisit = getCount(sqlCount);		
		Log.d(TAG, "Current Visit Outlet Count : " + String.valueOf(cVisit));
		
	}
	
	/**
	 * When no vendor has this id, an empty Stores object comes back instead of null.
	 */
	public Stores getVendorById(int id) {
		String sql = "SELECT * FROM vendors WHERE VENDOR_ID = " + String.valueOf(id);
		
		return loadSingleStoreBySQL(sql);
	}
	
	/**
	 * Counts the rows of any query by running it in full; the cursor is closed but the database
	 * handle is left open.
	 */
	public int getCount(String sql) {		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db.rawQuery(sql, null);
		
		try {
			return mCursor.getCount();
		} finally {
			mCursor.close();			
		}
	}
	
	/**
	 * Reads only the first matching row and marks the store as not on the current route; with no
	 * match, the blank Stores object is returned.
	 */
	private Stores loadSingleStoreBySQL(String sql) {				
		
		SQLiteDatabase db = this.getReadableDatabase();		
	
		Cursor mCursor = db.rawQuery(sql, null);		
		try {					
		
	        Stores cstore = new Stores();
			
			if(mCursor.getCount() > 0) {				
				mCursor.moveToNext();
				
				cstore.loadDataFromCursor(mCursor);
				cstore.setNotCurrentRoute();				
			}
									
			return cstore;
		} finally {
			mCursor.close();
			db.close();
		}
		
	}
	
	
		
	/**
	 * Builds one Stores per row, each marked as not on the current route; an empty result gives an
	 * empty list.
	 */
	private ArrayList<Stores> loadStoreBySQL(String sql) {		
			
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<Stores> storeList = new ArrayList<Stores>();
		Cursor mCursor = db.rawQuery(sql, null);		
		try {						
			while(mCursor.moveToNext()) {
				
				Stores cstore = new Stores();
				cstore.loadDataFromCursor(mCursor);
				cstore.setNotCurrentRoute();				
				
				storeList.add(cstore);				
			}									
			
			return storeList;
			
		} finally {
			mCursor.close();
			db.close();
		}				
		
	}
	
	/**
	 * Collects one named column as text from every row of the query.
	 */
	private ArrayList<String> loadFieldValueBySQL(String sql, String fieldName) {		
		
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> values = new ArrayList<String>();
		
		Cursor mCursor = db.rawQuery(sql, null);
		try {	
			
			while(mCursor.moveToNext()) {
				int fieldIndex = mCursor.getColumnIndex(fieldName);
				values.add(mCursor.getString(fieldIndex));
			}
									
			return values;
		} finally {
			mCursor.close();
			db.close();
		}
		
	}
	
	/**
	 * Filter active stores of the way by Myanmar name.
	 */
	public ArrayList<Stores> filterStoreByName(String way, String name) {
		String sql = "SELECT A.* FROM "+ TABLE_NAME +" A "
					+ " WHERE A.STATUS = 'A' AND A.WAY_NAME = '" + String.valueOf(way).replace("'", "''") + "' "
					+ "AND (A.NAME_MM LIKE '%"+ String.valueOf(name).replace("'", "''") + "%') "
					// Only show the stores which are not in the current visit list
					+ "AND NOT EXISTS ("
							+ "SELECT 'X' FROM "+ TABLE_VISIT_NAME +" B "
							+ "WHERE A.VENDOR_ID = B.VENDOR_ID"
							+ ")";
		
		return this.loadStoreBySQL(sql);
	}
	
	public ArrayList<String> getOutletPhoto(int vendor_id) {
		String sql = "SELECT * FROM "+ TABLE_PHOTO_NAME +" WHERE VENDOR_ID = " + String.valueOf(vendor_id);
		
		return this.loadFieldValueBySQL(sql, "VENDOR_PHOTO_ID");		
	}
	
	/**
	 * Returns true when the insert produced a row id; no duplicate check is made.
	 */
	public boolean newOutletPhoto(int vendorId, String vendorPhotoId) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("VENDOR_ID", vendorId);
		cv.put("VENDOR_PHOTO_ID", vendorPhotoId);
		
		long id = db.insert(TABLE_PHOTO_NAME, null, cv);
		
		Log.d(TAG, "New Outlet Photo : " + String.valueOf(id));
		
		db.close();
		
		return id > 0;
	}
	
	/**
	 * Adds a vendor to the visit list; nothing stops the same vendor being listed twice.
	 */
	public boolean newVisitOutlet(int vendorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("VENDOR_ID", vendorId);		
		
		long id = db.insert(TABLE_VISIT_NAME, null, cv);
		
		Log.d(TAG, "New Visit Outlet : " + String.valueOf(id));
		
		db.close();
		
		return id > 0;
	}
	
	
	/**
	 * The outlet goes into the visit list only when its vendor insert succeeded; a duplicate
	 * VENDOR_ID makes insert return -1 and nothing is added.
	 */
	public boolean newOutlet(Stores outlet) {		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		long id = db.insert(TABLE_NAME, null, outlet.toContentValue());
		
		if(id > 0) {
			// Insert to visit_outlet
			this.newVisitOutlet(outlet.getStoreId());
		}
		
		Log.d(TAG, "New Outlet ID : " + String.valueOf(id));
		
		db.close();
		
		return id > 0;
	}
	
	/**
	 * STATUS 'N' marks outlets created on the device; setSynced moves them to 'A', which
	 * filterStoreByName and getOutletsForPurchasing require.
	 */
	public ArrayList<Stores> getNewStore() {
		String sql = "SELECT * FROM vendors WHERE STATUS = 'N'";
		
		return this.loadStoreBySQL(sql);		
	}
	
	/**
	 * Sets STATUS to 'A' for each id in one transaction; ids that match no row are ignored, and
	 * the result is always true.
	 */
	public boolean setSynced(ArrayList<Integer> outletIds) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		try {			
	
			ContentValues cv = new ContentValues();
			cv.put("STATUS", "A");
			
			for(int outId : outletIds) {
				db.update(TABLE_NAME, cv, "VENDOR_ID = "+String.valueOf(outId), null);
			}			
			
			db.setTransactionSuccessful();
			
		} finally {			
			db.endTransaction();
            db.close();
		}
		
		return true;
	}
	
	/**
	 * insertOrThrow throws on a duplicate composite key; the exception skips
	 * setTransactionSuccessful, so nothing is stored and the exception reaches the caller.
	 */
	public boolean storeRentalPayment(Stores.PermanentPayment payment) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		try {			
	
			int rid = (int) db.insertOrThrow(TABLE_RENTAL_PAYMENT_NAME, null, payment.toContentValues());
			
			db.setTransactionSuccessful();
			
			return rid > 0;			
		} finally {			
			db.endTransaction();
            db.close();
		}
		
	}
	
	
	
	/**
	 * Use for store local database
	 */
	public ArrayList<StoreShipTo> getStoreShipTos(SQLiteDatabase db, int vendor_id) {

		Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_SHIP_TO_NAME +" WHERE VENDOR_ID = " + String.valueOf(vendor_id) + " ORDER BY META_ID", null);
				
		ArrayList<StoreShipTo> shipTos = new ArrayList<StoreShipTo>();
		
		while(mCursor.moveToNext()) {
			
			StoreShipTo st = new StoreShipTo();
			st.fromCursor(mCursor);
			
			shipTos.add(st);
		}
		
		mCursor.close();
		return shipTos;
	}	
	
	
	/**
	 * Same query as the overload above, but opens and closes its own handle.
	 */
	public ArrayList<StoreShipTo> getStoreShipTos(int vendor_id) {
		
		SQLiteDatabase db = this.getWritableDatabase();			
		try {
			Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_SHIP_TO_NAME +" WHERE VENDOR_ID = " + String.valueOf(vendor_id) + " ORDER BY META_ID", null);
			
			ArrayList<StoreShipTo> shipTos = new ArrayList<StoreShipTo>();
			
			while(mCursor.moveToNext()) {
				
				StoreShipTo st = new StoreShipTo();
				st.fromCursor(mCursor);
				
				shipTos.add(st);
			}
			
			mCursor.close();
			return shipTos;
		} finally {
			db.close();
		}
	}
	
	/**
	 * Matches on META_ID, not VENDOR_ID; with no match, an empty StoreShipTo is returned.
	 */
	public StoreShipTo getShipToByStoreId(int id) {
		SQLiteDatabase db = this.getWritableDatabase();			
		
		try {
			
			Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_SHIP_TO_NAME +" WHERE META_ID = "+ String.valueOf(id), null);
			
			StoreShipTo stm = new StoreShipTo();
			
			if(mCursor.getCount() > 0) {
				mCursor.moveToNext();
				stm.fromCursor(mCursor);
			}
			
			mCursor.close();
			return stm;
		}
		finally {
			db.close();
		}
	}
	
	
	/**
	 * Resets OVERDUE_COUNT to 0 for one vendor's permanent, which getStorePermanent then lists
	 * again; true when a row matched.
	 */
	public boolean clearPermanentOverDue(int vendorId, int permanentId) {
		SQLiteDatabase db = this.getWritableDatabase();			
		
		try {
		
			ContentValues cv = new ContentValues();
			cv.put("OVERDUE_COUNT", 0);
							
			int rows = db.update(TABLE_PERMANENT_NAME, cv, "VENDOR_ID = ? AND ID = ?", new String[] {
																				String.valueOf(vendorId), 
																				String.valueOf(permanentId)
																			   });
			
			return rows > 0;
			
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns the vendor's permanents, leaving out those whose OVERDUE_COUNT is exactly 1; counts
	 * of 0 or 2 and up are kept.
	 */
	public ArrayList<Stores.Permanent> getStorePermanent(int vendor_id) {

		SQLiteDatabase db = this.getWritableDatabase();			
		
		try {
			
			Cursor mCursor = db.rawQuery("SELECT * FROM "+ TABLE_PERMANENT_NAME +" WHERE VENDOR_ID  = " + String.valueOf(vendor_id), null);
					
			ArrayList<Stores.Permanent> pmList = new ArrayList<Stores.Permanent>();
			
			while(mCursor.moveToNext()) {
				
				Stores.Permanent m = new Stores.Permanent();
				m.fromCursor(mCursor);
				
				// Skip the record if the over due count is 1
				if(m.getOverDueCount() == 1) {
					continue;	
				}
				
				
				// Load focs
				if(m.getPayType().equals("ITEM")) {
					// Only pay type "ITEM" loads FOC data. A product id without a matching
					// products row stays in the id list but adds no Products entry, so the two
					// lists can differ in length.
					ArrayList<Integer> foc_proc_ids = new ArrayList<Integer>();
					ArrayList<Products> focs = new ArrayList<Products>();
					
					Cursor c_foc_pros = db.rawQuery("SELECT * FROM "+ TABLE_PERMANENT_FOC_PRODUCTS_NAME +" WHERE PERMANENT_ID  = " + String.valueOf(m.getPermanentId()), null);
					
					while(c_foc_pros.moveToNext()) {						
						int productId = c_foc_pros.getInt(c_foc_pros.getColumnIndex("PRODUCT_ID"));						
						foc_proc_ids.add(productId);	
						
						Products pro = this.getProductById(db, productId);
						
						if(pro != null) {
							focs.add(pro);
						}						
						
					}
					
					c_foc_pros.close();
					
					m.setFocProductIds(foc_proc_ids);
					m.setFocProducts(focs);
				}
				
				pmList.add(m);
			}
			
			mCursor.close();
			return pmList;
			
		} finally {
			db.close();
		}

		
	}
	
	/**
	 * Uses the caller's handle; returns null when no product has this id.
	 */
	public Products getProductById(SQLiteDatabase db, int product_id) {
		Cursor c = db.rawQuery("SELECT * FROM products WHERE PRODUCT_ID  = " + String.valueOf(product_id), null);
		
		if(c.getCount() > 0) {
			c.moveToNext();
			Products p = new Products();
			p.fromCursor(c);
			c.close();
			return p;
		}
		
		c.close();
		return null;
		
	}
	
	/**
	 * True when the query finds no COMPLETED payment for this vendor and permanent in the current
	 * month and year, meaning a new rental payment may be taken.
	 */
	public boolean canRentalPayment(int vendor_id, int permanent_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {
		
			String current_month = String.valueOf(CommonUtils.getMonth(new Date()));
			
			String current_year = new SimpleDateFormat("yyyy").format(new Date());
			
			// The month and the year are both compared, so only a completed payment in the current
			// month of this year counts.
			Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_RENTAL_PAYMENT_NAME +" WHERE STATUS = 'COMPLETED' AND VENDOR_ID = ? AND PERMANENT_ID = ? AND CAST(strftime('%m', PAID_DT) AS INTEGER) = ? AND strftime('%Y', PAID_DT) = ? ORDER BY PAID_DT DESC", 
																new String[] {String.valueOf(vendor_id), String.valueOf(permanent_id), current_month, current_year});
			
			Log.d(TAG, "Row Count: " + c.getCount());
			int count = c.getCount();
			c.close();
			return count == 0;
		} finally {
			db.close();
		}
		
	}
	
	/**
	 * COUNT(*) always returns one row, so row holds the number of unsynced payments; true when
	 * there is at least one.
	 */
	public boolean rentalPaymentNeedSync() {
		SQLiteDatabase db = this.getReadableDatabase();		
		try {
			Cursor mCursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_RENTAL_PAYMENT_NAME + " WHERE SYNCED = 'N'", null);
			
			int row = 0;
			
	        if (mCursor.moveToNext())
	        {
	            row = mCursor.getInt(0);
	        }
	        mCursor.close();
	        
			return row > 0;
		} finally {
			db.close();
		}
		
	}
	
	/**
	 * Returns every payment with SYNCED = 'N'; rentalPaymentSetSynced takes their ids.
	 */
	public ArrayList<Stores.PermanentPayment> getRentalPaymentsNeedSync() {
		SQLiteDatabase db = this.getReadableDatabase();		
		try {			
			
			ArrayList<Stores.PermanentPayment> payments = new ArrayList<Stores.PermanentPayment>();
	    		    	    	       
	        Cursor mCursor = db.rawQuery("SELECT * FROM " + TABLE_RENTAL_PAYMENT_NAME + " WHERE SYNCED = 'N'", null);
	        
	        // Get the payment list
	        while(mCursor.moveToNext()){
	        	Stores.PermanentPayment m = new Stores.PermanentPayment();
	        	m.fromCursor(mCursor);
	        	payments.add(m);
	        }
	        
	        mCursor.close();
	        
	        return payments;	        
			
		} finally {
			db.close();
		}		
	}
	
	/**
	 * Stops at the first id that matches no row and returns false before setTransactionSuccessful,
	 * so updates already made in the loop roll back too. With ids [a, b] where b is unknown, a
	 * stays unsynced.
	 */
	public boolean rentalPaymentSetSynced(ArrayList<String> paymentIds) {
	
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			try {			
				
		
				ContentValues cv = new ContentValues();
				cv.put("SYNCED", "Y");
				
				for(String pid : paymentIds) {
					int row = db.update(TABLE_RENTAL_PAYMENT_NAME, cv, "ID = ?", new String[] { pid });
					
					if(row < 1) {
						return false;
					}
				}			
				
				db.setTransactionSuccessful();			
				
				return true;
			} finally {			
				db.endTransaction();
	            db.close();
			}
		}
	
	
	/**
	 * Logs every row of the named table on one log line, using the caller's handle.
	 */
	public void listAll(SQLiteDatabase db, String table){
		Cursor mCursor =  db.rawQuery("SELECT * FROM " + table, null);
		
		String row = table + " :: ";
		while(mCursor.moveToNext()){
			
			for(int i = 0; i < mCursor.getColumnCount(); i++) {
				row += mCursor.getColumnName(i) + ":" + mCursor.getString(i) + " ";
			}
			
			row += "\n";
		}
		
		Log.d(TAG, row);
		
		mCursor.close();		
		
		return;
	}
	
	/**
	 * Intentionally empty: a version change performs no migration, and the schema pass in onCreate
	 * adds columns and rebuilds tables instead.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       
    }
		
}
