/*
 * Holds one forum activity as a type, an object string and a timestamp, exposed only through
 * getters. Value equality and hashing cover all three fields, so logs can be compared or kept in
 * hash-based collections.
 */
package com.obtazo.curry.forum.model;

public class ActivityLog {

    public enum Type {
        FORUM_POST, FORUM_LIKE, FORUM_COMMENT
    }

    private Type type;
    private String object;
    private long timestamp;

    public ActivityLog(Type type, String object, long timestamp) {
        super();
        this.type = type;
        this.object = object;
        this.timestamp = timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getObject() {
        return object;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ActivityLog))
            return false;

        ActivityLog that = (ActivityLog) o;

        if (timestamp != that.timestamp)
            return false;
        // Null-safe: two logs whose objects are both null are equal on this field.
        if (object != null ? !object.equals(that.object) : that.object != null)
            return false;
        if (type != that.type)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (object != null ? object.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, e.g. a
        // timestamp of 1 gives 1 and one of 2^32 also gives 1.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The object field is printed under the label objId.
        return "ActivityLog{" +
                "type=" + type +
                ", objId='" + object + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
