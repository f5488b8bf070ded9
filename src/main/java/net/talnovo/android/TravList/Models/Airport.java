/*
 * Describes an airport that Gson maps from JSON and ORMLite stores in the "airport" table, with
 * name, alias, code, coordinates and a link to its city. The city appears twice: as the city_guid
 * string from JSON and as a foreign City object. setCity does not update the guid string, and the
 * getters for each read only their own field.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "airport")
public class Airport implements Serializable {

  @SerializedName("guid")
  @DatabaseField(columnName = "guid", generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.UUID)
  private UUID mUUID;

  @SerializedName("name")
  @DatabaseField(columnName = "name")
  private String mName;

  @SerializedName("alias")
  @DatabaseField(columnName = "alias")
  private String mAlias;

  @SerializedName("lat")
  @DatabaseField(columnName = "lat")
  private float mLat;

  @SerializedName("lon")
  @DatabaseField(columnName = "lon")
  private float mLon;

  @SerializedName("code")
  @DatabaseField(columnName = "code")
  private String mCode;

  @SerializedName("deleted")
  @DatabaseField(columnName = "deleted")
  private boolean mDeleted;

  @Expose
  @SerializedName("approved")
  @DatabaseField(columnName = "approved")
  private boolean mApproved;

  @SerializedName("city_guid")
  @DatabaseField(columnName = "city_guid")
  private String mCityGUID;

  /**
   * Foreign field: ORMLite stores only the City's id in this row and, with foreignAutoRefresh,
   * runs an extra query to load the full City whenever an Airport is read.
   */
  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private City mCity;

  @SerializedName("created_at")
  @DatabaseField(columnName = "created_at")
  private long mCreatedAt;

  @SerializedName("updated_at")
  @DatabaseField(columnName = "updated_at")
  private long mUpdatedAt;

  @SerializedName("updatedWhileSync")
  @DatabaseField(columnName = "updatedWhileSync")
  private int mUpdated;



  public UUID getUUID() {
    return mUUID;
  }

  public void setUUID(UUID mUUID) {
    this.mUUID = mUUID;
  }

  public void setCity(City city) {
    this.mCity = city;
  }

  public String getName() {
    return mName;
  }

  public String getCode() {
    return mCode;
  }

  public String getCityGUID() {
    return mCityGUID;
  }

  /**
   * getCityGuid and getCityId return getCityGUID().
   */
  public String getCityGuid() {
    return getCityGUID();
  }

  public String getCityId() {
    return getCityGUID();
  }

  public City getCity() {
    return mCity;
  }

  /**
   * Formats as name then code in parentheses, e.g. name "Central" with code "CEN" gives "Central
   * (CEN)".
   */
  @Override
  public String toString() {
    return mName + " (" + mCode + ")";
  }
}
