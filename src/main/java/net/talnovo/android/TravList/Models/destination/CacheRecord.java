package net.talnovo.android.TravList.Models.destination;

import java.io.Serializable;

/**
 * Plain Serializable record with no Gson annotations, filled entirely through setters. version
 * defaults to 0 and timestamp to 0 until they are set. Only version, key, value, label, hash,
 * token and timestamp are kept here.
 */
public class CacheRecord implements Serializable{

    int version;
    String key;
    String value;
    String label;
    String hash;
    String token;
    long timestamp;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
