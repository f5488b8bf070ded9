/*
 * Describes an accommodation record that Gson maps to and from the server's JSON and ORMLite
 * stores as a row of the "accommodationService" table. Each field carries both a JSON name and a
 * column name, which mostly match; where they differ, as for the account id and the stars, a
 * rename must update both annotations. The guid is the primary key and links nothing else here;
 * the city is referenced only by its guid string.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "accommodationService")
public class AccommodationService implements Serializable {

  @Expose
  @SerializedName("lat")
  @DatabaseField(columnName = "lat")
  private float mLatitude;

  @Expose
  @SerializedName("lon")
  @DatabaseField(columnName = "lon")
  private float mLongitude;

  @Expose
  @SerializedName("name")
  @DatabaseField(columnName = "name")
  private String mName;

  @Expose
  @SerializedName("address")
  @DatabaseField(columnName = "address")
  private String mAddress;

  @Expose
  @SerializedName("telephone")
  @DatabaseField(columnName = "telephone")
  private String mTelephone;

  @Expose
  @SerializedName("email")
  @DatabaseField(columnName = "email")
  private String mEmail;

  @Expose
  @SerializedName("website")
  @DatabaseField(columnName = "website")
  private String mWebsite;

  @Expose
  @SerializedName("created_at")
  @DatabaseField(columnName = "created_at")
  private long mCreatedAt;

  @Expose
  @SerializedName("updated_at")
  @DatabaseField(columnName = "updated_at")
  private long mUpdatedAt;

  @Expose
  @SerializedName("deleted")
  @DatabaseField(columnName = "deleted")
  private boolean mDeleted;

  @Expose
  @SerializedName("approved")
  @DatabaseField(columnName = "approved")
  private boolean mApproved;

  @Expose
  @SerializedName("city_guid")
  @DatabaseField(columnName = "city_guid")
  private String mCityGUID;

  /**
   * Read from JSON as "account_guid" but stored in the "account_id" column.
   */
  @Expose
  @SerializedName("account_guid")
  @DatabaseField(columnName = "account_id")
  private String mAccountId;

  /**
   * Holds the value of the "category" key and column, exposed in Java as stars.
   */
  @Expose
  @SerializedName("category")
  @DatabaseField(columnName = "category")
  private String mStars;

  /**
   * Integer marker for changes made while a sync runs; set through setUpdated or
   * setUpdatedWhileSync.
   */
  @SerializedName("updatedWhileSync")
  @DatabaseField(columnName = "updatedWhileSync")
  private int mUpdated;

  @SerializedName("is_manual")
  @DatabaseField(columnName = "is_manual")
  private boolean mIsManual;

  /**
   * ORMLite creates a random UUID on insert when this is null; allowGeneratedIdInsert keeps a UUID
   * already set, such as one parsed from JSON, so a server guid survives a local save.
   */
  @SerializedName("guid")
  @DatabaseField(columnName = "guid", generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.UUID)
  private UUID mUUID;


  public UUID getUUID() {
    return mUUID;
  }

  /**
   * getGuid and getId return getUUID().
   */
  public UUID getGuid() {
    return getUUID();
  }

  public UUID getId() {
    return getUUID();
  }
  
  public void setCreatedAt(long createdAt) {
    mCreatedAt = createdAt;
  }

  public void setUpdatedAt(long updatedAt) {
    mUpdatedAt = updatedAt;
  }

  public void setCityGUID(String cityGUID) {
    mCityGUID = cityGUID;
  }

  public void setUUID(UUID mUUID) {
    this.mUUID = mUUID;
  }


  public String getCityGUID() {
    return mCityGUID;
  }


  /**
   * Alias of setUpdatedWhileSync.
   */
  public void setUpdated(int updated) {
    setUpdatedWhileSync(updated);
  }

  public void setUpdatedWhileSync(int updated) {
    mUpdated = updated;
  }

  public void setManual(boolean manual) {
    mIsManual = manual;
  }

  public boolean isManual() {
    return mIsManual;
  }

  /**
   * Coordinates, deleted and approved have no setters here, so they are filled only by Gson or
   * ORMLite through reflection.
   */
  public float getLatitude() {
    return mLatitude;
  }

  public float getLongitude() {
    return mLongitude;
  }
  
  public String getName() {
    return mName;
  }
  
  public String getAddress() {
    return mAddress;
  }
  
  public String getTelephone() {
    return mTelephone;
  }
  
  public String getEmail() {
    return mEmail;
  }
  
  public String getWebsite() {
    return mWebsite;
  }

  public long getCreatedAt() {
    return mCreatedAt;
  }

  public boolean isApproved() {
    return mApproved;
  }

  public String getAccountId() {
    return mAccountId;
  }

  public void setAccountId(String accountId) {
    mAccountId = accountId;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setAddress(String address) {
    mAddress = address;
  }

  public void setTelephone(String telephone) {
    mTelephone = telephone;
  }

  public void setEmail(String email) {
    mEmail = email;
  }

  public void setWebsite(String website) {
    mWebsite = website;
  }

  public void setStars(String stars) {
    mStars = stars;
  }

  public String getStars() {
    return mStars;
  }
}
