/*
 * Opens and versions the app's local SQLite database through one shared SQLiteOpenHelper, which
 * defines twelve tables for activities, tickets, registrations, sub-levels and info entries.
 * Callers get the helper from getInstance, which builds it once from the application context.
 * closeInstance closes it and clears it, so the next getInstance builds a new one. A new database
 * gets every table from onCreate. An existing database below schema version 7 is brought forward
 * by onUpgrade, which drops and recreates selected tables inside one transaction: those tables
 * lose their rows and the others keep theirs.
 */
package app.activity2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CloudDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The single shared helper; null before the first getInstance call and again after
     * closeInstance.
     */
    private static CloudDatabaseHelper instance;

    private CloudDatabaseHelper(Context from) {
        // SQLiteOpenHelper compares schema version 7 with the version stored in the file to choose
        // onCreate, onUpgrade or onDowngrade, so raising it needs a matching block in onUpgrade.
        // The null cursor factory means default cursors are used.
        super(from, defaultDatabaseName(from), null, 7);
    }

    public static String databaseFileName(String type) {
        // A null type is treated as empty, so replaceAll is never called on null.
        if(type==null)type="";
        // Each run of one or more of the characters \ / : " * ? < > | becomes a single underscore,
        // so "a/b:c" gives "activitycloud_a_b_c.db" and "x//y" gives "activitycloud_x_y.db"; other
        // characters, spaces included, pass through unchanged.
        return "activitycloud_" + type.replaceAll("[\\\\/:\"*?<>|]+", "_") + ".db";
    }

    private static String defaultDatabaseName(Context from) {
        // The context is not consulted: every helper opens the same file, named from a fixed type
        // string through databaseFileName.
        return databaseFileName("Acme");
    }

    public static void closeInstance() {
        if (instance != null) {
            // Clearing the field after close makes the next getInstance construct a new helper
            // instead of returning this one.
            instance.close();
            instance = null;
        }
    }

    public static CloudDatabaseHelper getInstance(Context from) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the long-lived shared
            // helper does not hold on to a shorter-lived context such as an activity.
            instance = new CloudDatabaseHelper(from.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database has no stored version yet. These CREATE statements must stay
        // identical to those in onUpgrade, or a freshly installed database and an upgraded one
        // would end up with different columns.
        db.execSQL("CREATE TABLE Activity (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityName TEXT,ActivityTime TEXT,ContactWindow TEXT,ContactEmail TEXT,ContactTel TEXT,LocationName TEXT,Performer TEXT,Summary TEXT,SyncTime TEXT )");

        db.execSQL("CREATE TABLE Register (_id INTEGER PRIMARY KEY,SID TEXT,ActivityID TEXT,RegisterName TEXT,RegisterNameTraditional TEXT,RegisterNameSimplified TEXT,RegisterEmail TEXT,RegisterCompany TEXT,RegisterJobTitle TEXT,RegisterDepartment TEXT,RegisterSerial INTEGER,RegisterStatus TEXT,ModifyTIme TEXT,ModifyFlag TEXT,SyncFlag TEXT )");

        db.execSQL("CREATE TABLE ActivityCloudMyActivity (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,ContactWindow TEXT,ContactEmail TEXT,TicketCount TEXT,ContactTel TEXT,ActivityDescription TEXT,Organizer TEXT,Playbill TEXT,PlaybillName TEXT,TicketID TEXT,TicketName TEXT,DateStart TEXT,DateEnd TEXT,TimeStart TEXT,TimeEnd TEXT,Address TEXT,RegisterMail TEXT,RegisterName TEXT,RegisterTel TEXT,Serial TEXT,Remark TEXT,SID TEXT,Verify TEXT,DeleteFlag TEXT,RefundStatus TEXT,TicketRefundStatus TEXT,RefundStartDate TEXT,RefundEndDate TEXT,SignUpMember TEXT,DrawLotsStatus TEXT,Status TEXT )");

        db.execSQL("CREATE TABLE ActivityCloudActivityTemp (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityCloud TEXT,ActivityTime TEXT,ContactWindow TEXT,ActivityDescription TEXT,Organizer TEXT,Playbill TEXT )");

        db.execSQL("CREATE TABLE ActivityManagement (_id INTEGER PRIMARY KEY,CompanyID TEXT,CompanyName TEXT,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,Anonymous TEXT,IsExpired TEXT,SupportMode TEXT,IsSubLevel TEXT,SyncTime TEXT )");

        db.execSQL("CREATE TABLE ActivityManagementTicket (_id INTEGER PRIMARY KEY,ActivityID TEXT,TicketID TEXT,TicketName TEXT,Address TEXT,TicketNum TEXT,TicketDateStart TEXT,TicketDateEnd TEXT,SupportMode TEXT,SupportModeStatus TEXT,IsUploadSeat TEXT,SyncTime TEXT )");

        // ActivityRegister is rebuilt by every onUpgrade block up to version 4, so any database
        // older than version 5 loses its registration rows on upgrade.
        db.execSQL("CREATE TABLE ActivityRegister (_id INTEGER PRIMARY KEY,SID TEXT,ActivityID TEXT,TicketID TEXT,TicketName TEXT,RegisterName TEXT,RegisterNameTraditional TEXT,RegisterNameSimplified TEXT,RegisterEmail TEXT,Serial INTEGER,Status TEXT,ModifyTime TEXT,ModifyFlag TEXT,Remark TEXT,CheckInFrom TEXT,VIP TEXT,CheckInType TEXT,SubID TEXT,SyncFlag TEXT )");

        // Activity, Register, ActivityCloudActivityTemp, ActivityFile and ActivityRegisterField
        // appear in no onUpgrade block, so their contents survive every upgrade.
        db.execSQL("CREATE TABLE ActivityFile (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT )");

        db.execSQL("CREATE TABLE ActivityRegisterField (_id INTEGER PRIMARY KEY,ActivityID TEXT,TicketID TEXT,Serial INTEGER,FieldName TEXT,FieldData TEXT,FieldOrder INTEGER,ModifyTime TEXT )");

        db.execSQL("CREATE TABLE SubLevel (_id INTEGER PRIMARY KEY,ActivityID TEXT,SubID TEXT,SubName TEXT,IsMain TEXT,Remark TEXT )");

        // InfoZone and RegisterSubLevel come from the last upgrade step; onUpgrade creates them
        // for any database at version 6 or below.
        db.execSQL("CREATE TABLE InfoZone (_id INTEGER PRIMARY KEY,ActivityID TEXT,InfoID TEXT,Subject TEXT,ShortSubject TEXT,Content TEXT,SortNum TEXT )");

        db.execSQL("CREATE TABLE RegisterSubLevel (_id INTEGER PRIMARY KEY,SID TEXT,SubID TEXT,SubName TEXT,Status TEXT,IsMain TEXT )");


    }

    /**
     * When newVersion is below oldVersion, onUpgrade takes its else branch and runs onCreate on
     * the existing database.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时交给onUpgrade处理
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the two versions as "old:new", for example "3:7", at verbose level.
        Log.v("DataBaseHelper",oldVersion  + ":" + newVersion);
        if(newVersion>oldVersion)
        {
            // One transaction covers every step below. It commits only if setTransactionSuccessful
            // runs before endTransaction; otherwise every drop and create rolls back together.
            db.beginTransaction();
            // b records whether any step up to version 4 ran.
            boolean b = false;
            // The threshold tests are independent, not else-if, so an old version runs every block
            // whose bound it does not exceed. From version 3, the <=3, <=4 and <=6 blocks all run.
            // ActivityCloudMyActivity and ActivityRegister are each dropped and recreated twice
            // and end with the latest schema.
            if (oldVersion <= 1) {
                db.execSQL("DROP TABLE IF EXISTS ActivityRegister");
                db.execSQL("CREATE TABLE ActivityRegister (_id INTEGER PRIMARY KEY,SID TEXT,ActivityID TEXT,TicketID TEXT,TicketName TEXT,RegisterName TEXT,RegisterNameTraditional TEXT,RegisterNameSimplified TEXT,RegisterEmail TEXT,Serial INTEGER,Status TEXT,ModifyTime TEXT,ModifyFlag TEXT,Remark TEXT,CheckInFrom TEXT,VIP TEXT,CheckInType TEXT,SubID TEXT,SyncFlag TEXT )");
                b = true;
            }

            if (oldVersion <= 2) {


                db.execSQL("DROP TABLE IF EXISTS ActivityManagement");
                db.execSQL("CREATE TABLE ActivityManagement (_id INTEGER PRIMARY KEY,CompanyID TEXT,CompanyName TEXT,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,Anonymous TEXT,IsExpired TEXT,SupportMode TEXT,IsSubLevel TEXT,SyncTime TEXT )");

                db.execSQL("DROP TABLE IF EXISTS ActivityManagementTicket");
                db.execSQL("CREATE TABLE ActivityManagementTicket (_id INTEGER PRIMARY KEY,ActivityID TEXT,TicketID TEXT,TicketName TEXT,Address TEXT,TicketNum TEXT,TicketDateStart TEXT,TicketDateEnd TEXT,SupportMode TEXT,SupportModeStatus TEXT,IsUploadSeat TEXT,SyncTime TEXT )");

                db.execSQL("DROP TABLE IF EXISTS ActivityRegister");
                db.execSQL("CREATE TABLE ActivityRegister (_id INTEGER PRIMARY KEY,SID TEXT,ActivityID TEXT,TicketID TEXT,TicketName TEXT,RegisterName TEXT,RegisterNameTraditional TEXT,RegisterNameSimplified TEXT,RegisterEmail TEXT,Serial INTEGER,Status TEXT,ModifyTime TEXT,ModifyFlag TEXT,Remark TEXT,CheckInFrom TEXT,VIP TEXT,CheckInType TEXT,SubID TEXT,SyncFlag TEXT )");

                db.execSQL("DROP TABLE IF EXISTS ActivityCloudMyActivity");
                db.execSQL("CREATE TABLE ActivityCloudMyActivity (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,ContactWindow TEXT,ContactEmail TEXT,TicketCount TEXT,ContactTel TEXT,ActivityDescription TEXT,Organizer TEXT,Playbill TEXT,PlaybillName TEXT,TicketID TEXT,TicketName TEXT,DateStart TEXT,DateEnd TEXT,TimeStart TEXT,TimeEnd TEXT,Address TEXT,RegisterMail TEXT,RegisterName TEXT,RegisterTel TEXT,Serial TEXT,Remark TEXT,SID TEXT,Verify TEXT,DeleteFlag TEXT,RefundStatus TEXT,TicketRefundStatus TEXT,RefundStartDate TEXT,RefundEndDate TEXT,SignUpMember TEXT,DrawLotsStatus TEXT,Status TEXT )");

                b = true;
            }

            if (oldVersion <= 3) {
                db.execSQL("DROP TABLE IF EXISTS ActivityCloudMyActivity");
                db.execSQL("CREATE TABLE ActivityCloudMyActivity (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,ContactWindow TEXT,ContactEmail TEXT,TicketCount TEXT,ContactTel TEXT,ActivityDescription TEXT,Organizer TEXT,Playbill TEXT,PlaybillName TEXT,TicketID TEXT,TicketName TEXT,DateStart TEXT,DateEnd TEXT,TimeStart TEXT,TimeEnd TEXT,Address TEXT,RegisterMail TEXT,RegisterName TEXT,RegisterTel TEXT,Serial TEXT,Remark TEXT,SID TEXT,Verify TEXT,DeleteFlag TEXT,RefundStatus TEXT,TicketRefundStatus TEXT,RefundStartDate TEXT,RefundEndDate TEXT,SignUpMember TEXT,DrawLotsStatus TEXT,Status TEXT )");

                db.execSQL("DROP TABLE IF EXISTS ActivityRegister");
                db.execSQL("CREATE TABLE ActivityRegister (_id INTEGER PRIMARY KEY,SID TEXT,ActivityID TEXT,TicketID TEXT,TicketName TEXT,RegisterName TEXT,RegisterNameTraditional TEXT,RegisterNameSimplified TEXT,RegisterEmail TEXT,Serial INTEGER,Status TEXT,ModifyTime TEXT,ModifyFlag TEXT,Remark TEXT,CheckInFrom TEXT,VIP TEXT,CheckInType TEXT,SubID TEXT,SyncFlag TEXT )");

                b = true;

            }

            // Version 4 and below also rebuild SubLevel, which no earlier block touches.
            if (oldVersion <= 4) {
                db.execSQL("DROP TABLE IF EXISTS ActivityManagementTicket");
                db.execSQL("CREATE TABLE ActivityManagementTicket (_id INTEGER PRIMARY KEY,ActivityID TEXT,TicketID TEXT,TicketName TEXT,Address TEXT,TicketNum TEXT,TicketDateStart TEXT,TicketDateEnd TEXT,SupportMode TEXT,SupportModeStatus TEXT,IsUploadSeat TEXT,SyncTime TEXT )");

                db.execSQL("DROP TABLE IF EXISTS SubLevel");
                db.execSQL("CREATE TABLE SubLevel (_id INTEGER PRIMARY KEY,ActivityID TEXT,SubID TEXT,SubName TEXT,IsMain TEXT,Remark TEXT )");


                db.execSQL("DROP TABLE IF EXISTS ActivityManagement");
                db.execSQL("CREATE TABLE ActivityManagement (_id INTEGER PRIMARY KEY,CompanyID TEXT,CompanyName TEXT,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,Anonymous TEXT,IsExpired TEXT,SupportMode TEXT,IsSubLevel TEXT,SyncTime TEXT )");

                db.execSQL("DROP TABLE IF EXISTS ActivityRegister");
                db.execSQL("CREATE TABLE ActivityRegister (_id INTEGER PRIMARY KEY,SID TEXT,ActivityID TEXT,TicketID TEXT,TicketName TEXT,RegisterName TEXT,RegisterNameTraditional TEXT,RegisterNameSimplified TEXT,RegisterEmail TEXT,Serial INTEGER,Status TEXT,ModifyTime TEXT,ModifyFlag TEXT,Remark TEXT,CheckInFrom TEXT,VIP TEXT,CheckInType TEXT,SubID TEXT,SyncFlag TEXT )");

                db.execSQL("DROP TABLE IF EXISTS ActivityCloudMyActivity");
                db.execSQL("CREATE TABLE ActivityCloudMyActivity (_id INTEGER PRIMARY KEY,ActivityID TEXT,ActivityName TEXT,ActivityStartTime TEXT,ActivityEndTime TEXT,ContactWindow TEXT,ContactEmail TEXT,TicketCount TEXT,ContactTel TEXT,ActivityDescription TEXT,Organizer TEXT,Playbill TEXT,PlaybillName TEXT,TicketID TEXT,TicketName TEXT,DateStart TEXT,DateEnd TEXT,TimeStart TEXT,TimeEnd TEXT,Address TEXT,RegisterMail TEXT,RegisterName TEXT,RegisterTel TEXT,Serial TEXT,Remark TEXT,SID TEXT,Verify TEXT,DeleteFlag TEXT,RefundStatus TEXT,TicketRefundStatus TEXT,RefundStartDate TEXT,RefundEndDate TEXT,SignUpMember TEXT,DrawLotsStatus TEXT,Status TEXT )");

                b = true;
            }
            // Every old version up to 6 passes through this block, and versions 5 and 6 reach only
            // this one, so this is where the transaction is marked successful for all of them.
            if(oldVersion<=6) {
                db.execSQL("DROP TABLE IF EXISTS InfoZone");
                db.execSQL("CREATE TABLE InfoZone (_id INTEGER PRIMARY KEY,ActivityID TEXT,InfoID TEXT,Subject TEXT,ShortSubject TEXT,Content TEXT,SortNum TEXT )");

                db.execSQL("DROP TABLE IF EXISTS RegisterSubLevel");
                db.execSQL("CREATE TABLE RegisterSubLevel (_id INTEGER PRIMARY KEY,SID TEXT,SubID TEXT,SubName TEXT,Status TEXT,IsMain TEXT )");

                db.setTransactionSuccessful();
            }
            else if (b) {
                db.setTransactionSuccessful();
            }
            // Commits or rolls back, depending on whether the transaction was marked successful
            // above.
            db.endTransaction();
        }else{
            // Reached only through onDowngrade, since SQLiteOpenHelper calls onUpgrade only when
            // the new version is higher.
            onCreate(db);
        }
    }
}
