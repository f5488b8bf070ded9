/*
 * Holds one file attached to a trip service, stored in the document table: its kind (image or
 * PDF), its file name and the service's guid. The setters fill a new record's type, name, service
 * guid and creation time before it is saved. Only the name is kept, not a full path, so a reader
 * must put the documents folder in front of it.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "document")
public class Document implements Serializable {
    /**
     * Each constant holds a lower-case label, which toString returns, and a number code.
     */
    public enum DocumentType {
        IMAGE("image",1), PDF("pdf",2);

        private String label;
        private int code;

        DocumentType(String label, int code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString(){
            return label;
        }
    }

    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    @SerializedName("guid")
    private UUID mUUID;

    /**
     * ORMLite stores an enum by its constant name (IMAGE, PDF) by default, and Gson also maps it
     * by constant name, not by the label that toString returns.
     */
    @DatabaseField(columnName = "type")
    @SerializedName("type")
    private DocumentType mType;

    @DatabaseField(columnName = "file_path")
    @SerializedName("file_path")
    private String mFilePath;

    /**
     * Kept as a plain guid string, not as a foreign field, so no service row is loaded with the
     * document.
     */
    @DatabaseField(columnName = "service_guid")
    @SerializedName("service_guid")
    private String mServiceGUID;

    @DatabaseField(columnName = "updated_at")
    @SerializedName("updated_at")
    private long mUpdatedAt;

    @DatabaseField(columnName = "created_at")
    @SerializedName("created_at")
    private long mCreatedAt;

    public DocumentType getType() {
        return mType;
    }

    public void setType(DocumentType pType) {
        mType = pType;
    }

    /**
     * The file's name inside the documents folder, kept in file_path.
     */
    public String getFileName() {
        return mFilePath;
    }

    /**
     * Takes only the file name, which goes into the file_path column.
     */
    public void setFileName(String pFilePath) {
        mFilePath = pFilePath;
    }

    public void setServiceGuid(String pServiceGUID) {
        mServiceGUID = pServiceGUID;
    }

    public void setCreatedAt(long pCreatedAt) {
        mCreatedAt = pCreatedAt;
    }
}
