/*
 * Describes a user account that Gson maps to and from the server's JSON and ORMLite stores in the
 * "account" table. Besides server fields such as names, email, image and activation, it carries
 * local state: primary and active flags, a soft-delete flag and a sync marker. Several accessors
 * are aliases over one field, so their results always agree.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "account")
public class Account implements Serializable {

  @Expose
  @SerializedName("first_name")
  @DatabaseField(columnName = "first_name")
  private String mFirstName;

  @Expose
  @SerializedName("last_name")
  @DatabaseField(columnName = "last_name")
  private String mLastName;

  @Expose
  @SerializedName("email")
  @DatabaseField(columnName = "email")
  private String mEmail;

  @Expose
  @SerializedName("image")
  @DatabaseField(columnName = "image")
  private String mImage;

  @Expose
  @SerializedName("birthday")
  @DatabaseField(columnName = "birthday")
  private String mBirthday;

  @Expose
  @SerializedName("updated_at")
  @DatabaseField(columnName = "updated_at")
  private long mUpdatedAt;

  @Expose
  @SerializedName("created_at")
  @DatabaseField(columnName = "created_at")
  private long mCreatedAt;

  @Expose
  @SerializedName("deleted")
  @DatabaseField(columnName = "deleted")
  private boolean mDeleted;

  @SerializedName("approval_status")
  @DatabaseField(columnName = "approval_status")
  private int mApprovalStatus;

  @Expose
  @SerializedName("activated")
  @DatabaseField(columnName = "activated")
  private boolean mActivated;

  @SerializedName("is_primary")
  @DatabaseField(columnName = "is_primary")
  private boolean mIsPrimary;

  /**
   * Local flag kept by DatabaseHelper.saveAccount.
   */
  @SerializedName("is_active")
  @DatabaseField(columnName = "is_active")
  private boolean mIsActive;

  @SerializedName("updatedWhileSync")
  @DatabaseField(columnName = "updatedWhileSync")
  private int mUpdated;

  /**
   * Primary key; a UUID set with setUUID before saving is kept, otherwise ORMLite creates a random
   * one on insert.
   */
  @SerializedName("guid")
  @DatabaseField(columnName = "guid", generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.UUID)
  private UUID mUUID;

  /**
   * Parsed from the JSON key "isNotLoggedIn" but stored in the "soft_delete" column; both names
   * refer to this one flag.
   */
  @SerializedName("isNotLoggedIn")
  @DatabaseField(columnName = "soft_delete")
  private boolean mSoftDelete;


  public void setFirstName(String firstName) {
    mFirstName = firstName;
  }

  public void setLastName(String lastName) {
    mLastName = lastName;
  }

  public void setImage(String image) {
    mImage = image;
  }

  public void setBirthday(String birthday) {
    mBirthday = birthday;
  }

  public void setUpdatedAt(long updatedAt) {
    mUpdatedAt = updatedAt;
  }

  public void setUUID(UUID uuid) {
    mUUID = uuid;
  }

  public void setSoftDelete(boolean softDelete) {
    mSoftDelete = softDelete;
  }

  public String getFirstName() {
    return mFirstName;
  }

  public String getLastName() {
    return mLastName;
  }

  public String getEmail() {
    return mEmail;
  }

  public String getImage() {
    return mImage;
  }

  public String getBirthday() {
    return mBirthday;
  }

  public boolean isSoftDelete() {
    return mSoftDelete;
  }

  public UUID getUUID() {
    return mUUID;
  }

  /**
   * getGUID, getGuid and getId all return getUUID().
   */
  public UUID getGUID() {
    return getUUID();
  }

  public UUID getGuid() {
    return getUUID();
  }

  public UUID getId() {
    return getUUID();
  }

  /**
   * First and last name joined by a space.
   */
  public String getName() {
    // String concatenation turns a null part into the text "null", e.g. first name "Ann" with no
    // last name gives "Ann null".
    return mFirstName + " " + mLastName;
  }

  /**
   * Same value as getImage.
   */
  public String getAvatarUrl() {
    return mImage;
  }

  /**
   * isAccountActivated and isActivated read the same field.
   */
  public boolean isAccountActivated() {
    return mActivated;
  }

  public boolean isActivated() {
    return mActivated;
  }

  /**
   * An account is confirmed once it is activated.
   */
  public boolean isConfirmed() {
    return isActivated();
  }

  public boolean isActive() {
    return mIsActive;
  }

  public void setActive(boolean active) {
    mIsActive = active;
  }

  public void setPrimary(boolean primary) {
    mIsPrimary = primary;
  }

  public boolean isPrimary() {
    return mIsPrimary;
  }

  /**
   * Alias of setUpdatedWhileSync; both write the updatedWhileSync column.
   */
  public void setUpdated(int updated) {
    setUpdatedWhileSync(updated);
  }

  public void setUpdatedWhileSync(int updated) {
    mUpdated = updated;
  }
}
