/*
 * Wraps the app's single ORMLite SQLite database. It creates the tables, can seed the file from a
 * bundled asset, and offers finders, upserts, soft deletes, search cursors and sync queries for
 * trips, services, flight segments, alerts, chat, accounts and reference data. Callers reach it
 * through getInstance. Each method fetches its entity Dao through a cached getter, then builds a
 * QueryBuilder or UpdateBuilder. Several writers stamp updated_at and, while SyncService.isSyncing
 * is set, updatedWhileSync = 1; the get*ToSync queries select rows by those columns against the
 * last sync value from SharedPrefs. Most writers broadcast an Intent action, and most methods log
 * SQLException and return null, 0 or nothing rather than throw.
 */
package net.talnovo.android.TravList.Database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.ContentManagement;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.CurrencyRate;
import net.talnovo.android.TravList.Models.Document;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;

/**
 * As an OrmLiteSqliteOpenHelper subclass, it has onCreate run when the database is first created,
 * and getDao returns ORMLite's Dao for each mapped class. Every read and write here goes through
 * those Daos on the helper's connection source.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static String TAG = "DataBaseHelper";
	/**
	 * Created lazily by getInstance and then shared by every caller. The public constructor can
	 * still build further helpers alongside it.
	 */
	private static DatabaseHelper instance;
    /**
     * Static and rewritten by every constructor call. databaseFileExists and
     * copyDatabaseFromAssets append the file name directly, so the value must end with a slash, as
     * both branches in the constructor ensure.
     */
    private static String databasesPath = "";
	@SuppressWarnings("FieldCanBeLocal")
	private Context appContext;
	/**
	 * Counts getInstance calls. The search, chat and demote helpers call getInstance again from
	 * inside an instance, so each of their runs raises the count as well.
	 */
	private static final AtomicInteger accessCount = new AtomicInteger(0);

	/**
	 * synchronized, so concurrent first calls build only one helper. That helper is built from
	 * App.getAppContext rather than a caller's context. Every call, the first included, increments
	 * accessCount before returning.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper(App.getAppContext());
		}

		accessCount.incrementAndGet();

		return instance;
	}

//--------------------------[ Classes Daos ]-----------------------------

	private Dao<Trip, UUID> tripDao = null;
    /**
     * Each Dao field starts null and is filled on first use by its get*Dao method, then reused for
     * the helper's lifetime. The getters are not synchronized.
     */
    private Dao<TripService, UUID> tripServiceDao = null;
	private Dao<Country, UUID> countryDao = null;
	private Dao<ContentManagement, UUID> contentManagementDao = null;
	private Dao<City, UUID> cityDao = null;
	private Dao<Document, UUID> documentDao = null;
	private Dao<FlightSegment, UUID> flightSegmentDao = null;
	private Dao<FlightAlert, UUID> flightAlertDao = null;
    private Dao<ChatThread, UUID> chatThreadDao = null;
    private Dao<ChatMessage, UUID> chatMessageDao = null;
	private Dao<Airport, UUID> airportDao = null;
    private Dao<Supplier, UUID> supplierDao = null;
	private Dao<AccommodationService, UUID> accommodationServiceDao = null;
	private Dao<Vendor, UUID> vendorDao = null;
    private Dao<Account, UUID> accountDao = null;
    private Dao<CurrencyRate, UUID> currencyRateDao = null;


	/**
	 * Opens DatabaseOrm.db at schema version 1 with the default cursor factory. The constructor
	 * does not open the file itself, so onCreate only runs on the first real database access.
	 */
	public DatabaseHelper(Context context) {
		super(context, "DatabaseOrm.db", null, 1);

        // From API 17 the folder comes from the app's dataDir. Older releases build the
        // /data/data/<package>/databases/ path from the package name instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) databasesPath = context.getApplicationInfo().dataDir + "/databases/";
        else databasesPath = "/data/data/" + context.getPackageName() + "/databases/";
		appContext = context;
	}

    /**
     * The result of this check alone decides whether ensureDatabaseCopied overwrites the file
     * with the bundled copy.
     */
    private boolean databaseFileExists() {
        String name = "DatabaseOrm.db";
        String dbPath = databasesPath + name;

        return AppUtils.ensureDirectory(dbPath, false);
    }

    /**
     * Streams the bundled asset over the database file in 32768-byte chunks. The loop ends once
     * read returns 0 or -1. The target path must already exist as a folder, which
     * ensureDatabaseCopied ensures by opening the database first.
     */
    private void copyDatabaseFromAssets() throws IOException {
        String name = "DatabaseOrm.db";
        InputStream myInput = appContext.getAssets().open(name);
        String dbPath = databasesPath + name;
        // FileOutputStream truncates any existing file at this path, so the asset's bytes fully
        // replace whatever the helper created before.
        OutputStream myOutput = new FileOutputStream(dbPath);
        byte[] buffer = new byte[32768];
        int length;
        while ((length = myInput.read(buffer)) > 0) myOutput.write(buffer, 0, length);
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Runs only when databaseFileExists reports false. An existing file is left untouched, so a
     * changed asset never reaches a database that is already installed.
     */
    public void ensureDatabaseCopied() {
        if (!databaseFileExists()) {
            // opening the database creates its folder; the file is then replaced by the bundled copy
            getReadableDatabase();
            // Closes the helper's connection so that no open handle points at the file while
            // copyDatabaseFromAssets overwrites it.
            close();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // The IOException becomes an Error, which catch (Exception) blocks do not catch,
                // and the original cause is not attached.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

	@Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    	try {
    		TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, Vendor.class);
    		TableUtils.createTable(connectionSource, Airport.class);
    		TableUtils.createTable(connectionSource, City.class);
    		TableUtils.createTable(connectionSource, Document.class);
    		TableUtils.createTable(connectionSource, Supplier.class);
    		TableUtils.createTable(connectionSource, FlightSegment.class);
    		TableUtils.createTable(connectionSource, FlightAlert.class);
    		TableUtils.createTable(connectionSource, Country.class);
            TableUtils.createTable(connectionSource, CurrencyRate.class);
			TableUtils.createTable(connectionSource, AccommodationService.class);
			TableUtils.createTable(connectionSource, ContentManagement.class);
    		TableUtils.createTable(connectionSource, Trip.class);
    		TableUtils.createTable(connectionSource, ChatMessage.class);
    		TableUtils.createTable(connectionSource, ChatThread.class);
    		TableUtils.createTable(connectionSource, TripService.class);
    	} catch (SQLException e) {
    		throw new RuntimeException(e);
    	}
    }

	@Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
    }

    /**
     * Private twin of findAccountByGuid. saveAccount uses it to read the stored row before merging
     * flags. It returns the first match, or null when there is no match or the query fails.
     */
    private Account getAccountByGuid(UUID guid){
        try {
            QueryBuilder<Account, UUID> queryBuilder = getAccountDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("guid", guid);
            List<Account> accounts = queryBuilder.query();
            if(accounts != null && accounts.size() != 0){
                return accounts.get(0);
            }
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Soft-deletes every service of the trip with one UPDATE. It then reloads the services by
     * trip_guid so that each one's flight segments are soft-deleted too. The reload also returns
     * services that were deleted earlier, so their segments are stamped again.
     */
    private void softDeleteServicesByTrip(String tripGuid){
        try {

            UpdateBuilder<TripService, UUID> updateBuilder = getTripServiceDao().updateBuilder();
            Where where = updateBuilder.where();
            where.eq("trip_guid", tripGuid);
            updateBuilder.updateColumnValue("deleted", true);
            // updated_at is stamped with DateUtils.getUptimeSeconds. The get*ToSync queries
            // compare this column against the last sync value, or take the row flagged during a sync.
            updateBuilder.updateColumnValue("updated_at", DateUtils.getUptimeSeconds());
            if(SyncService.isSyncing){
                updateBuilder.updateColumnValue("updatedWhileSync", 1);
            }
            updateBuilder.update();

            List<TripService> services = getTripServiceDao().queryBuilder().where().eq("trip_guid", tripGuid).query();
            if(services != null){
                for(TripService service : services){
                    softDeleteSegmentsByService(service.getUUID().toString());
                }
            }
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * Marks every flight segment of one service as deleted and stamps updated_at. cancelTrip
     * reaches it through softDeleteServicesByTrip, and softDeleteTripService calls it directly.
     */
    private void softDeleteSegmentsByService(String serviceGuid){
        try {
            UpdateBuilder<FlightSegment, UUID> updateBuilder = getFlightSegmentDao().updateBuilder();
            Where where = updateBuilder.where();
            where.eq("service_guid", serviceGuid);
            updateBuilder.updateColumnValue("deleted", true);
            updateBuilder.updateColumnValue("updated_at", DateUtils.getUptimeSeconds());
            // While a sync is running, updatedWhileSync is set to 1. The get*ToSync queries that
            // test this flag then still pick up the row, whatever its timestamp.
            if(SyncService.isSyncing){
                updateBuilder.updateColumnValue("updatedWhileSync", 1);
            }
            updateBuilder.update();
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * This is the lazy getter pattern shared by every get*Dao method. The first call asks the
     * helper for the Dao and caches it in the field, and later calls return the cached one.
     * SQLException from getDao is passed on to the caller.
     */
    public Dao<Trip, UUID> getTripDao() throws SQLException {
        if (tripDao == null) {
            tripDao = getDao(Trip.class);
        }
        return tripDao;
    }

	/**
	 * Returns the first airport whose guid matches, or null when none matches or the query fails.
	 * getAirport and getAirportById only forward here.
	 */
	public Airport getAirportByGuid(UUID guid) {
		try {
			QueryBuilder<Airport, UUID> queryBuilder = getAirportDao().queryBuilder();
			Where where = queryBuilder.where();
			where.eq("guid", guid);
			List<Airport> airports = queryBuilder.query();
			if(airports != null && airports.size() != 0){
				return airports.get(0);
			}
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	public Airport getAirport(UUID guid) {
		return getAirportByGuid(guid);
	}

	public Airport getAirportById(UUID guid) {
		return getAirportByGuid(guid);
	}

	/**
	 * Parses guid with UUID.fromString before querying. A malformed string therefore throws
	 * IllegalArgumentException, which the SQLException catch does not handle. queryForFirst
	 * returns null when no thread matches.
	 */
	public ChatThread getChatThreadByGuid(String guid){
        try{
            QueryBuilder<ChatThread, UUID> chatThreadQueryBuilder = getChatThreadDao().queryBuilder();
            Where where = chatThreadQueryBuilder.where();
            where.eq("guid", UUID.fromString(guid));
            ChatThread chatThread = chatThreadQueryBuilder.queryForFirst();
            return chatThread;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Cancelling is a soft delete. The trip is flagged deleted and stamped, and during a sync it
     * is marked updatedWhileSync. Its services and their segments are soft-deleted first, then the
     * trip row is written and trip_updated is broadcast.
     */
    public void cancelTrip(Trip trip){
        try{
            Dao dao = getTripDao();
            trip.setDeleted(true);
            trip.setUpdatedAt(DateUtils.getUptimeSeconds());
            if(SyncService.isSyncing){
                trip.setUpdatedWhileSync(1);
            }
            // The cascade helpers catch their own SQLException. A failure there is only logged,
            // and the trip row is still written below.
            softDeleteServicesByTrip(trip.getUUID().toString());
            dao.createOrUpdate(trip);

			Intent intent = new Intent();
			intent.setAction("trip_updated");
			// Reached only when createOrUpdate succeeds; on SQLException the catch skips the
			// broadcast.
			App.getAppContext().sendBroadcast(intent);
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    public Dao<FlightAlert, UUID> getFlightAlertDao() throws SQLException {
        if (flightAlertDao == null) {
            flightAlertDao = getDao(FlightAlert.class);
        }
        return flightAlertDao;
    }

    /**
     * Runs the same query as the private getAccountByGuid and returns the first match or null.
     */
    public Account findAccountByGuid(UUID guid){
        try{
            QueryBuilder<Account, UUID> queryBuilder = getAccountDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("guid", guid);
            List<Account> accounts = queryBuilder.query();

            if (accounts != null && accounts.size() != 0){
                return accounts.get(0);
            }

        }catch(SQLException se){
            se.printStackTrace();
        }

        return null;
    }

    /**
     * Compares trip_service_guid with the string as given, with no UUID parsing. It returns the
     * first matching thread, or null.
     */
    public ChatThread getChatThreadByTripService(String tripServiceGuid){
        try{
            QueryBuilder<ChatThread, UUID> chatThreadQueryBuilder = getChatThreadDao().queryBuilder();
            Where where = chatThreadQueryBuilder.where();
            where.eq("trip_service_guid", tripServiceGuid);
            ChatThread chatThread = chatThreadQueryBuilder.queryForFirst();
           return chatThread;
        }catch(SQLException se){
            se.printStackTrace();
        }
    return null;
    }

    public Dao<ChatThread, UUID> getChatThreadDao() throws SQLException {
        if (chatThreadDao == null) {
            chatThreadDao = getDao(ChatThread.class);
        }
        return chatThreadDao;
    }

    /**
     * Returns every alert for the segment, seen or unseen, in database order. It returns null on
     * SQLException, so callers must check for null. getFlightAlerts only forwards here.
     */
    public List<FlightAlert> getFlightAlertsBySegment(String segmentGuid) {
        try {
            QueryBuilder<FlightAlert, UUID> queryBuilder = getFlightAlertDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("trip_service_flight_segment_guid", segmentGuid);
            List<FlightAlert> alerts = queryBuilder.query();
            return alerts;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    public List<FlightAlert> getFlightAlerts(String segmentGuid) {
        return getFlightAlertsBySegment(segmentGuid);
    }

    /**
     * Single-service form of softDeleteServicesByTrip. One UPDATE runs by guid, then that service
     * is reloaded to cascade the deletion to its flight segments. The owning trip row is not
     * touched.
     */
    public void softDeleteTripService(UUID uuid){
        try {
            UpdateBuilder<TripService, UUID> updateBuilder = getTripServiceDao().updateBuilder();
            Where where = updateBuilder.where();
            where.eq("guid", uuid);
            updateBuilder.updateColumnValue("deleted", true);
            updateBuilder.updateColumnValue("updated_at", DateUtils.getUptimeSeconds());
            if(SyncService.isSyncing){
                updateBuilder.updateColumnValue("updatedWhileSync", 1);
            }
            updateBuilder.update();

            List<TripService> services = getTripServiceDao().queryBuilder().where().eq("guid", uuid).query();

            if(services != null){
                for(TripService service : services){
                    softDeleteSegmentsByService(service.getUUID().toString());
                }
            }
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    public Dao<ChatMessage, UUID> getChatMessageDao() throws SQLException {
        if (chatMessageDao == null) {
            chatMessageDao = getDao(ChatMessage.class);
        }
        return chatMessageDao;
    }

    /**
     * Returns the rows of one content type, sorted ascending by the order column, or null on
     * failure.
     */
    public List<ContentManagement> getContentByType(String type) {
        try {
            QueryBuilder<ContentManagement, UUID> queryBuilder = getContentManagementDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("type", type);
            queryBuilder.orderBy("order", true);
            List<ContentManagement> list = queryBuilder.query();
            return list;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first trip with the guid, whether deleted or not, or null. getTrip forwards
     * here.
     */
    public Trip getTripByGuid(UUID guid){
        try {
            QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("guid", guid);
            List<Trip> trips = queryBuilder.query();

            if(trips != null && trips.size() != 0){
                return trips.get(0);
            }

        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    public Trip getTrip(UUID guid){
        return getTripByGuid(guid);
    }

	/**
	 * Prefix search over approved, non-deleted cities that returns only the name column, sorted A
	 * to Z. For example, term "Par" binds "Par%". The term is bound through a SelectArg, but any %
	 * or _ inside it still acts as a LIKE wildcard.
	 */
	public Cursor searchCityNames(String term) {
		try {
			Dao dao = DatabaseHelper.getInstance().getCityDao();
			QueryBuilder queryBuilder = dao.queryBuilder();

			Where where = queryBuilder.where();
			where.eq("deleted", false);
			where.and().eq("approved", true);
			where.and().like("name", new SelectArg(term + "%"));

			queryBuilder.selectColumns("name").orderBy("name", true);

			// The returned Cursor is the iterator's underlying Android cursor, and the iterator is
			// left open on success. The caller therefore owns that cursor and must close it.
			CloseableIterator iterator = dao.iterator(queryBuilder.prepare());

			try {
				AndroidDatabaseResults dbResult = (AndroidDatabaseResults) iterator.getRawResults();
				return dbResult.getRawCursor();
			}
			catch (Exception ex) {
				// The iterator is closed here only when unwrapping the cursor fails. The method
				// then falls through to return null.
				iterator.closeQuietly();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses the same open-cursor pattern as searchCityNames, for suppliers of one exact type whose
	 * name starts with the term. It applies no approved or deleted filter.
	 */
	public Cursor searchSuppliersByType(String term, String type) {
		try {
			Dao dao = DatabaseHelper.getInstance().getSupplierDao();
			QueryBuilder queryBuilder = dao.queryBuilder();

			Where where = queryBuilder.where();
			where.eq("type", type);
			where.and().like("name", new SelectArg(term + "%"));

			queryBuilder.selectColumns("name").orderBy("name", true);

			CloseableIterator iterator = dao.iterator(queryBuilder.prepare());

			try {
				AndroidDatabaseResults dbResult = (AndroidDatabaseResults) iterator.getRawResults();
				return dbResult.getRawCursor();
			}
			catch (Exception ex) {
				iterator.closeQuietly();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

    public Dao<Document, UUID> getDocumentDao() throws SQLException {
        if (documentDao == null) {
            documentDao = getDao(Document.class);
        }
        return documentDao;
    }

    /**
     * Returns all segments of a service, deleted ones included, in database order.
     * getFlightSegments returns the same rows sorted by departure.
     */
    public List<FlightSegment> getSegmentsByService(UUID guid){
        try {
            QueryBuilder<FlightSegment, UUID> queryBuilder = getFlightSegmentDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("service_guid", guid);

            List<FlightSegment> segments = queryBuilder.query();

            return segments;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

	/**
	 * Finds approved flight suppliers whose name or code starts with the term. The cursor carries
	 * name and code, sorted by name. As with searchCityNames, the caller must close the returned
	 * cursor.
	 */
	public Cursor searchSuppliersByNameOrCode(String term) {
		try {
			Dao dao = DatabaseHelper.getInstance().getSupplierDao();
			QueryBuilder queryBuilder = dao.queryBuilder();

			Where where = queryBuilder.where();
			where.eq("approved", true);
			where.and().eq("type", "flight");
			where.and().like("name", new SelectArg(term + "%"));

			where.eq("approved", true);
			where.and().eq("type", "flight");
			where.and().like("code", new SelectArg(term + "%"));
			// joins the two clauses above with OR
			where.or(where, where);

			queryBuilder.selectColumns("name", "code").orderBy("name", true);

			CloseableIterator iterator = dao.iterator(queryBuilder.prepare());

			try {
				AndroidDatabaseResults dbResult = (AndroidDatabaseResults) iterator.getRawResults();
				return dbResult.getRawCursor();
			}
			catch (Exception ex) {
				iterator.closeQuietly();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

    public Dao<Supplier, UUID> getSupplierDao() throws SQLException {
        if (supplierDao == null) {
            supplierDao = getDao(Supplier.class);
        }
        return supplierDao;
    }

    /**
     * Returns a list of the segments with that guid whose deleted flag is not true, or null on
     * failure. getSegmentByGuid runs the identical query.
     */
    public List<FlightSegment> getActiveSegmentsByGuid(UUID guid) {
        try {
            QueryBuilder<FlightSegment, UUID> queryBuilder = getFlightSegmentDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("guid", guid);
            where.and().ne("deleted", true);

            List<FlightSegment> segments = queryBuilder.query();
            return segments;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Substring search: the term is wrapped as %term% for both name and code, with no approval
     * filter. SQLite's LIKE ignores ASCII case, so "ur" matches a code such as "EUR" as well as a
     * name containing "ur".
     */
    public Cursor searchCurrencyRates(String term) {
        try {
            Dao dao = DatabaseHelper.getInstance().getCurrencyRateDao();
            QueryBuilder queryBuilder = dao.queryBuilder();

            Where where = queryBuilder.where();
            where.like("name", new SelectArg("%" + term + "%"));

            where.like("code", new SelectArg("%" + term + "%"));
            // joins the two clauses above with OR
            where.or(where, where);

            queryBuilder.selectColumns("name", "code").orderBy("name", true);

            CloseableIterator iterator = dao.iterator(queryBuilder.prepare());

            try {
                AndroidDatabaseResults dbResult = (AndroidDatabaseResults) iterator.getRawResults();
                return dbResult.getRawCursor();
            }
            catch (Exception ex) {
                iterator.closeQuietly();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Dao<CurrencyRate, UUID> getCurrencyRateDao() throws SQLException {
        if (currencyRateDao == null) {
            currencyRateDao = getDao(CurrencyRate.class);
        }
        return currencyRateDao;
    }

    public List<FlightSegment> getSegmentByGuid(UUID guid) {
        try {
            QueryBuilder<FlightSegment, UUID> queryBuilder = getFlightSegmentDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("guid", guid);
            where.and().ne("deleted", true);
            List<FlightSegment> segments = queryBuilder.query();
            return segments;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

	/**
	 * Finds approved airports whose name or code starts with the term, sorted by name. The caller
	 * owns the returned cursor, as in searchCityNames.
	 */
	public Cursor searchAirports(String term) {
		try {
			Dao dao = DatabaseHelper.getInstance().getAirportDao();
			QueryBuilder queryBuilder = dao.queryBuilder();

			Where where = queryBuilder.where();
			where.eq("approved", true);
			where.and().like("name", new SelectArg(term + "%"));

			where.eq("approved", true);
			where.and().like("code", new SelectArg(term + "%"));
			// joins the two clauses above with OR
			where.or(where, where);

			queryBuilder.selectColumns("name", "code").orderBy("name", true);

			CloseableIterator iterator = dao.iterator(queryBuilder.prepare());

			try {
				AndroidDatabaseResults dbResult = (AndroidDatabaseResults) iterator.getRawResults();
				return dbResult.getRawCursor();
			}
			catch (Exception ex) {
				iterator.closeQuietly();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

    public Dao<ContentManagement, UUID> getContentManagementDao() throws SQLException {
        if (contentManagementDao == null) {
            contentManagementDao = getDao(ContentManagement.class);
        }
        return contentManagementDao;
    }

    /**
     * Returns all segments of a service, deleted ones included, sorted by departure_at ascending.
     * It returns null on failure.
     */
    public List<FlightSegment> getFlightSegments(UUID guid){
        try {
            QueryBuilder<FlightSegment, UUID> queryBuilder = getFlightSegmentDao().queryBuilder();
            queryBuilder.orderBy("departure_at", true);
            Where where = queryBuilder.where();
            where.eq("service_guid", guid);
            List<FlightSegment> segments = queryBuilder.query();
            return segments;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

	public Dao<AccommodationService, UUID> getAccommodationServiceDao() throws SQLException {
		if (accommodationServiceDao == null) {
			accommodationServiceDao = getDao(AccommodationService.class);
		}
		return accommodationServiceDao;
	}

	/**
	 * Returns the first accommodation record with the guid, or null when none matches or the query
	 * fails.
	 */
	public AccommodationService getAccommodationServiceByGuid(UUID guid){
		try {
			QueryBuilder<AccommodationService, UUID> queryBuilder = getAccommodationServiceDao().queryBuilder();

			Where where = queryBuilder.where();
			where.eq("guid", guid);

			List<AccommodationService> services = queryBuilder.query();
			if(services != null && services.size() != 0){
				return services.get(0);
			}

		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

    /**
     * Two steps. The first finds the newest created_at in the thread. The second returns the
     * thread's first message whose created_at equals that value. On SQLException it returns null
     * without logging.
     */
    public ChatMessage getLatestChatMessage(String threadGuid){
        try {
            Dao dao = DatabaseHelper.getInstance().getChatMessageDao();

            QueryBuilder queryBuilder = dao.queryBuilder();

            Where where = queryBuilder.where();
            where.eq("chat_thread_guid", threadGuid);
            // selectRaw replaces the selected columns, so the query returns one row holding only
            // the thread's maximum created_at.
            queryBuilder.selectRaw("MAX(created_at)");
            String query = queryBuilder.prepareStatementString();
            GenericRawResults<String[]> rawResult = dao.queryRaw(query);
            // Raw results arrive as strings. For a thread with no messages, MAX yields SQL NULL,
            // so rez[0] is null.
            String[] rez = rawResult.getFirstResult();

            QueryBuilder queryBuilderTwo = dao.queryBuilder();
            Where whereTwo = queryBuilderTwo.where();
            // Matches created_at against the string form of that maximum. The thread filter below
            // is still needed, because another thread can hold a message with the same time.
            whereTwo.eq("created_at", rez[0]);
            whereTwo.and().eq("chat_thread_guid", threadGuid);
            ChatMessage chatMessage = (ChatMessage) queryBuilderTwo.queryForFirst();

            return chatMessage;
        }catch(SQLException se){
            se.getMessage();
            return null;
        }
    }

    /**
     * Returns the newest created_at of the thread as a string. It returns "0" when the thread has
     * no messages or the query fails, so callers never receive null.
     */
    public String getLatestChatMessageTime(String threadGuid){
        try {
            Dao dao = DatabaseHelper.getInstance().getChatMessageDao();

            QueryBuilder queryBuilder = dao.queryBuilder();

            queryBuilder.selectRaw("MAX(created_at)").where().eq("chat_thread_guid", threadGuid);
            String query = queryBuilder.prepareStatementString();
            GenericRawResults<String[]> rawResult = dao.queryRaw(query);
            String[] rez = rawResult.getFirstResult();
            if(rez[0] == null){
                return "0";
            }

            return rez[0];

        }catch(SQLException se){
            se.getMessage();

            return "0";
        }


    }

	public Dao<TripService, UUID> getTripServiceDao() throws SQLException {
		if (tripServiceDao == null) {
			tripServiceDao = getDao(TripService.class);
		}
		return tripServiceDao;
	}

    /**
     * Returns the first rate with that guid whose name is not null. A row without a name is
     * treated as absent, and the method returns null for it.
     */
    public CurrencyRate getCurrencyRateByGuid(UUID guid){
        try {
            QueryBuilder queryBuilder = getCurrencyRateDao().queryBuilder();
            Where where = queryBuilder.where();
            where.isNotNull("name");
            where.and().eq("guid", guid);
            CurrencyRate currencyRate = (CurrencyRate) queryBuilder.queryForFirst();
            return currencyRate;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

	/**
	 * Runs three nested queries. The first collects guids of non-shared trips, the second the
	 * distinct account_guid values of this vendor's services on those trips, and the third the
	 * accounts with those guids, sorted by email. For example, a vendor with services on an own
	 * trip T1 and a shared trip T2 yields only the accounts linked through T1.
	 */
	public List<Account> getAccountsForVendor(String vendorGuid){
		try{

			QueryBuilder<Trip, UUID> tripStatement = getTripDao().queryBuilder();
			tripStatement.selectColumns("guid");
			Where where1 = tripStatement.where();
			where1.ne("shared_trip", true);

			QueryBuilder<TripService, UUID> tripServiceStatement = getTripServiceDao().queryBuilder();
			tripServiceStatement.selectColumns("account_guid").distinct();
			Where where = tripServiceStatement.where();
			where.eq("vendor_guid", vendorGuid);
			where.and().in("trip_guid", tripStatement);

			QueryBuilder<Account, UUID> queryBuilder = getAccountDao().queryBuilder();
			Where where2 = queryBuilder.where();
			where2.in("guid", tripServiceStatement);
			queryBuilder.orderBy("email", true);

			return queryBuilder.query();
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}


    /**
     * Returns the trip's services that are neither deleted nor cancelled, ordered by start_at,
     * comparing the UUID as a string. A null tripGuid throws NullPointerException, which the
     * SQLException catch does not handle.
     */
    public List<TripService> getActiveTripServices(UUID tripGuid){
        try{
            QueryBuilder<TripService, UUID> queryBuilder = getTripServiceDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("trip_guid", tripGuid.toString());
            where.and().ne("deleted", true);
            where.and().ne("cancelled", true);
            queryBuilder.orderBy("start_at", true);
            List<TripService> tripServices = queryBuilder.query();

            return tripServices;

        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    public Dao<Country, UUID> getCountryDao() throws SQLException {
        if (countryDao == null) {
            countryDao = getDao(Country.class);
        }
        return countryDao;
    }

    /**
     * Builds exactly the same query as getActiveTripServices.
     */
    public List<TripService> getTripServicesByTrip(UUID tripGuid){
        try{
            QueryBuilder<TripService, UUID> queryBuilder = getTripServiceDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("trip_guid", tripGuid.toString());
            where.and().ne("deleted", true);
            where.and().ne("cancelled", true);
            queryBuilder.orderBy("start_at", true);
            List<TripService> tripServices = queryBuilder.query();

            return tripServices;

        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * The services shown on the trip details screen: the same active services as
     * getTripServicesByTrip.
     */
    public List<TripService> getTripServices(UUID tripGuid){
        return getTripServicesByTrip(tripGuid);
    }

    /**
     * Marks every unseen alert of the segment as seen in one UPDATE. It stamps updated_at and,
     * during a sync, updatedWhileSync, then broadcasts onFlightAlertsSeen. Alerts that were
     * already seen keep their timestamp.
     */
    public void markFlightAlertsSeen(String segmentGuid){
        try{

            UpdateBuilder<FlightAlert, UUID> updateBuilder = getFlightAlertDao().updateBuilder();
            Where where = updateBuilder.where();
            where.eq("seen", false);
            where.and().eq("trip_service_flight_segment_guid", segmentGuid);

            updateBuilder.updateColumnValue("seen", true);
            updateBuilder.updateColumnValue("updated_at", DateUtils.getUptimeSeconds());
            if(SyncService.isSyncing){
                updateBuilder.updateColumnValue("updatedWhileSync", 1);
            }
            updateBuilder.update();
            Intent intent = new Intent();
            intent.setAction("onFlightAlertsSeen");
            App.getAppContext().sendBroadcast(intent);
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    public Dao<City, UUID> getCityDao() throws SQLException {
        if (cityDao == null) {
            cityDao = getDao(City.class);
        }
        return cityDao;
    }

    /**
     * Matches the code against trip_code_new_trip and returns the first trip, or null. The raw Dao
     * means the result needs a cast.
     */
    public Trip getTripByCode(String code){
        try{
            Dao dao = getTripDao();
            QueryBuilder queryBuilder= dao.queryBuilder();
            queryBuilder.where().eq("trip_code_new_trip", code);
            return (Trip)queryBuilder.queryForFirst();
        }catch (SQLException se){
            se.printStackTrace();
        }
        return null;
    }

	/**
	 * Returns the first service with the guid, even if deleted or cancelled, or null.
	 */
	public TripService getTripServiceByGuid(UUID guid){
		try {
			QueryBuilder<TripService, UUID> queryBuilder = getTripServiceDao().queryBuilder();

			Where where = queryBuilder.where();
			where.eq("guid", guid);

			List<TripService> services = queryBuilder.query();
			if(services != null && services.size() != 0){
				return services.get(0);
			}

		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

    public Dao<FlightSegment, UUID> getFlightSegmentDao() throws SQLException {
        if (flightSegmentDao == null) {
            flightSegmentDao = getDao(FlightSegment.class);
        }
        return flightSegmentDao;
    }

	/**
	 * Returns the thread's messages oldest first by created_at. Unlike most finders here, it
	 * returns an empty list rather than null when the query fails.
	 */
	public List<ChatMessage> getChatMessages(String threaGuid){

		try{
			QueryBuilder<ChatMessage, UUID> sb = getChatMessageDao().queryBuilder();
			Where where = sb.where();
			where.eq("chat_thread_guid", threaGuid);
			sb.orderBy("created_at", true);
			List<ChatMessage> chatMessages = sb.query();
			return chatMessages;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Returns the first city with the guid, or null. saveAirport and getCityById use it.
	 */
	public City getCityByGuid(UUID guid){
		try{
			QueryBuilder<City, UUID> qbCity = getCityDao().queryBuilder();
			Where csWhere = qbCity.where();
			csWhere.eq("guid", guid);
			List<City> cities = qbCity.query();

			if(cities != null && cities.size() != 0){
				return cities.get(0);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		return null;
	}

	public City getCityById(UUID guid){
		return getCityByGuid(guid);
	}

    public Dao<Airport, UUID> getAirportDao() throws SQLException {
        if (airportDao == null) {
            airportDao = getDao(Airport.class);
        }
        return airportDao;
    }

	/**
	 * Returns the first country with the guid, or null when none matches or the query fails.
	 */
	public Country getCountryByGuid(UUID guid){
		try{
			QueryBuilder<Country, UUID> queryBuilder = getCountryDao().queryBuilder();
			Where where = queryBuilder.where();
			where.eq("guid", guid);
			List<Country> countries = queryBuilder.query();

			if(countries != null && countries.size() != 0){
				return countries.get(0);
			}
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

    public Dao<Vendor, UUID> getVendorDao() throws SQLException {
        if (vendorDao == null) {
            vendorDao = getDao(Vendor.class);
        }
        return vendorDao;
    }

	/**
	 * Returns the first supplier with the guid, or null. getSupplierById forwards here.
	 */
	public Supplier getSupplierByGuid(UUID guid){
		try{
			QueryBuilder<Supplier, UUID> queryBuilder = getSupplierDao().queryBuilder();
			Where where = queryBuilder.where();
			where.eq("guid", guid);
			List<Supplier> suppliers = queryBuilder.query();

			if(suppliers != null && suppliers.size() != 0){
				return suppliers.get(0);
			}
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	public Supplier getSupplierById(UUID guid){
		return getSupplierByGuid(guid);
	}

    /**
     * Package-private, unlike the other Dao getters, so code outside this package cannot fetch the
     * account Dao through this helper.
     */
    Dao<Account, UUID> getAccountDao() throws SQLException {
        if (accountDao == null) {
            accountDao = getDao(Account.class);
        }
        return accountDao;
    }

    /**
     * Removes the row outright, with no deleted flag and no updated_at stamp.
     */
    public void deleteDocument(Document document){
        try {
            Dao dao = getDocumentDao();
            dao.delete(document);
        }catch(SQLException se){
            se.printStackTrace();
        }
    }


    /**
     * Stores a trip entered by hand. During a sync it sets updatedWhileSync, then writes the trip
     * and its city. It broadcasts trip_updated_manual carrying the trip and tripFromManual = true.
     * updated_at keeps whatever value the caller set.
     */
    public void saveTripManual(Trip  trip){
        try{
            Dao dao = getTripDao();
			if(SyncService.isSyncing){
				trip.setUpdatedWhileSync(1);
			}
            dao.createOrUpdate(trip);
            saveCity(trip.getCity());
            Intent intent = new Intent();

			intent.putExtra("tripFromManual", true);
			// This putExtra call compiles only because Trip is Serializable or Parcelable.
			intent.putExtra("trip", trip);
            intent.setAction("trip_updated_manual");
            App.getAppContext().sendBroadcast(intent);
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

	/**
	 * updatedWhileSync is set only when fromSync is true and a sync is running. The trip's city is
	 * saved after the trip, and trip_updated is broadcast. updated_at is not stamped here.
	 */
	public void saveTrip(Trip trip, boolean fromSync){
		try{
			Dao dao = getTripDao();
			if(SyncService.isSyncing && fromSync){
				trip.setUpdatedWhileSync(1);
			}
			dao.createOrUpdate(trip);
			saveCity(trip.getCity());
			Intent intent = new Intent();
			intent.setAction("trip_updated");
			App.getAppContext().sendBroadcast(intent);
		}catch(SQLException se){
			se.printStackTrace();
		}
	}

    /**
     * Unlike saveTrip, this stamps updated_at, so the next getTripsToSync picks up the row. It
     * marks updatedWhileSync during any sync and does not save the trip's city.
     */
    public void updateTrip(Trip trip){
        try {
            Dao dao = getTripDao();
            trip.setUpdatedAt(DateUtils.getUptimeSeconds());
            if(SyncService.isSyncing){
                trip.setUpdatedWhileSync(1);
            }
            dao.createOrUpdate(trip);
            Intent intent = new Intent();
            intent.setAction("trip_updated");
            App.getAppContext().sendBroadcast(intent);
        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * Null entries are dropped first. The service is written, flagged during a sync whatever its
     * origin. Then, for each segment, the segment, its supplier and both airports are upserted,
     * followed by one trip_updated broadcast. An SQLException midway stops the loop and skips the
     * broadcast, and rows written before it stay saved.
     */
    public void saveTripServiceWithSegments(TripService tripService, ArrayList<FlightSegment> segments){
        try{
            ArrayList<FlightSegment> segmentArrayList = new ArrayList<>();
            for(int i = 0 ; i < segments.size() ; i ++){
                if(segments.get(i) != null){
                    segmentArrayList.add(segments.get(i));
                }
            }

            Dao tripServiceDao = getTripServiceDao();
			if(SyncService.isSyncing){
				tripService.setUpdatedWhileSync(1);
			}
            tripServiceDao.createOrUpdate(tripService);

            for(int i = 0 ; i < segmentArrayList.size(); i ++){
                Dao segmentDao = getFlightSegmentDao();
                segmentDao.createOrUpdate(segmentArrayList.get(i));

                Supplier supplier = segmentArrayList.get(i).getSupplier();
                Dao supplierDao = getSupplierDao();
                // The supplier and airports are upserted for every segment, so a supplier or
                // airport shared by several segments is written once per segment.
                supplierDao.createOrUpdate(supplier);

                Airport airportDep = segmentArrayList.get(i).getDepartureAirport();
                Dao airportDepartureDao = getAirportDao();
                airportDepartureDao.createOrUpdate(airportDep);

                Airport airportArr = segmentArrayList.get(i).getArrivalAirport();
                Dao airportArrivalDao = getAirportDao();
                airportArrivalDao.createOrUpdate(airportArr);
            }

            Intent intent = new Intent();
            intent.setAction("trip_updated");
            App.getAppContext().sendBroadcast(intent);

        }catch(SQLException se){
            se.printStackTrace();
        }
    }

	/**
	 * Upserts the service, then its pick-up city, drop-off city, accommodation record and
	 * supplier, in that order. With fromSync during a running sync, the service, accommodation and
	 * supplier get updatedWhileSync, but the two cities do not.
	 */
	public void saveTripService(TripService tripService, boolean fromSync){
		try{
            Dao tripServiceDoa = getTripServiceDao();
			if(SyncService.isSyncing && fromSync){
				tripService.setUpdatedWhileSync(1);
			}
            tripServiceDoa.createOrUpdate(tripService);

			City pickUpCity = tripService.getPickUpCity();
			Dao cityDao = getCityDao();
			cityDao.createOrUpdate(pickUpCity);

			City dropOfFCity = tripService.getDropOffCity();
			Dao dropOffDao = getCityDao();
			dropOffDao.createOrUpdate(dropOfFCity);

			AccommodationService accommodationService = tripService.getAccommodationService();
            if(SyncService.isSyncing && fromSync){
                accommodationService.setUpdatedWhileSync(1);
            }

			Dao accommodationDao = getAccommodationServiceDao();
			accommodationDao.createOrUpdate(accommodationService);

            Supplier supplier = tripService.getSupplier();
            if(SyncService.isSyncing && fromSync){
                supplier.setUpdatedWhileSync(1);
            }

            getSupplierDao().createOrUpdate(supplier);

			Intent intent = new Intent();
			intent.setAction("trip_updated");
			App.getAppContext().sendBroadcast(intent);
		}catch(SQLException se){
			se.printStackTrace();
		}
	}

    /**
     * Upserts one segment together with its supplier and both airports. Unlike
     * saveTripServiceWithSegments it sends no broadcast, and only the segment itself can be
     * flagged updatedWhileSync.
     */
    public void saveFlightSegment(FlightSegment segment, boolean fromSync){
        try {
            Dao dao = getFlightSegmentDao();
            if(SyncService.isSyncing && fromSync){
                segment.setUpdatedWhileSync(1);
            }
            dao.createOrUpdate(segment);

            Supplier supplier = segment.getSupplier();
            Dao supplierDao = getSupplierDao();
            supplierDao.createOrUpdate(supplier);

            Airport airportDep = segment.getDepartureAirport();
            Dao airportDepartureDao = getAirportDao();
            airportDepartureDao.createOrUpdate(airportDep);

            Airport airportArr = segment.getArrivalAirport();
            Dao airportArrivalDao = getAirportDao();
            airportArrivalDao.createOrUpdate(airportArr);

        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * Returns the service's documents oldest first by created_at, or null on failure.
     */
    public List<Document> getDocumentsByService(String serviceGuid){
        try{
            Dao documentsDao = getDocumentDao();
            QueryBuilder queryBuilder = documentsDao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq("service_guid", serviceGuid);
            queryBuilder.orderBy("created_at", true);
            List<Document> documents = queryBuilder.query();
            return documents;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Marks as seen every unseen message in the thread whose from_vendor_account_guid is null,
     * stamps updated_at, and broadcasts chatMessageBroadcast. Unlike markFlightAlertsSeen, it
     * never sets updatedWhileSync.
     */
    public void markChatMessagesSeen(String thread_guid){
        try{
            Dao chatMessagesDao= getChatMessageDao();
            UpdateBuilder updateBuilder = chatMessagesDao.updateBuilder();
            updateBuilder.where().eq("chat_thread_guid",thread_guid)
                    .and().isNull("from_vendor_account_guid")
                    .and().eq("seen",false);
            updateBuilder.updateColumnValue("seen",true);
            updateBuilder.updateColumnValue("updated_at",DateUtils.getUptimeSeconds());
            updateBuilder.update();

            Intent intent = new Intent();
            intent.setAction("chatMessageBroadcast");
            App.getAppContext().sendBroadcast(intent);
        }catch(SQLException se) {
            se.printStackTrace();
        }

    }

	/**
	 * A plain upsert. Failures are logged, and the caller is not told.
	 */
	public void saveCity(City city){
		try{
			Dao cityDao = getCityDao();
			cityDao.createOrUpdate(city);

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

	public void saveCountry(Country country){
		try{
			Dao countryDao = getCountryDao();
			countryDao.createOrUpdate(country);

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

	/**
	 * If the airport carries a city guid, the stored City is fetched and attached before the
	 * airport is written. A guid with no stored city leaves the airport's city null. A found city
	 * is written back afterwards. A malformed guid throws IllegalArgumentException from
	 * UUID.fromString.
	 */
	public void saveAirport(Airport airport){
		try{
			Dao airportDao = getAirportDao();

			City airportCity = null;

			if(airport.getCityGuid() != null){
				airportCity = getCityByGuid(UUID.fromString(airport.getCityGuid()));
				airport.setCity(airportCity);
			}

			airportDao.createOrUpdate(airport);

			if(airportCity != null){
				saveCity(airportCity);
			}

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

	/**
	 * updatedWhileSync is set only when fromSync is true and a sync is running. No timestamp is
	 * stamped.
	 */
	public void saveSupplier(Supplier supplier, boolean fromSync){
		try{
			Dao supplierDao = getSupplierDao();
			if(SyncService.isSyncing && fromSync){
				supplier.setUpdatedWhileSync(1);
			}
			supplierDao.createOrUpdate(supplier);

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

    /**
     * Alerts are keyed by segment guid plus alert_guid. When a stored alert matches both, its UUID
     * is copied onto the incoming one, so createOrUpdate overwrites that row rather than inserting
     * a second. For example, the same alert received in two syncs leaves a single row.
     */
    public void saveFlightAlert(FlightAlert alert, boolean fromSync){
        try{
            Dao flightAlertDao = getFlightAlertDao();

            QueryBuilder<FlightAlert, UUID> queryBuilder = getFlightAlertDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("trip_service_flight_segment_guid", alert.getSegmentGuid());
            where.and().eq("alert_guid", alert.getAlertGuid());

            List<FlightAlert> existingAlerts = queryBuilder.query();
            if(existingAlerts != null && existingAlerts.size() != 0){
                FlightAlert existingOne = existingAlerts.get(0);
                alert.setUUID(existingOne.getUUID());
            }

            if(SyncService.isSyncing && fromSync){
                alert.setUpdatedWhileSync(1);
            }

            flightAlertDao.createOrUpdate(alert);

            Intent intent = new Intent();
            intent.setAction("onFlightAlertsSeen");
            App.getAppContext().sendBroadcast(intent);

        }catch(SQLException se){
            se.printStackTrace();
        }
    }

	/**
	 * Merges flags with the stored row before the upsert, then broadcasts account_saved with the
	 * account. Flags that none of the branches force keep the values the caller passed in.
	 */
	public void saveAccount(Account account, boolean recalculateUpdatedAt, boolean setInactive, boolean createIfNotFound, boolean fromSync){
		try{
			Dao accountDao = getAccountDao();

			// With recalculateUpdatedAt false, the caller's updated_at stays, and that is the
			// value getAccountsToSync compares with the last sync.
			if(recalculateUpdatedAt){
				long currentTime = DateUtils.getUptimeSeconds();
				account.setUpdatedAt(currentTime);
			}

			Account existing = getAccountByGuid(account.getUUID());
			if(existing != null){
				// getPrimaryAccount ignores soft-deleted rows. For example, a stored non-primary
				// row saved while no live primary exists becomes primary. If a primary exists, the
				// account stays primary only if its stored row already was.
				if(getPrimaryAccount() == null){
					account.setPrimary(true);
				}else{
					if(existing.isPrimary()){
						account.setPrimary(true);
					}
				}

				// setInactive forces inactive. Otherwise a stored active flag is carried over, and
				// a stored inactive flag leaves the caller's value.
				if(setInactive){
					account.setActive(false);
				}else{
					if(existing.isActive()){
						account.setActive(true);
					}
				}
			}else{
				// A new account is marked active only when createIfNotFound is true or setInactive
				// is false, and only after at least one sync. A last sync of 0 leaves the flag as
				// passed in.
				if(createIfNotFound || !setInactive){

                    if(SharedPrefs.getLastSync(appContext) == 0){
                    }else{
                        account.setActive(true);
                    }
                }
            }

            if(SyncService.isSyncing && fromSync){
                account.setUpdatedWhileSync(1);
            }

            accountDao.createOrUpdate(account);

            Intent intent = new Intent();
            intent.setAction("account_saved");
            intent.putExtra("account", account);
            App.getAppContext().sendBroadcast(intent);

        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * Clears is_primary on every row, then upserts the account exactly as given. The method never
     * sets the account's own primary flag, so the caller's object decides whether any primary
     * exists afterwards. No updated_at or updatedWhileSync is stamped.
     */
    public void saveAsPrimaryAccount(Account account){
        try {
            Dao accountDao = getAccountDao();
            UpdateBuilder<Account, UUID> updateBuilder = accountDao.updateBuilder();
            Where where = updateBuilder.where();
            where.eq("is_primary", true);
            updateBuilder.updateColumnValue("is_primary", false);
            updateBuilder.update();

            accountDao.createOrUpdate(account);

            Intent intent = new Intent();
            intent.setAction("account_saved");
            intent.putExtra("account", account);
            App.getAppContext().sendBroadcast(intent);

        }catch(SQLException se){
            se.printStackTrace();
        }
    }

    /**
     * Demotes the account. If that leaves no primary, the first other non-primary, non-deleted
     * account is promoted.
     */
    public void demoteAccount(Account account){
        try {
            Dao<Account, UUID> accountDao = getAccountDao();
            if(account.isPrimary()){
                account.setPrimary(false);
            }
            accountDao.createOrUpdate(account);

            // promote the first remaining account when no primary one is left
            if(DatabaseHelper.getInstance().getPrimaryAccount() == null){
                // The demoted account was saved as non-primary just above, so this list can
                // include it.
                List<Account> accounts = DatabaseHelper.getInstance().getNonPrimaryAccounts();
                // the demoted account is not one of the remaining ones
                if(accounts != null && accounts.size() != 0 && accounts.get(0).getUUID().equals(account.getUUID()))
                    accounts.remove(0);
                // If the demoted account is not first in the list, index 0 already holds another
                // account, so the demoted one is still never re-promoted.
                if(accounts != null && accounts.size() != 0){
                    Account newPrimary = accounts.get(0);
                    newPrimary.setPrimary(true);
                    accountDao.createOrUpdate(newPrimary);
                }
            }

            // Unlike saveAccount, this broadcasts account_saved without an account extra.
            Intent intent = new Intent();
            intent.setAction("account_saved");
            App.getAppContext().sendBroadcast(intent);

        }catch(SQLException se){
            se.printStackTrace();
        }
    }

	/**
	 * Upserts the document as given, with no timestamp or sync flag.
	 */
	public void saveDocument(Document document){
		try{
			Dao documentDao = getDocumentDao();
			documentDao.createOrUpdate(document);

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

	/**
	 * updatedWhileSync is set only for a sync-sourced thread during a running sync.
	 * chatThreadsBroadcast follows each successful write.
	 */
	public void saveChatThread(ChatThread chatThread, boolean fromSync){
		try{
			Dao threadDao = getChatThreadDao();
			if(fromSync && SyncService.isSyncing){
				chatThread.setUpdatedWhileSync(1);
			}
			threadDao.createOrUpdate(chatThread);

			Intent intent = new Intent();
			intent.setAction("chatThreadsBroadcast");
			App.getAppContext().sendBroadcast(intent);

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

	/**
	 * Uses the same pattern as saveChatThread but broadcasts chatMessageBroadcast. No timestamps
	 * are stamped.
	 */
	public void saveChatMessage(ChatMessage chatMessage, boolean fromSync){
		try{
			Dao messageDao = getChatMessageDao();
			if(SyncService.isSyncing && fromSync){
				chatMessage.setUpdatedWhileSync(1);
			}
			messageDao.createOrUpdate(chatMessage);

			Intent intent = new Intent();
			intent.setAction("chatMessageBroadcast");
			App.getAppContext().sendBroadcast(intent);

		}catch(SQLException se){
			se.printStackTrace();
		}
	}

	/**
	 * Returns every document oldest first, or null on failure.
	 */
	public List<Document> getAllDocuments(){
		try{
			Dao documentDao = getDocumentDao();
			QueryBuilder sb = documentDao.queryBuilder();
			sb.orderBy("created_at", true);
			return sb.query();
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns non-primary accounts whose soft_delete is false, in database order. demoteAccount
	 * promotes the first of them.
	 */
	public List<Account> getNonPrimaryAccounts(){
		try{
			QueryBuilder<Account, UUID> queryBuilder = getAccountDao().queryBuilder();
			Where where = queryBuilder.where();
			where.eq("is_primary", false);
			where.and().eq("soft_delete", false);
			List<Account> accounts = queryBuilder.query();
			return accounts;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first primary account that is not soft-deleted, or null. saveAccount and
	 * demoteAccount treat null as no primary left.
	 */
	public Account getPrimaryAccount(){
		try{
			Dao accountDao = getAccountDao();
			QueryBuilder<Account, UUID> queryBuilder = accountDao.queryBuilder();
			Where where = queryBuilder.where();
			where.eq("is_primary", true);
			where.and().eq("soft_delete", false);
			List<Account> accounts = queryBuilder.query();
			if(accounts != null && accounts.size() != 0){
				return accounts.get(0);
			}
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * The signed-in account whose settings (ownership, chat) the trip details screens use: the
	 * primary account.
	 */
	public Account getSettings(){
		// Only forwards to getPrimaryAccount, so it returns null whenever no live primary account
		// exists.
		return getPrimaryAccount();
	}

	/**
	 * Returns the vendors linked to at least one service on a non-shared trip, sorted by name. It
	 * uses the same nested IN subqueries as getAccountsForVendor.
	 */
	public List<Vendor> getVendors(){
		try{

			QueryBuilder<Trip, UUID> tripStatement = getTripDao().queryBuilder();
			tripStatement.selectColumns("guid");
			Where where = tripStatement.where();
			where.ne("shared_trip", true);

			QueryBuilder<TripService, UUID> tripServiceStatement = getTripServiceDao().queryBuilder();
			tripServiceStatement.selectColumns("vendor_guid").distinct();
			Where where1 = tripServiceStatement.where();

			where1.in("trip_guid", tripStatement);

			QueryBuilder<Vendor, UUID> queryBuilder = getVendorDao().queryBuilder();
			Where where2 = queryBuilder.where();
			where2.in("guid", tripServiceStatement);
			queryBuilder.orderBy("name", true);

			return queryBuilder.query();
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first vendor with the guid, or null.
	 */
	public Vendor getVendorByGuid(UUID guid){
		try{
			QueryBuilder<Vendor, UUID> queryBuilder = getVendorDao().queryBuilder();
			Where where = queryBuilder.where();
			where.eq("guid", guid);
			List<Vendor> vendors = queryBuilder.query();
			if(vendors != null && vendors.size() != 0){
				return vendors.get(0);
			}
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * ORMLite joins chained clauses left to right, giving updated_at ≥ lastSync OR created_at ≥
	 * lastSync OR updatedWhileSync = 1. For example, with lastSync 500 a row created at 400 and
	 * updated at 520 is picked.
	 */
	public List<FlightAlert> getFlightAlertsToSync(){
		try{
			QueryBuilder<FlightAlert, UUID> queryBuilder = getFlightAlertDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().eq("updatedWhileSync", 1);

			List<FlightAlert>  alerts = queryBuilder.query();
			return alerts;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same three-way OR filter as getFlightAlertsToSync, covering segments soft-deleted
	 * by the cascade helpers.
	 */
	public List<FlightSegment> getFlightSegmentsToSync(){
		try{
			QueryBuilder<FlightSegment, UUID> queryBuilder = getFlightSegmentDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().eq("updatedWhileSync", 1);

			List<FlightSegment> segments = queryBuilder.query();
			return segments;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the later of MAX(updated_at) and MAX(created_at) over currency rates. The comparison
	 * is on strings: with "1720" and "1650", '7' > '6', so "1720" is returned. String order
	 * matches numeric order only when both values have the same number of digits. It returns "0"
	 * if either maximum is empty or null, or if the query fails.
	 */
	public String getLastModifiedTimestamp(){
		try{
            Dao dao = DatabaseHelper.getInstance().getCurrencyRateDao();
            QueryBuilder queryBuilder = dao.queryBuilder();

            queryBuilder.selectRaw("MAX(updated_at),MAX(created_at)");
            String query = queryBuilder.prepareStatementString();
            GenericRawResults<String[]> rawResult = dao.queryRaw(query);
            String[] rez = rawResult.getFirstResult();
            if(rez != null &&!TextUtils.isEmpty(rez[0]) && !TextUtils.isEmpty(rez[1])){
                if(rez[0].compareTo(rez[1]) < 0){
                    return rez[1];
                }else{
                    return  rez[0];
                }
            }

        }catch(SQLException se){
            se.getMessage();
        }
        return "0";
	}

	/**
	 * Unlike the other get*ToSync queries, this one does not check updatedWhileSync.
	 */
	public List<Supplier> getSuppliersToSync(){
		try{
			QueryBuilder<Supplier, UUID> queryBuilder = getSupplierDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));

			List<Supplier> modifiedList = queryBuilder.query();
			return modifiedList;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same three-way filter as the alerts query. saveAccount's recalculateUpdatedAt and
	 * updatedWhileSync choices decide whether a row is picked.
	 */
	public List<Account> getAccountsToSync(){
		try{
			QueryBuilder<Account, UUID> queryBuilder = getAccountDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().eq("updatedWhileSync", 1);

			List<Account> modifiedList = queryBuilder.query();
			return modifiedList;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Grouped left to right, this reads ((updated OR created OR updatedWhileSync) AND end_date IS
	 * NOT NULL) AND start_date IS NOT NULL. A trip lacking either date is therefore never
	 * returned, however recently it changed.
	 */
	public List<Trip> getTripsToSync(){
		try{
			QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().eq("updatedWhileSync", 1);
			where.and().isNotNull("end_date");
			where.and().isNotNull("start_date");

			List<Trip> trips = queryBuilder.query();
			return trips;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns services changed since the last sync or flagged during one, soft-deleted ones
	 * included.
	 */
	public List<TripService> getTripServicesToSync(){

		try{
			QueryBuilder<TripService, UUID> queryBuilder = getTripServiceDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().eq("updatedWhileSync", 1);

			List<TripService> services = queryBuilder.query();
			return services;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

    /**
     * Uses the same filter for chat messages. markChatMessagesSeen rows qualify only through their
     * updated_at stamp.
     */
    public List<ChatMessage> getChatMessagesToSync(){

        try{
            QueryBuilder<ChatMessage, UUID> queryBuilder = getChatMessageDao().queryBuilder();
            Where where = queryBuilder.where();
            where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
            where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
            where.or().eq("updatedWhileSync", 1);

            List<ChatMessage> messages = queryBuilder.query();
            return messages;
        }catch(SQLException se){
            se.printStackTrace();
            Log.e("queryModified", "eroare");
        }
        return null;
    }

    /**
     * Uses the same three-way filter for chat threads.
     */
    public List<ChatThread> getChatThreadsToSync(){

        try{
            QueryBuilder<ChatThread, UUID> queryBuilder = getChatThreadDao().queryBuilder();
            Where where = queryBuilder.where();
            where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
            where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
            where.or().eq("updatedWhileSync", 1);

            List<ChatThread> threads = queryBuilder.query();
            return threads;
        }catch(SQLException se){
            se.printStackTrace();
            Log.e("queryModified", "eroare");
        }
        return null;
    }

	/**
	 * Uses the same three-way filter for accommodation records, which saveTripService flags during
	 * syncs.
	 */
	public List<AccommodationService> getAccommodationServicesToSync(){

		try{
			QueryBuilder<AccommodationService, UUID> queryBuilder = getAccommodationServiceDao().queryBuilder();
			Where where = queryBuilder.where();
			where.ge("updated_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().ge("created_at", SharedPrefs.getLastSync(App.getAppContext()));
			where.or().eq("updatedWhileSync", 1);

			List<AccommodationService> services= queryBuilder.query();
			return services;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return null;
	}

    /**
     * Returns shared trips that are not deleted, newest start_date first.
     */
    public List<Trip> getSharedTripsOrdered(){
        try{
            QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("shared_trip", true);
            where.and().ne("deleted", true);
            queryBuilder.orderBy("start_date", false);
            List<Trip> sharedTrips = queryBuilder.query();
            return sharedTrips;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Returns trips that ended before DateUtils.getNowDateTime and are not shared, have a start
     * date and are not deleted, most recently ended first.
     */
    public List<Trip> getPastNonSharedTrips(){
        try{
            QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
            Where where = queryBuilder.where();
            where.lt("end_date", DateUtils.getNowDateTime());
            where.and().ne("shared_trip", true);
            where.and().isNotNull("start_date");
            where.and().ne("deleted", true);
            queryBuilder.orderBy("end_date", false);
            List<Trip> pastTrips = queryBuilder.query();
            return pastTrips;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Grouped left to right, this reads (start_date IS NULL OR end_date ≥ now) AND not shared AND
     * not deleted. Undated trips therefore count as upcoming. Results are ordered by start_date
     * ascending.
     */
    public List<Trip> getUpcomingNonSharedTrips(){
        try{
            QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
            Where where = queryBuilder.where();
            where.isNull("start_date");
            where.or().ge("end_date", DateUtils.getNowDateTime());
            where.and().ne("shared_trip", true);
            where.and().ne("deleted", true);
            queryBuilder.orderBy("start_date", true);
            List<Trip> upcomingTrips = queryBuilder.query();

            return upcomingTrips;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * The filter reads ((end_date ≥ now AND not deleted) OR start_date IS NULL) AND not deleted,
     * and shared trips are included. With 7 matches, the first 5 by start_date are returned as a
     * subList view. With none, the most recently ended non-deleted trip is returned as a
     * one-element list. It returns null when no trip qualifies or the query fails.
     */
    public List<Trip> getUpcomingTrips(){
        try{
            Dao<Trip, UUID> tripDao = getTripDao();
            QueryBuilder<Trip, UUID> queryBuilder = tripDao.queryBuilder();
            Where where = queryBuilder.where();

            where.ge("end_date", DateUtils.getNowDateTime());
            where.and().ne("deleted", true);
            where.or().isNull("start_date");
            where.and().ne("deleted", true);

            queryBuilder.orderBy("start_date", true);
            List<Trip> upcomingTrips = queryBuilder.query();

            if(upcomingTrips != null && upcomingTrips.size() != 0){
                if(upcomingTrips.size() > 5){
                    return upcomingTrips.subList(0, 5);
                }else{
                    return upcomingTrips;
                }
            }else{
                QueryBuilder<Trip, UUID> anotherQueryBuilder = tripDao.queryBuilder();
                Where anotherWhere = anotherQueryBuilder.where();
                anotherWhere.lt("end_date", DateUtils.getNowDateTime());
                anotherWhere.and().ne("deleted", true);
                anotherQueryBuilder.orderBy("end_date", false);

                List<Trip> lastPastTrip = anotherQueryBuilder.query();

                if(lastPastTrip != null && lastPastTrip.size() != 0){
                    return lastPastTrip.subList(0, 1);
                }
            }
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Counts trips that are not deleted and whose seen_status differs from 2. It returns 0 on
     * failure.
     */
    public long countUnseenTrips(){
        try{
            QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
            Where where = queryBuilder.where();
            where.ne("deleted", true);
            where.and().ne("seen_status", 2);

            long count = queryBuilder.countOf();
            return count;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts every trip not flagged deleted, shared ones included.
     */
    public long countActiveTrips(){
        try{
            QueryBuilder<Trip, UUID> queryBuilder = getTripDao().queryBuilder();
            Where where = queryBuilder.where();
            where.ne("deleted", true);

            long count = queryBuilder.countOf();
            return count;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return 0;
    }

	/**
	 * Counts, across all threads, unseen and undeleted messages whose from_vendor_account_guid is
	 * null. getUnreadMessagesCount forwards here.
	 */
	public long countUnreadChatMessages(){
		try{
			QueryBuilder<ChatMessage, UUID> messageQb = getChatMessageDao().queryBuilder();
			Where where = messageQb.where();
			where.isNull("from_vendor_account_guid");
			where.and().eq("seen", false);
            where.and().eq("deleted", false);

			long unreadCount = messageQb.countOf();
			return unreadCount;
		}catch(SQLException se){
			se.printStackTrace();
		}
		return 0;
	}

	public long getUnreadMessagesCount(){
		return countUnreadChatMessages();
	}

	/**
	 * Applies the same unread rule as countUnreadChatMessages, limited to one thread.
	 */
	public long countUnreadMessagesByThread(String guid){
        try{
            QueryBuilder<ChatMessage, UUID> messageQb = getChatMessageDao().queryBuilder();
            Where where = messageQb.where();
            where.eq("chat_thread_guid", guid);
            where.and().isNull("from_vendor_account_guid");
            where.and().eq("seen", false);
            where.and().eq("deleted", false);

            long unreadCount = messageQb.countOf();
            return unreadCount;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return 0;
    }

    /**
     * The long count is cast to int. It returns 0 on failure.
     */
    public int countArchivedChatThreads(){
        try{
            QueryBuilder<ChatThread, UUID> queryBuilder = getChatThreadDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("archived", true);
            long count = queryBuilder.countOf();
            return (int) count;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns either the archived or the active threads, unordered, or null on failure.
     */
    public List<ChatThread> getChatThreads(boolean archived) {
        try {
            QueryBuilder<ChatThread, UUID> queryBuilder = getChatThreadDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("archived", archived);
            List<ChatThread> chatThreads = queryBuilder.query();
            return chatThreads;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first thread matching both the vendor and account guids as strings, or null.
     */
    public ChatThread getChatThreadByVendorAndAccount(String vendorGuid, String accountGuid){
        try{
            QueryBuilder<ChatThread, UUID> queryBuilder = getChatThreadDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("vendor_guid", vendorGuid);
            where.and().eq("account_guid", accountGuid);
            ChatThread chatThread = queryBuilder.queryForFirst();
            return chatThread;
        }catch(SQLException se){
            se.printStackTrace();
        }
        return null;
    }
}
